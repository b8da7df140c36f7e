/*
 * Tests adding, editing and deleting contacts through the screen's dialogs and menus. After each
 * step it checks that the card, read with card(), and the list rows, read with rows(), agree. The
 * add and edit helpers fill the name and number fields of the latest dialog and confirm it. A
 * nested provider subclass refuses deletes, to show that bulk deletion neither stops nor loops on
 * a refusal.
 */
package photo.video.simmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import sim.SimCardProvider;

public class AddEditDeleteTest extends AppTest {
    /** Fills the add dialog and presses OK; returns the dialog. */
    Dialog add(String name, String number) {
        // Uses the latest dialog of any kind, so the add dialog must already be open; after a
        // refused add it is still the one returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtAddName)).setText(name);
        ((TextView) dialog.findViewById(R.id.txtAddNumber)).setText(number);
        // No settle here; tests that need queued main-thread work run it themselves.
        dialog.findViewById(R.id.txt_ok).performClick();
        return dialog;
    }

    /** Edits a row through its context menu. */
    void edit(int row, String name, String number) {
        // Item 0 of the context menu is modify, and yes() confirms the edit dialog.
        contextAction(row, 0);
        AlertDialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.txtAddName)).setText(name);
        ((TextView) dialog.findViewById(R.id.txtAddNumber)).setText(number);
        yes();
    }

    @Test
    public void addWritesTheContactToTheCard() {
        start("Ann", "111");
        click(R.id.fabadcontact);
        Dialog dialog = add("Bob", "22 2");

        // The test expects the space in 22 2 to be gone from the number written.
        assertEquals(Arrays.asList("Ann:111", "Bob:222"), card());
        assertEquals(card(), rows());
        assertEquals(total(2), label());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addRefusesEmptyNameDuplicateInAnyCaseAndAFullCard() {
        start("Ann", "111");
        menu(R.id.opt_add);
        // The test expects a blank name to be refused by animating the name field, with the dialog
        // left open for the next tries.
        Dialog dialog = add("  ", "222");
        assertNotNull(dialog.findViewById(R.id.txtAddName).getAnimation());

        // The same name in another case is refused like an exact duplicate.
        add("aNN", "222");
        assertEquals(activity.getString(R.string.strContactExisted), ShadowToast.getTextOfLatestToast());

        // With room for one record and Ann already on the card, inserting Bob returns no Uri.
        sim.capacity = 1;
        add("Bob", "222");
        assertEquals(activity.getString(R.string.addContact_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(Collections.singletonList("Ann:111"), card());
        assertEquals(card(), rows());
    }

    @Test
    public void editWritesToTheCardTwiceAndAJustAddedContactCanBeEdited() {
        start("Ann", "111");
        edit(0, "Anna", "1 2");
        assertEquals(Collections.singletonList("Anna:12"), card());
        // This second edit reaches the card only because the first one moved the stored values to
        // Anna and 12.
        edit(0, "Anne", "13");
        assertEquals(Collections.singletonList("Anne:13"), card());
        assertEquals(card(), rows());

        click(R.id.fabadcontact);
        add("Bob", "222");
        // Runs queued main-thread work so the added row is in the list before its context menu is
        // opened.
        settle();
        edit(1, "Bert", "223");
        assertEquals(Arrays.asList("Anne:13", "Bert:223"), card());
        assertEquals(card(), rows());
    }

    @Test
    public void deleteOneRemovesItFromTheCard() {
        start("Ann", "111", "Bob", "222");
        contextAction(0, 1);
        yes();

        assertEquals(Collections.singletonList("Bob:222"), card());
        assertEquals(card(), rows());
        assertEquals(total(1), label());
    }

    @Test
    public void deleteSelectedKeepsTheUntickedContacts() {
        start("Ann", "111", "Bob", "222", "Carl", "333");
        menu(R.id.opt_select);
        ((CheckBox) list().getChildAt(1).findViewById(R.id.chkSelected)).performClick();
        click(R.id.btnDelSelected);

        assertEquals(Arrays.asList("Ann:111", "Carl:333"), card());
        assertEquals(card(), rows());
        assertEquals(total(2), label());
    }

    /** A card that refuses every delete, as one does when writing to contacts is not allowed. */
    public static class ReadOnlySim extends SimCardProvider {
        int deletes;

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The test fails once delete has been called ten times, so code that kept retrying a
            // refused delete ends in a failure instead of running on.
            assertTrue("a refused delete is retried", ++deletes < 10);
            throw new SecurityException("writing to the card is not allowed");
        }
    }

    @Test
    public void deleteSelectedGoesOnPastAContactTheCardRefuses() {
        // Swaps in the refusing provider under the same authority before the app starts; the sim
        // field now refers to it.
        sim = Robolectric.setupContentProvider(ReadOnlySim.class, "icc");
        start("Ann", "111", "Bob", "222");
        menu(R.id.opt_select);
        click(R.id.btnSelectAll);
        click(R.id.btnDelSelected);

        assertEquals(Arrays.asList("Ann:111", "Bob:222"), card());
        assertEquals(card(), rows());
        // The toast counts the deletes the card performed, here none.
        assertEquals("0 " + activity.getString(R.string.deleteAllContact_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllEmptiesTheCard() {
        start("Ann", "111", "Bob", "222");
        menu(R.id.opt_delAll);
        yes();

        assertTrue(card().isEmpty());
        assertTrue(rows().isEmpty());
        assertEquals(total(0), label());
        // The count comes from the total given to the delete-all task.
        assertEquals("2 " + activity.getString(R.string.deleteAllContact_success),
                ShadowToast.getTextOfLatestToast());
    }
}
