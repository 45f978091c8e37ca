/*
 * Tests the search screen, where the text in etxt_search becomes a query whose matching accounts
 * fill lyt_search_container and the title shows the query. A tap on a row hands that account to
 * profile through javaClass. The second test types two queries in quick succession and records
 * every row ever added, to show that nothing from the earlier answer appears. It also compares
 * Volley thread counts before, during and after the screen's life.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends AppTestBase {

    @Test
    public void typingListsTheMatchesAndATapOpensTheProfile() throws Exception {
        signedIn("ana.viajera");
        search activity = Robolectric.buildActivity(search.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.lyt_search_container);
        ((EditText) activity.findViewById(R.id.etxt_search)).setText("RI");
        // "ri" is in mario.privado and in Luz Marina's full name, whatever the case
        waitFor(() -> rows.getChildCount() == 2);
        String all = allText(rows);
        assertTrue(all.contains("@luz.dibuja\nLuz Marina"));
        assertTrue(all.contains("@mario.privado \uD83D\uDD75\uFE0F\nMario Secreto"));
        // The title keeps the query as typed, upper case included, after a fixed prefix.
        assertEquals("\uD83D\uDD0E RI", activity.getTitle().toString());

        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(profile.class.getName(), nextStarted(activity));
        // This test does not fix the row order, so the first row may be either match and both
        // username and ID pairs are accepted.
        assertTrue(javaClass.goToProfile_username.equals("luz.dibuja") && javaClass.goToProfile_ID.equals("103")
                || javaClass.goToProfile_username.equals("mario.privado") && javaClass.goToProfile_ID.equals("104"));
    }

    @Test
    public void anAnswerToAnEarlierQueryIsNotShownAndTheScreenKeepsOneQueueTillItCloses() throws Exception {
        signedIn("ana.viajera");
        int before = volleyThreads();
        ActivityController<search> controller = Robolectric.buildActivity(search.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.lyt_search_container);
        EditText field = controller.get().findViewById(R.id.etxt_search);
        StringBuilder shown = new StringBuilder();
        // Recording each child as it is added catches a row that appears and is later removed,
        // which the final child count alone would miss.
        rows.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.append(allText(child));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // the user types on before the first answer is shown
        field.setText("carlos");
        field.setText("mario");
        waitFor(() -> rows.getChildCount() == 1);
        settle();
        assertFalse(shown.toString(), shown.toString().contains("carlos"));
        assertTrue(allText(rows).contains("@mario.privado"));
        // After both queries there are exactly 4 threads more than before the screen opened;
        // destroying it must bring the count back down.
        assertEquals(4, volleyThreads() - before);

        controller.pause().stop().destroy();
        waitFor(() -> volleyThreads() == before);
    }
}
