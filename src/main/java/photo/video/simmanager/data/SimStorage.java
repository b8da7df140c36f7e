/*
 * Builds the card access from the fragment's activity resolver and keeps the fragment so the
 * adapter and the tasks can call it. The fragment must be attached when this is constructed.
 */
package photo.video.simmanager.data;

import photo.video.simmanager.fragment.ContactsFragment;

/**
 * The SIM card as the contacts screen uses it: its records, and the screen that the tasks
 * report back to.
 */
public class SimStorage extends ContactResolver {
    private final ContactsFragment fragment;

    public SimStorage(ContactsFragment fragment) {
        super(fragment.getActivity().getContentResolver());
        this.fragment = fragment;
    }

    public ContactsFragment getFragment() {
        return fragment;
    }
}
