/*
 * Sets the title through getActivity(), so it works only while the fragment is attached.
 */
package photo.video.simmanager.fragment;

import android.app.Fragment;

/**
 * Base of the app's screens, which live in an activity with an action bar.
 */
public class BaseFragment extends Fragment {
    public void setActionBarTitle(String title) {
        getActivity().getActionBar().setTitle(title);
    }
}
