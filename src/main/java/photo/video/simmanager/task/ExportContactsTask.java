/*
 * Writes one vCard 3.0 entry per contact, with FN and TEL lines, to the file at path on a worker
 * thread. It then shows a toast on the main thread: the path on success, or a failure message.
 */
package photo.video.simmanager.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import photo.video.simmanager.R;
import photo.video.simmanager.data.SimStorage;
import photo.video.simmanager.model.Contact;

/**
 * Writes the given contacts to a vCard file in the background, then tells how it went.
 */
public class ExportContactsTask extends AsyncTask<ArrayList, Void, Boolean> {
    private final Activity activity;
    private final ArrayList<Contact> contacts;
    private final String path;

    public ExportContactsTask(Activity activity, SimStorage storage,
                              ArrayList<Contact> contacts, String path) {
        this.activity = activity;
        // Copied, so later changes to the caller's list do not reach the export.
        this.contacts = new ArrayList<Contact>(contacts);
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(ArrayList... params) {
        // Try-with-resources closes the writer on both exits. An existing file at path is
        // overwritten, since FileOutputStream opens it without append.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path),
                StandardCharsets.UTF_8)) {
            for (Contact c : contacts) {
                out.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + c.getName()
                        + "\r\nTEL:" + c.getNumber() + "\r\nEND:VCARD\r\n");
            }
            return true;
        } catch (IOException e) {
            // Any IOException, from opening or from writing, gives false and so the failure toast.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean written) {
        String message = written
                ? activity.getString(R.string.export_success) + path
                : activity.getString(R.string.strExportFailed_locked);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
