/*
 * Shared setup and helpers for the app tests. A provider is registered for the icc authority,
 * external storage is mounted, and tasks run without a background thread. Tests seed the card,
 * launch MainActivity, drive it by clicks, menu items and dialog picks, and then read back the
 * card and the list. settle runs after every action so that posted results are applied before the
 * asserts.
 */
package photo.video.simmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import photo.video.simmanager.fragment.ContactsFragment;
import sim.SimCardProvider;

/**
 * Starts the app as a phone would, with the SIM stand-in registered and storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The same Uri the app reads and writes.
     */
    static final Uri SIM = Uri.parse("content://icc/adn");
    SimCardProvider sim;
    Activity activity;

    @Before
    public void registerSim() {
        // A new provider instance is set up before each test and kept in sim, so tests can inspect
        // or reconfigure it.
        sim = Robolectric.setupContentProvider(SimCardProvider.class, "icc");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // doInBackground then runs inside execute on the calling thread, while results posted to
        // the main looper wait for settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Puts the name, number pairs on the card, then launches the app. */
    void start(String... namesAndNumbers) {
        // Arguments come in pairs, and an odd count throws at i + 1. Example: start("Ann", "111")
        // inserts one record.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("tag", namesAndNumbers[i]);
            values.put("number", namesAndNumbers[i + 1]);
            // Inserted straight into the provider before the activity exists, so the app's first
            // load sees them.
            sim.insert(SIM, values);
        }
        // setup() takes the activity through create, start and resume, so the fragment and its
        // first load are under way.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Runs what the main thread has queued: the tasks' results, which run in place. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card's records, each "name:number". */
    List<String> card() {
        List<String> records = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(SIM, null, null, null, null)) {
            while (c.moveToNext()) {
                // Reads columns by position, relying on the provider returning name first and
                // number second.
                records.add(c.getString(0) + ":" + c.getString(1));
            }
        }
        return records;
    }

    /** The list's rows, each "name:number". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reads the adapter's shown rows, so a filter in force narrows the result.
        for (int i = 0; i < ContactsFragment.adapter.getCount(); i++) {
            rows.add(ContactsFragment.adapter.getContact(i).getName() + ":"
                    + ContactsFragment.adapter.getContact(i).getNumber());
        }
        return rows;
    }

    String label() {
        return ((TextView) activity.findViewById(R.id.txtTotal)).getText().toString();
    }

    String total(int count) {
        // Example: total(2) is the get_total text, then 2, then the sim_total text.
        return activity.getString(R.string.get_total) + count + activity.getString(R.string.sim_total);
    }

    ListView list() {
        return activity.findViewById(R.id.listContacts);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** Taps a row, then picks an item of the context menu (0 modify, 1 delete, 2 call, 3 message). */
    void contextAction(int row, int item) {
        // The row's child view must already be laid out. The position doubles as the id, matching
        // the adapter's getItemId.
        list().performItemClick(list().getChildAt(row), row, row);
        settle();
        pick(item);
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an item of the latest dialog's list. */
    void pick(int item) {
        dialog().getListView().performItemClick(null, item, item);
        settle();
    }

    void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
