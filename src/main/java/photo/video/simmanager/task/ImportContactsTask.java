/*
 * Parses the vCard file named by the first path line by line. For each card it keeps the FN, a
 * name built from N, and the first TEL, and it inserts a contact at each END. Only inserts the
 * card accepts are counted. The count is shown in a toast, and the fragment reloads the list from
 * the card.
 */
package photo.video.simmanager.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import photo.video.simmanager.R;
import photo.video.simmanager.data.SimStorage;
import photo.video.simmanager.model.Contact;

/**
 * Reads a vCard file in the background and writes each card's name and first number to the SIM,
 * then tells how many it wrote and reloads the list.
 */
public class ImportContactsTask extends AsyncTask<String, Void, Integer> {
    private final Activity activity;
    private final SimStorage storage;

    public ImportContactsTask(Activity activity, SimStorage storage) {
        this.activity = activity;
        this.storage = storage;
    }

    @Override
    protected Integer doInBackground(String... paths) {
        int imported = 0;
        String fullName = null, name = null, number = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(paths[0]), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines with no colon, such as blank lines, carry no property and are skipped.
                if (colon < 0) {
                    continue;
                }
                // "TEL;TYPE=CELL:123" and "TEL;CELL:123" are both the property TEL.
                String property = line.substring(0, colon).split(";")[0].trim()
                        .toUpperCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (property.equals("BEGIN")) {
                    // Clears the previous card's values so they cannot reach this one.
                    fullName = name = number = null;
                } else if (property.equals("FN")) {
                    fullName = value;
                } else if (property.equals("N")) {
                    // N is family;given;middle;prefix;suffix
                    String[] parts = value.split(";");
                    // Example: Doe;John;;; splits to Doe and John, because trailing empty fields
                    // are dropped, giving John Doe; a lone family name stays as it is.
                    name = ((parts.length > 1 ? parts[1] + " " : "") + parts[0]).trim();
                } else if (property.equals("TEL") && number == null) {
                    number = value;
                } else if (property.equals("END")) {
                    // FN wins when present and not empty; otherwise the name from N is used.
                    String cardName = fullName != null && !fullName.isEmpty() ? fullName : name;
                    // A card without a name or number is skipped. A null Uri means the card
                    // refused the record, and it is not counted.
                    if (cardName != null && !cardName.isEmpty() && number != null
                            && storage.insertContact(new Contact("", cardName, number)) != null) {
                        imported++;
                    }
                }
            }
        } catch (IOException e) {
            // What was read before the failure stays imported.
        }
        return imported;
    }

    @Override
    protected void onPostExecute(Integer imported) {
        Toast.makeText(activity, imported + " " + activity.getString(R.string.import_success),
                Toast.LENGTH_LONG).show();
        // Reloads from the card so the list shows what was actually written.
        storage.getFragment().loadContacts();
    }
}
