/*
 * Tests the sign-in screen, splash. On a first start it stays open with Spanish texts. Signing in
 * through its WebView saves the cookies and account info to preferences and opens the feed, and a
 * restart with that session goes straight to main. A refused sign-in saves nothing,
 * javaClass.goToSplash shows sign-in despite a session and is then cleared, and the chosen
 * language changes the texts at once and survives a restart.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashTest extends AppTestBase {

    @Test
    public void firstStartShowsSignInInSpanish() {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Inicie sesi\u00f3n con su cuenta", text(activity.findViewById(R.id.btn_splash_account)));
        assertTrue(text(activity.findViewById(R.id.txt_splash_privacy_policy)).contains("Pol\u00edtica de privacidad"));
        assertTrue(text(activity.findViewById(R.id.btn_splash_language)).endsWith("Espa\u00f1ol"));
    }

    @Test
    public void signInSavesTheAccountAndOpensTheFeed() throws Exception {
        splash activity = signIn("ana.viajera");
        // The activity finishes once the sign-in is done, so the test waits for that before
        // reading what was saved.
        waitFor(activity::isFinishing);
        assertEquals(main.class.getName(), nextStarted(activity));
        assertEquals("ana.viajera", prefs().getString("cookieSaved_username", ""));
        assertEquals("Ana Torres", javaClass.cookieSaved_fullname);
        assertEquals("101", prefs().getString("cookieSaved_ds_user_id", ""));
        // The saved cookie set holds the WebView's cookie string for the site with a semicolon
        // added, so the last value is followed by a semicolon like the others.
        assertEquals(CookieManager.getInstance().getCookie("https://www.instagram.com/") + ";", prefs().getStringSet("cookieSavedData", null).iterator().next());
        // The saved info is a JSON object whose user.pk is the account ID.
        assertEquals("101", new JSONObject(prefs().getStringSet("cookieSavedInfo", null).iterator().next()).getJSONObject("user").getString("pk"));

        // A restart with the saved session goes straight to the feed
        newProcess();
        splash restarted = Robolectric.buildActivity(splash.class).setup().get();
        // With a saved session the restarted splash finishes at once and starts main.
        assertTrue(restarted.isFinishing());
        assertEquals(main.class.getName(), nextStarted(restarted));
    }

    @Test
    public void aRefusedSignInSavesNothing() throws Exception {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        activity.findViewById(R.id.btn_splash_account).performClick();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.lyt_splash_webview)).getChildAt(0);
        // The account button loads the site's login page in a WebView added to lyt_splash_webview.
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(postLogin("nobody.here").isEmpty());
        // onPageFinished is called by hand so the screen checks the login after the page load;
        // with the empty answer it must stay open and save no cookies.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        settle();
        assertFalse(activity.isFinishing());
        assertNull(prefs().getStringSet("cookieSavedData", null));
    }

    @Test
    public void addAccountShowsSignInDespiteTheSession() throws Exception {
        signedIn("ana.viajera");
        javaClass.goToSplash = true;
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_splash_account).getVisibility());
        // The flag is cleared once read, so it affects only this one start.
        assertFalse(javaClass.goToSplash);
    }

    @Test
    public void theLanguageChoiceChangesTheTextsAndIsKept() throws Exception {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        activity.findViewById(R.id.btn_splash_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the language dialog is English.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Login with your account", text(activity.findViewById(R.id.btn_splash_account)));
        assertTrue(text(activity.findViewById(R.id.btn_splash_language)).endsWith("English"));

        newProcess();
        splash restarted = Robolectric.buildActivity(splash.class).setup().get();
        // The restarted screen still shows English, so the choice was saved and not only held in
        // memory.
        assertEquals("By using the application you accept the privacy policy", text(restarted.findViewById(R.id.txt_splash_accept_privacypolicy)));
    }
}
