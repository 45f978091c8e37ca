/*
 * Tests the stories screen, which takes the account from goToProfile_ID, the reel from
 * goToStories_ID ("0" for recent stories, otherwise a highlight ID) and the title from
 * goToStories_title. open() sets those and waits for the first load, and tiles() flattens the rows
 * of the container into one ordered list. The tests check ages and the close-friends colour, and
 * taps into viewMedias. They also check that a later refresh keeps the reel the screen opened
 * with, a highlight in English, and an empty reel that closes with a toast.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StoriesTest extends AppTestBase {

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the screen.
     */
    private static ActivityController<stories> open(String profileId, String storiesId, String title) throws Exception {
        javaClass.goToProfile_ID = profileId;
        javaClass.goToStories_ID = storiesId;
        javaClass.goToStories_title = title;
        ActivityController<stories> controller = Robolectric.buildActivity(stories.class).setup();
        waitFor(() -> !controller.get().srl_stories.isRefreshing());
        return controller;
    }

    /** Each tile: the ConstraintLayout holding the picture and the age label. */
    private static List<ViewGroup> tiles(stories activity) {
        // Rows are walked in order and each row's tiles by position, which gives the order the
        // tests index by.
        List<ViewGroup> tiles = new ArrayList<>();
        for (int i = 0; i < activity.lyt_stories_container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) activity.lyt_stories_container.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tiles.add((ViewGroup) row.getChildAt(j));
            }
        }
        return tiles;
    }

    @Test
    public void theRecentStoriesShowWithTheirAgesAndATapOpensOne() throws Exception {
        signedIn("ana.viajera");
        ActivityController<stories> controller = open("101", "0", "@ana.viajera");
        stories activity = controller.get();
        // the story older than a day is gone
        assertEquals("@ana.viajera (3)", activity.getTitle().toString());
        List<ViewGroup> tiles = tiles(activity);
        assertEquals("hace 20 minutos", text(tiles.get(0).getChildAt(1)));
        assertEquals("hace 3 horas", text(tiles.get(1).getChildAt(1)));
        View closeFriends = tiles.get(2).getChildAt(1);
        assertEquals("hace 5 horas", text(closeFriends));
        // The third story's label has its own background colour, unlike the first one's, which
        // marks the close-friends story.
        assertEquals(0xFF5AC524, ((ColorDrawable) closeFriends.getBackground()).getColor());
        assertEquals(0xFF222831, ((ColorDrawable) tiles.get(0).getChildAt(1).getBackground()).getColor());
        assertEquals("stories-banner", ((AdView) activity.lyt_stories_ad.getChildAt(0)).getAdUnitId());

        // Each tap opens its own tile's media: the second tile gives ana2.mp4, the first ana1.jpg,
        // both with content type "stories".
        tiles.get(1).performClick();
        assertEquals(viewMedias.class.getName(), nextStarted(activity));
        assertEquals("stories", javaClass.goToViewMedia_typeContent);
        assertEquals("https://www.instagram.com/media/ana2.mp4", javaClass.goToViewMedia_URL);
        tiles.get(0).performClick();
        assertEquals("https://www.instagram.com/media/ana1.jpg", javaClass.goToViewMedia_URL);

        // a profile opened from here, and a highlight opened from that, leave this screen's reel
        controller.pause();
        // These are the values another profile and one of its highlights would leave; the refresh
        // after resume still shows the 3 recent stories and the same title, so the screen does not
        // reread these fields.
        javaClass.goToProfile_ID = "102";
        javaClass.goToStories_ID = "hlAna1";
        javaClass.goToStories_title = "Patagonia";
        controller.resume();
        pull(activity.srl_stories);
        waitFor(() -> !activity.srl_stories.isRefreshing());
        assertEquals(3, tiles(activity).size());
        assertEquals("@ana.viajera (3)", activity.getTitle().toString());
    }

    @Test
    public void aHighlightShowsItsItemsWithAgesInEnglishOrder() throws Exception {
        signedIn("ana.viajera");
        // Setting the language before opening makes the age labels English.
        javaClass.selectedLanguage = "INGLES";
        stories activity = open("101", "hlAna1", "Patagonia").get();
        List<ViewGroup> tiles = tiles(activity);
        assertEquals(2, tiles.size());
        // The ages follow the order of the highlight's items, 40 days before 41.
        assertEquals("40 days ago", text(tiles.get(0).getChildAt(1)));
        assertEquals("41 days ago", text(tiles.get(1).getChildAt(1)));
    }

    @Test
    public void anEmptyReelToastsAndCloses() throws Exception {
        signedIn("ana.viajera");
        // luz.dibuja (103) has no stories in the last 24 hours, so the screen shows a toast and
        // finishes itself right after the load.
        stories activity = open("103", "0", "@luz.dibuja").get();
        assertTrue(activity.isFinishing());
        assertEquals("Este perfil no public\u00f3 historias en las \u00faltimas 24 horas", ShadowToast.getTextOfLatestToast());
    }
}
