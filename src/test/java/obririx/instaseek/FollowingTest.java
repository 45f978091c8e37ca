/*
 * Checks the followed-accounts list for a signed-in user. Each of the three rows shows the
 * username, any marker after it, and the full name. A tap on the first row's inner view starts
 * profile, leaving that account's username and ID in javaClass's static fields and setting the
 * flag that marks the list as the origin.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowingTest extends AppTestBase {

    @Test
    public void listsTheFollowedAccountsAndATapOpensTheProfile() throws Exception {
        signedIn("ana.viajera");
        following activity = Robolectric.buildActivity(following.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.lyt_following_container);
        // The rows arrive from an asynchronous load, so the test waits for the count instead of
        // reading at once.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Seguidos", activity.getTitle().toString());
        String all = allText(rows);
        assertTrue(all.contains("@carlos.foto \u2714\uFE0F\nCarlos Ruiz"));
        assertTrue(all.contains("@luz.dibuja\nLuz Marina"));
        assertTrue(all.contains("@sofia.cocina \uD83D\uDD75\uFE0F\nSof\u00eda Gil"));

        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(profile.class.getName(), nextStarted(activity));
        assertEquals("carlos.foto", javaClass.goToProfile_username);
        assertEquals("102", javaClass.goToProfile_ID);
        assertTrue(javaClass.goProfileFrom_following);
    }
}
