/*
 * Checks the first screen. The card's contacts appear as rows with the total and the title, and
 * the options menu has its five items. An empty card shows the empty view in place of the list.
 */
package photo.video.simmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends AppTest {
    @Test
    public void startShowsTheCardsContacts() {
        start("Ann", "111", "Bob", "222");

        assertEquals(Arrays.asList("Ann:111", "Bob:222"), rows());
        // Two child views means the rows were actually laid out, not just counted.
        assertEquals(2, list().getChildCount());
        assertEquals(total(2), label());
        assertEquals(activity.getString(R.string.title_sim_contact), activity.getActionBar().getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int id : new int[]{R.id.opt_search, R.id.opt_add, R.id.opt_select, R.id.opt_imex,
                R.id.opt_delAll}) {
            assertNotNull(menu.findItem(id));
        }
    }

    @Test
    public void emptyCardShowsTheEmptyView() {
        start();

        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(total(0), label());
    }
}
