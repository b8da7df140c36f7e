/*
 * Reads the card on a worker thread. On the main thread it empties the static
 * ContactsFragment.adapter, which also clears the selection, and then hands the new contacts to
 * the fragment's addContacts.
 */
package photo.video.simmanager.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import photo.video.simmanager.data.SimStorage;
import photo.video.simmanager.fragment.ContactsFragment;
import photo.video.simmanager.model.Contact;

/**
 * Reads the card in the background, then replaces the list with its contacts.
 */
public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {
    private final SimStorage storage;

    public LoadContactsTask(Activity activity, SimStorage storage) {
        this.storage = storage;
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... params) {
        return storage.getContacts();
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> contacts) {
        // Clearing first keeps a reload from doubling the rows.
        ContactsFragment.adapter.clearAll();
        storage.getFragment().addContacts(contacts);
    }
}
