/*
 * Starts the app by placing a ContactsFragment in the activity's content area. The fragment is
 * added only on a fresh start, because a recreated activity gets it restored by the fragment
 * manager.
 */
package photo.video.simmanager;

import android.app.Activity;
import android.os.Bundle;

import photo.video.simmanager.fragment.ContactsFragment;

/**
 * Launcher activity: it hosts the contacts screen under the action bar.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ContactsFragment())
                    .commit();
        }
    }
}
