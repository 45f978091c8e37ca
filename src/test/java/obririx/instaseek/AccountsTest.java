/*
 * Tests the accounts screen with two signed-in accounts: switching the active one, removing the
 * active one, removals that persist across a reset of static state down to the last account, and
 * the add button. Sign-in goes through splash as AppTestBase drives it. Assertions read both
 * javaClass's static fields and the InstaSeek2 preferences, because the screens share state
 * through both.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.QueuedWork;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountsTest extends AppTestBase {

    /** Signs in ana, then adds carlos, who is then the active account. */
    private static accounts twoAccounts() throws Exception {
        signedIn("ana.viajera");
        javaClass.goToSplash = true;
        // Without goToSplash set, the second splash would find the first session saved and skip
        // the login, so only one account would exist.
        signedIn("carlos.foto");
        return Robolectric.buildActivity(accounts.class).setup().get();
    }

    /** The card's row of buttons: "Use" first, then "Remove". */
    private static ViewGroup buttonsOf(accounts activity, String username) {
        LinearLayout container = activity.findViewById(R.id.lyt_accounts_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each container child wraps a card whose first child holds the username text and
            // whose second child holds the button row.
            ViewGroup card = (ViewGroup) ((ViewGroup) container.getChildAt(i)).getChildAt(0);
            if (text(card.getChildAt(0)).equals("@" + username)) {
                return (ViewGroup) card.getChildAt(1);
            }
        }
        throw new AssertionError("no card for " + username);
    }

    @Test
    public void switchingMakesTheOtherAccountActive() throws Exception {
        accounts activity = twoAccounts();
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.lyt_accounts_container)).getChildCount());
        // The active account, the one signed in second, has its "Use" button hidden.
        assertEquals(View.GONE, buttonsOf(activity, "carlos.foto").getChildAt(0).getVisibility());
        // The first account's saved cookie string is found by its user id. The trailing ';' keeps
        // an id such as 1010 from matching.
        String anaSession = javaClass.cookieSavedData.stream().filter(c -> c.contains("ds_user_id=101;")).findFirst().get();

        buttonsOf(activity, "ana.viajera").getChildAt(0).performClick();
        assertEquals(splash.class.getName(), nextStarted(activity));
        // After switching, the sessionid in preferences must be the one inside the first account's
        // saved cookie.
        assertTrue(anaSession.contains("sessionid=" + prefs().getString("cookieSaved_sessionid", "") + ";"));
        assertEquals("ana.viajera", prefs().getString("cookieSaved_username", ""));
        assertEquals("101", javaClass.cookieSaved_ds_user_id);
    }

    @Test
    public void removingTheActiveAccountLeavesTheOtherOneActive() throws Exception {
        accounts activity = twoAccounts();
        // Removes the account that is currently active.
        buttonsOf(activity, "carlos.foto").getChildAt(1).performClick();
        assertEquals(splash.class.getName(), nextStarted(activity));
        // One entry is left in each set, and every active field now belongs to the remaining
        // account, in memory and in preferences alike.
        assertEquals(1, javaClass.cookieSavedData.size());
        assertEquals(1, javaClass.cookieSavedInfo.size());
        assertTrue(javaClass.cookieSavedData.iterator().next().contains("sessionid=" + javaClass.cookieSaved_sessionid + ";"));
        assertEquals("101", prefs().getString("cookieSaved_ds_user_id", ""));
        assertEquals("ana.viajera", javaClass.cookieSaved_username);
        assertEquals("ana.viajera", prefs().getString("cookieSaved_username", ""));
        assertEquals("Ana Torres", prefs().getString("cookieSaved_fullname", ""));
        assertEquals("https://www.instagram.com/media/pic_ana.viajera.jpg", javaClass.cookieSaved_picProfile);
    }

    /** What the preferences file holds once every pending write is done. */
    private static String prefsFile() throws Exception {
        // apply() writes in the background; waitToFinish blocks until the queued writes reach the
        // file.
        QueuedWork.waitToFinish();
        return Files.readString(new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/InstaSeek2.xml").toPath());
    }

    @Test
    public void removalsAfterARestartReachThePreferencesAndTheLastOneSignsOut() throws Exception {
        twoAccounts();
        // Resetting the static fields as a new process would leaves the accounts screen only what
        // the preferences hold.
        newProcess();
        accounts activity = Robolectric.buildActivity(accounts.class).setup().get();
        buttonsOf(activity, "ana.viajera").getChildAt(1).performClick();
        String file = prefsFile();
        assertFalse(file.contains("ds_user_id=101;"));
        // The removal reaches the file: the removed id is gone and the other id is still there.
        assertTrue(file.contains("ds_user_id=102;"));

        newProcess();
        activity = Robolectric.buildActivity(accounts.class).setup().get();
        buttonsOf(activity, "carlos.foto").getChildAt(1).performClick();
        assertFalse(prefsFile().contains("ds_user_id=102;"));
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        // With no account left, splash stays open for sign-in instead of finishing into the feed.
        assertFalse(start.isFinishing());
    }

    @Test
    public void addAccountOpensTheSignIn() throws Exception {
        accounts activity = twoAccounts();
        activity.findViewById(R.id.btn_accounts_add).performClick();
        // The flag is left set for splash to read, and splash is the next screen started.
        assertTrue(javaClass.goToSplash);
        assertEquals(splash.class.getName(), nextStarted(activity));
    }
}
