/*
 * Tests the feed screen, main, for a signed-in user, each test starting from the 31 cards that
 * feed() waits for. The tests check card order and labels, and that a tap hands the content type
 * and media URL to viewMedias through javaClass. They also check that a failed refresh keeps the
 * cards, and that back, the drawer rows, the header picture and the search action each lead where
 * expected.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTestBase {

    /**
     * Returns only once the load has produced every card, so callers can read the container
     * directly without waiting again.
     */
    private static main feed() throws Exception {
        signedIn("ana.viajera");
        main activity = Robolectric.buildActivity(main.class).setup().get();
        LinearLayout cards = activity.findViewById(R.id.lyt_main_container);
        // 27 posts of carlos.foto, 3 of luz.dibuja and 1 of sofia.cocina, private but followed
        waitFor(() -> cards.getChildCount() == 31);
        return activity;
    }

    @Test
    public void theFeedShowsTheFollowedAccountsPostsNewestFirstAndATapOpensOne() throws Exception {
        main activity = feed();
        assertEquals("Hola Ana Torres", activity.getTitle().toString());
        LinearLayout cards = activity.findViewById(R.id.lyt_main_container);
        // Card text is the username, then a count with its label and the age; the newest two are
        // luz.dibuja's video counted in views and picture counted in likes.
        assertEquals("@luz.dibuja\n310 reproducciones \u00b7 hace 45 minutos\n", allText(cards.getChildAt(0)));
        assertEquals("@luz.dibuja\n7 Me gusta \u00b7 hace 2 horas\n", allText(cards.getChildAt(1)));
        assertTrue(allText(cards.getChildAt(30)).startsWith("@carlos.foto\n"));
        // mario.privado is private and not among the followed accounts, so none of its posts reach
        // the feed.
        assertFalse(allText(cards).contains("@mario.privado"));

        ((ViewGroup) cards.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(viewMedias.class.getName(), nextStarted(activity));
        assertEquals("main", javaClass.goToViewMedia_typeContent);
        assertEquals("https://www.instagram.com/media/LuzVideo_0.mp4", javaClass.goToViewMedia_URL);
        ((ViewGroup) cards.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("https://www.instagram.com/media/LuzPan_0.jpg", javaClass.goToViewMedia_URL);
    }

    @Test
    public void aRefreshThatFailsLeavesTheCards() throws Exception {
        main activity = feed();
        // An invalid session cookie makes the refresh request fail; the next assertion shows that
        // the pull did start a refresh.
        javaClass.cookieSaved_sessionid = "expired";
        pull(activity.srl_main);
        assertTrue(activity.srl_main.isRefreshing());
        waitFor(() -> !activity.srl_main.isRefreshing());
        // After the failure the container still holds all 31 cards.
        assertEquals(31, ((LinearLayout) activity.findViewById(R.id.lyt_main_container)).getChildCount());
    }

    @Test
    public void theDrawerAndTheSearchActionLeadOnAndBackClosesTheDrawerFirst() throws Exception {
        main activity = feed();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ArrayList<View> toggle = new ArrayList<>();
        // The toolbar's drawer toggle is found by its content description.
        activity.findViewById(R.id.toolbar).findViewsWithText(toggle, "Open navigation drawer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and the activity does not finish.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        drawer.openDrawer(GravityCompat.START);
        drawerRow(activity, "\uD83D\uDC65 Seguidos").performClick();
        assertEquals(following.class.getName(), nextStarted(activity));
        // Choosing a drawer row also closes the drawer, which is why it is opened again before the
        // next row.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        drawer.openDrawer(GravityCompat.START);
        drawerRow(activity, "\uD83D\uDC82 Mis cuentas").performClick();
        assertEquals(accounts.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.img_navHeader_picProfile).performClick();
        assertEquals(profile.class.getName(), nextStarted(activity));
        // The header picture opens the signed-in user's own profile and marks main as the origin.
        assertEquals("ana.viajera", javaClass.goToProfile_username);
        assertTrue(javaClass.goProfileFrom_main);

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(search.class.getName(), nextStarted(activity));
    }
}
