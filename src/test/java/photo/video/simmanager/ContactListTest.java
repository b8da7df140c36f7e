/*
 * Tests the per-row actions, search and selection mode. The call and message items start dial and
 * sms intents for the row's number. The search field filters the rows, and closing it restores
 * them. Selection mode shows checkboxes whose ticks are read back through getSelectedPositions.
 */
package photo.video.simmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;

import photo.video.simmanager.fragment.ContactsFragment;

public class ContactListTest extends AppTest {
    @Test
    public void callAndMessageOpenTheDialerAndMessaging() {
        start("Ann", "111");

        // Item 2 is call and item 3 is message; each started intent is taken from the activity's
        // queue in order.
        contextAction(0, 2);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("111", call.getData().getSchemeSpecificPart());

        contextAction(0, 3);
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals("sms:111", message.getData().toString());
    }

    @Test
    public void searchFiltersByNameOrNumberIgnoringCaseAndClosingShowsAll() {
        start("Ann", "111", "Bob", "222", "Carl", "3311");
        click(R.id.fabsearch);
        EditText query = activity.findViewById(R.id.txtSearchQuery);
        assertEquals(View.VISIBLE, query.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtTotal).getVisibility());

        // Lower-cased to an, the query matches Ann only: Carl holds ar, and no number holds
        // letters.
        query.setText("aN");
        // Filtering results reach the list through the main looper, hence settle.
        settle();
        assertEquals(Arrays.asList("Ann:111"), rows());
        // 11 matches the numbers 111 and 3311 but not 222.
        query.setText("11");
        settle();
        assertEquals(Arrays.asList("Ann:111", "Carl:3311"), rows());

        // Closing the search shows all three rows and the total label again.
        click(R.id.btnCloseSearch);
        assertEquals(3, rows().size());
        assertEquals(total(3), label());
    }

    @Test
    public void selectionModeTicksAllOrNoneAndCancelLeavesIt() {
        start("Ann", "111", "Bob", "222");
        menu(R.id.opt_select);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relSelectionMenu).getVisibility());
        CheckBox first = list().getChildAt(0).findViewById(R.id.chkSelected);
        assertEquals(View.VISIBLE, first.getVisibility());

        // A click toggles the checkbox first, and then its listener adds Ann to the selection.
        first.performClick();
        assertEquals(Arrays.asList(0), ContactsFragment.adapter.getSelectedPositions());
        click(R.id.btnSelectAll);
        assertEquals(Arrays.asList(0, 1), ContactsFragment.adapter.getSelectedPositions());
        click(R.id.btnSelectNone);
        assertTrue(ContactsFragment.adapter.getSelectedPositions().isEmpty());

        // Cancel hides the selection bar and leaves selection mode.
        click(R.id.btnCancel);
        assertEquals(View.GONE, activity.findViewById(R.id.relSelectionMenu).getVisibility());
        assertFalse(ContactsFragment.adapter.isSelectionMode());
    }
}
