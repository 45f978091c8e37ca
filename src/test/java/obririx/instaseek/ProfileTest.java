/*
 * Tests the profile screen, which reads the account to show from javaClass.goToProfile_username
 * and goToProfile_ID. open() sets those, builds the activity and waits for the refresh indicator
 * to drop, and tiles() counts post tiles across the rows of the posts container. The tests cover
 * the header counts, paging at the bottom of the scroll and reloading on a pull, and a second
 * profile opened on top. They also cover the biography and highlights, the picture dialog, a
 * private account, the loadForReviews counter kept in preferences, and the drawer's way back to
 * the feed or the followed list.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ProfileTest extends AppTestBase {

    private static profile open(String username, String id) throws Exception {
        javaClass.goToProfile_username = username;
        javaClass.goToProfile_ID = id;
        profile activity = Robolectric.buildActivity(profile.class).setup().get();
        // The indicator dropping marks the end of the first load; settle() follows before the
        // caller reads any view.
        waitFor(() -> !activity.srl_profile.isRefreshing());
        settle();
        return activity;
    }

    /**
     * Posts are laid out in rows, each a ViewGroup of tiles, so the total sums the children of
     * every row; the row count alone would give fewer.
     */
    private static int tiles(profile activity) {
        int tiles = 0;
        for (int i = 0; i < activity.lyt_profile_container_posts.getChildCount(); i++) {
            tiles += ((ViewGroup) activity.lyt_profile_container_posts.getChildAt(i)).getChildCount();
        }
        return tiles;
    }

    @Test
    public void showsTheHeaderAndAPageOfPostsAndTheBottomOfTheScrollAppendsTheNext() throws Exception {
        signedIn("ana.viajera");
        profile activity = open("carlos.foto", "102");
        assertEquals("@carlos.foto", activity.getTitle().toString());
        assertEquals("Carlos Ruiz \u2714\uFE0F", text(activity.txt_profile_fullname));
        assertEquals("27\npublicaciones", text(activity.txt_profile_posts));
        assertEquals("2\nseguidores", text(activity.txt_profile_followers));
        assertEquals("1\nseguidos", text(activity.txt_profile_following));
        // The first page holds 24 of carlos.foto's 27 posts, and the other 3 only come with the
        // next page.
        assertEquals(24, tiles(activity));
        // Inside the first tile, the second child is the age label.
        assertEquals("hace 1 d\u00edas", text(((ViewGroup) ((ViewGroup) activity.lyt_profile_container_posts.getChildAt(0)).getChildAt(0)).getChildAt(1)));
        // The banner put in the ad container carries this screen's own ad unit ID.
        assertEquals("profile-banner", ((AdView) activity.lyt_profile_ad.getChildAt(0)).getAdUnitId());

        ScrollView scroll = activity.scrl_profile;
        // Scrolling by the content's full height puts the view at the bottom, the position that
        // asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // what the window does after a scroll when it draws, which it doesn't here
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // the header's answer turns the shared indicator off while the page is on its way, and
        // the user scrolls again: the same page is not asked for twice
        activity.srl_profile.setRefreshing(false);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> tiles(activity) >= 27);
        settle();
        // Exactly 27 after settling, 24 plus 3, shows that the second scroll event did not append
        // the page again.
        assertEquals(27, tiles(activity));

        // A pull from the top loads the first page again in place of the others
        scroll.scrollTo(0, 0);
        pull(activity.srl_profile);
        waitFor(() -> tiles(activity) == 24);
    }

    @Test
    public void aProfileOpenedFromThisOneLeavesItsRefreshOnItsOwnAndItsThreadsEndWithIt() throws Exception {
        signedIn("ana.viajera");
        // The thread count before any screen opens lets the end of the test check that the Volley
        // threads both profiles started have ended once they are destroyed.
        int before = volleyThreads();
        javaClass.goToProfile_username = "carlos.foto";
        javaClass.goToProfile_ID = "102";
        ActivityController<profile> carlos = Robolectric.buildActivity(profile.class).setup();
        waitFor(() -> !carlos.get().srl_profile.isRefreshing());
        carlos.pause();
        // another profile opens on top, as the drawer's picture or a followed account opens one
        javaClass.goToProfile_username = "luz.dibuja";
        javaClass.goToProfile_ID = "103";
        ActivityController<profile> luz = Robolectric.buildActivity(profile.class).setup();
        settle();
        luz.pause().stop().destroy();
        // javaClass now names luz.dibuja and 103, yet the pull below must reload carlos.foto's
        // name and 24 tiles, so the refresh uses the account this activity opened with.
        carlos.resume();

        pull(carlos.get().srl_profile);
        waitFor(() -> !carlos.get().srl_profile.isRefreshing());
        settle();
        assertEquals("Carlos Ruiz \u2714\uFE0F", text(carlos.get().txt_profile_fullname));
        assertEquals(24, tiles(carlos.get()));

        carlos.pause().destroy();
        waitFor(() -> volleyThreads() == before);
    }

    @Test
    public void showsTheBiographyAndTheHighlights() throws Exception {
        signedIn("ana.viajera");
        // ana.viajera's own profile is opened because it has a biography and one highlight.
        profile activity = open("ana.viajera", "101");
        assertEquals("Viajes y fotos\nBuenos Aires", text(activity.txt_profile_description));
        LinearLayout highlights = activity.lyt_profile_container_highlights;
        assertEquals(1, highlights.getChildCount());
        // Each highlight item's second child is its title.
        assertEquals("Patagonia", text(((ViewGroup) highlights.getChildAt(0)).getChildAt(1)));
        highlights.getChildAt(0).performClick();
        assertEquals(stories.class.getName(), nextStarted(activity));
        // A highlight tap passes its own ID, whereas the picture dialog's stories item passes "0"
        // for the recent reel.
        assertEquals("hlAna1", javaClass.goToStories_ID);
    }

    @Test
    public void thePictureDialogOpensThePictureOrTheStories() throws Exception {
        signedIn("ana.viajera");
        profile activity = open("luz.dibuja", "103");
        activity.img_profile.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the picture dialog shows the full picture in viewMedias with content type
        // "profilePic"; item 1 opens the stories.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(viewMedias.class.getName(), nextStarted(activity));
        assertEquals("profilePic", javaClass.goToViewMedia_typeContent);
        assertEquals("https://www.instagram.com/media/pic_luz.dibuja.jpg", javaClass.goToViewMedia_URL);

        activity.img_profile.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(stories.class.getName(), nextStarted(activity));
        assertEquals("0", javaClass.goToStories_ID);
        // The stories title is the username with an @ in front.
        assertEquals("@luz.dibuja", javaClass.goToStories_title);
    }

    @Test
    public void aPrivateAccountThatIsNotFollowedShowsANoticeAndNoStories() throws Exception {
        signedIn("ana.viajera");
        profile activity = open("mario.privado", "104");
        // For this account a single notice takes the place of the post rows, and no highlights are
        // loaded.
        assertEquals(1, activity.lyt_profile_container_posts.getChildCount());
        assertTrue(text(activity.lyt_profile_container_posts.getChildAt(0)).startsWith("La cuenta que quieres visualizar es privada"));
        assertEquals(0, activity.lyt_profile_container_highlights.getChildCount());
        activity.img_profile.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choosing stories on a private account that is not followed starts nothing and shows a
        // toast instead.
        assertEquals(null, nextStarted(activity));
        assertEquals("No puedes visualizar las historias porque esta cuenta es privada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFiftiethOpenShowsTheDialogTheNextAsksForTheReviewThenCountingStops() throws Exception {
        signedIn("ana.viajera");
        // The counter starts at 49, so the next open brings it to 50.
        prefs().edit().putInt("loadForReviews", 49).apply();
        open("carlos.foto", "102");
        assertEquals(50, prefs().getInt("loadForReviews", 0));
        // Clearing dialogs from earlier opens makes the title checked below belong to a dialog
        // shown by the open that takes the counter from 50 to 51.
        ShadowAlertDialog.reset();
        open("carlos.foto", "102");
        assertEquals("\u00a1Ay\u00fadanos!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(51, prefs().getInt("loadForReviews", 0));
        open("carlos.foto", "102");
        // After the following open the asked flag is set and the counter is 0, and a later open
        // leaves it at 0, so counting stops once it has asked.
        assertTrue(prefs().getBoolean("loadForReviews_asked", false));
        assertEquals(0, prefs().getInt("loadForReviews", -1));
        open("carlos.foto", "102");
        assertEquals(0, prefs().getInt("loadForReviews", -1));
    }

    @Test
    public void theDrawersFeedOpensMainAndFollowingGoesBackToIt() throws Exception {
        signedIn("ana.viajera");
        profile activity = open("carlos.foto", "102");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        assertEquals("@ana.viajera", text(activity.txt_navHeader_username));
        drawerRow(activity, "\uD83D\uDCE3 Feed").performClick();
        assertEquals(main.class.getName(), nextStarted(activity));
        // The feed row starts main and also finishes this profile.
        assertTrue(activity.isFinishing());

        // With this flag set, the followed row finishes the profile without starting any screen
        // and clears the flag.
        javaClass.goProfileFrom_following = true;
        profile fromFollowing = open("carlos.foto", "102");
        ((DrawerLayout) fromFollowing.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        drawerRow(fromFollowing, "\uD83D\uDC65 Seguidos").performClick();
        assertEquals(null, nextStarted(fromFollowing));
        assertTrue(fromFollowing.isFinishing());
        assertFalse(javaClass.goProfileFrom_following);
    }
}
