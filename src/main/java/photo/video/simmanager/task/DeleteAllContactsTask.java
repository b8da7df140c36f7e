/*
 * Reads the card again in the background instead of using the list, and deletes each record it
 * returns. It then calls the fragment's onAllContactsDeleted with the total given at construction,
 * not with a count of deletes.
 */
package photo.video.simmanager.task;

import android.app.Activity;
import android.os.AsyncTask;

import photo.video.simmanager.data.SimStorage;
import photo.video.simmanager.model.Contact;

/**
 * Deletes every record on the card in the background, then lets the screen reload and report
 * the total it was given.
 */
public class DeleteAllContactsTask extends AsyncTask<Void, Void, Void> {
    private final SimStorage storage;
    private final int total;

    public DeleteAllContactsTask(Activity activity, SimStorage storage, int total) {
        this.storage = storage;
        this.total = total;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // getContacts runs on the worker thread here, keeping the card query off the main thread.
        for (Contact c : storage.getContacts()) {
            storage.deleteContact(c);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        storage.getFragment().onAllContactsDeleted(total);
    }
}
