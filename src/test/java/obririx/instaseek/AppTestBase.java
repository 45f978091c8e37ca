package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

/**
 * Starts the service stand-in, clears the app's static state as a new process has it, and drives
 * the app: Volley answers on the main looper, so the looper is idled until a screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void newProcess() throws Exception {
        ServiceStandIn.start();
        javaClass.selectedLanguage = " ";
        javaClass.loadForReviews = 0;
        javaClass.loadForReviews_asked = false;
        javaClass.cookieSavedData = new HashSet<>();
        javaClass.cookieSaved_sessionid = " ";
        javaClass.cookieSaved_ds_user_id = " ";
        javaClass.cookieSaved_csrftoken = " ";
        javaClass.cookieSavedInfo = new HashSet<>();
        javaClass.cookieSaved_username = " ";
        javaClass.cookieSaved_fullname = " ";
        javaClass.cookieSaved_picProfile = " ";
        javaClass.goToSplash = false;
        javaClass.goProfileFrom_main = false;
        javaClass.goProfileFrom_following = false;
        javaClass.goToProfile_username = " ";
        javaClass.goToProfile_ID = " ";
        javaClass.goToStories_title = " ";
        javaClass.goToStories_ID = " ";
        javaClass.goToViewMedia_typeContent = " ";
        javaClass.goToViewMedia_shortCode = " ";
        javaClass.goToViewMedia_URL = " ";
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets requests that were sent come back and be shown, where nothing can be waited for. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A finger pulls the view's content down from its top by 300 pixels. */
    static void pull(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 160, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 310, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 310, 0));
    }

    /** The row of the drawer's menu that shows the title. */
    static View drawerRow(Activity activity, String title) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.nav_view)).getChildAt(1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i)).equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Posts the username to the stand-in's web login form and returns the cookies it sets. */
    static List<String> postLogin(String username) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://www.instagram.com/accounts/login/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + username).getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        List<String> cookies = new ArrayList<>();
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                cookies.add(connection.getHeaderField(i));
            }
        }
        return cookies;
    }

    /**
     * Signs in through splash's login button, playing the browser: the login form is posted, the
     * cookies it answers go into CookieManager, and the app's WebViewClient hears the page finish.
     */
    static splash signIn(String username) throws Exception {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        activity.findViewById(R.id.btn_splash_account).performClick();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.lyt_splash_webview)).getChildAt(0);
        for (String cookie : postLogin(username)) {
            CookieManager.getInstance().setCookie("https://www.instagram.com/", cookie);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return activity;
    }

    static void signedIn(String username) throws Exception {
        splash activity = signIn(username);
        waitFor(activity::isFinishing);
        assertEquals(main.class.getName(), nextStarted(activity));
    }

    /** The class name of the activity that the activity started last, or null. */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Every text shown under the view, one after another. */
    static String allText(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Volley's network threads alive now: four for each request queue that is not stopped. */
    static int volleyThreads() {
        int threads = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive()) {
                threads++;
            }
        }
        return threads;
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("InstaSeek2", 0);
    }
}
