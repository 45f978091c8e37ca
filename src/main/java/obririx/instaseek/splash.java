/*
 * Decides at start whether a saved session can go straight to the feed, and otherwise hosts
 * sign-in. Sign-in loads the service's login page in a WebView. After each finished page the
 * cookie jar is checked, and the first time a sessionid shows up, volleyUserInfo takes the ids out
 * of the cookie string and fetches the user's info. It then writes the account into both
 * javaClass's static fields and the InstaSeek2 preferences before opening main. The signingIn flag
 * stops later page loads from starting a second fetch, and only a failed fetch clears it.
 */
package obririx.instaseek;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Start screen. With a saved session it opens the feed at once; otherwise it shows the privacy
 * policy, the sign-in through the service's web login and the language choice.
 */
public class splash extends AppCompatActivity {

    String login_URL = "https://www.instagram.com/accounts/login/";
    String cookies_URL = "https://www.instagram.com/";
    /**
     * The user id from the cookie is joined between this and userInfo_URL_2.
     */
    String userInfo_URL_1 = "https://www.instagram.com/api/v1/users/";
    String userInfo_URL_2 = "/info/";

    TextView txt_splash_privacy_policy, txt_splash_accept_privacypolicy, txt_splash_problem_webview;
    Button btn_splash_account, btn_splash_language;
    FrameLayout lyt_splash_webview;
    /**
     * Set when a fetch starts and cleared only on its failure paths; a success leaves the screen,
     * so it is never reset there.
     */
    boolean signingIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the session check, which reads the restored fields.
        functions.loadSavedFields(this);

        // "Agregar cuenta" pide el inicio de sesión aunque haya una sesión guardada
        boolean goToSplash = javaClass.goToSplash;
        // The flag is read once and cleared at once, so the next start of splash goes back to the
        // normal check.
        javaClass.goToSplash = false;
        // Removing the last account leaves its session behind, so a saved account must remain too
        if (!javaClass.cookieSaved_sessionid.equals(" ") && !javaClass.cookieSavedData.isEmpty() && !goToSplash) {
            // A single space in the session field means nothing is saved. The return skips
            // setContentView, so none of the views below are bound on this path.
            startActivity(new Intent(splash.this, main.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        txt_splash_privacy_policy = findViewById(R.id.txt_splash_privacy_policy);
        txt_splash_accept_privacypolicy = findViewById(R.id.txt_splash_accept_privacypolicy);
        txt_splash_problem_webview = findViewById(R.id.txt_splash_problem_webview);
        btn_splash_account = findViewById(R.id.btn_splash_account);
        btn_splash_language = findViewById(R.id.btn_splash_language);
        lyt_splash_webview = findViewById(R.id.lyt_splash_webview);
        // loadTexts needs the views found just above.
        loadTexts();

        // Cambio de idioma: se guarda y los textos cambian en el momento
        btn_splash_language.setOnClickListener(v -> {
            CharSequence[] options = new CharSequence[] {"Espa\u00f1ol", "English"};
            AlertDialog.Builder builder = new AlertDialog.Builder(splash.this);
            builder.setTitle(Html.fromHtml(functions.language("dialog_change_language", javaClass.selectedLanguage)));
            builder.setItems(options, (dialog, which) -> {
                // The index picks the stored code: 0 gives ESPANOL and 1 gives INGLES.
                javaClass.selectedLanguage = which == 0 ? "ESPANOL" : "INGLES";
                // apply writes in the background, but the static field already holds the new
                // value, so loadTexts right after shows it.
                getSharedPreferences("InstaSeek2", Context.MODE_PRIVATE).edit().putString("selectedLanguage", javaClass.selectedLanguage).apply();
                loadTexts();
            });
            builder.show();
        });

        // Inicio de sesión en la web del servicio; la cuenta se guarda cuando aparece la cookie sessionid
        btn_splash_account.setOnClickListener(v -> {
            try {
                // A new WebView is made on each tap; removeAllViews below drops any earlier one
                // from the frame.
                WebView webView = new WebView(splash.this);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Checked after every finished page, so the session is caught on whichever
                        // page the login lands on.
                        String cookies = CookieManager.getInstance().getCookie(cookies_URL);
                        if (!signingIn && cookies != null && cookies.contains("sessionid=")) {
                            // Set before the fetch starts, so a page that finishes while it runs
                            // does not start another.
                            signingIn = true;
                            // pattern_matcher needs every value to end with ';'
                            volleyUserInfo(cookies + ";");
                        }
                    }
                });
                lyt_splash_webview.removeAllViews();
                lyt_splash_webview.addView(webView);
                lyt_splash_webview.setVisibility(View.VISIBLE);
                // The page is loaded after the client is attached, so its first finish reaches
                // onPageFinished.
                webView.loadUrl(login_URL);
            } catch (Exception e) {
                // If building the WebView throws, only the notice is shown and the frame stays as
                // it was.
                txt_splash_problem_webview.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadTexts() {
        txt_splash_privacy_policy.setText(Html.fromHtml(functions.language("txt_splash_privacy_policy", javaClass.selectedLanguage)));
        txt_splash_accept_privacypolicy.setText(Html.fromHtml(functions.language("txt_splash_accept_privacypolicy", javaClass.selectedLanguage)));
        txt_splash_problem_webview.setText(Html.fromHtml(functions.language("txt_splash_problem_webview", javaClass.selectedLanguage)));
        btn_splash_account.setText(Html.fromHtml(functions.language("btn_splash_account", javaClass.selectedLanguage)));
        // Any value other than INGLES, including an unset one, shows the Spanish name on the
        // button.
        btn_splash_language.setText(Html.fromHtml(functions.language("btn_splash_language", javaClass.selectedLanguage) + " " + (javaClass.selectedLanguage.equals("INGLES") ? "English" : "Espa\u00f1ol")));
    }

    /**
     * Fetches the signed-in user's info, saves the account next to the others and makes it the
     * active one, as accounts.switchAccount does, then opens the feed.
     */
    public void volleyUserInfo(String cookie) {
        // Each call gets the cookie string, a name prefix and a non-greedy pattern that stops at
        // the first ';'. For "csrftoken=a; sessionid=XYZ" plus the appended ";", the pattern
        // sessionid=.*?; matches "sessionid=XYZ;".
        String sessionid = functions.pattern_matcher(cookie, "sessionid=", "sessionid=.*?;");
        String ds_user_id = functions.pattern_matcher(cookie, "ds_user_id=", "ds_user_id=.*?;");
        String csrftoken = functions.pattern_matcher(cookie, "csrftoken=", "csrftoken=.*?;");
        // A new queue is made for each sign-in attempt.
        RequestQueue queue = Volley.newRequestQueue(splash.this);
        // The info URL uses the ds_user_id taken from the cookie, while only sessionid is sent in
        // the header.
        StringRequest request = new StringRequest(Request.Method.GET, userInfo_URL_1 + ds_user_id + userInfo_URL_2, response -> {
            try {
                // If the answer has no user object this throws, the catch runs, and the next
                // finished page may try again.
                JSONObject user = new JSONObject(response).getJSONObject("user");
                SharedPreferences.Editor editor = getSharedPreferences("InstaSeek2", Context.MODE_PRIVATE).edit();
                // The sets got from preferences must not be changed in place, so they are copied
                javaClass.cookieSavedData = new HashSet<>(javaClass.cookieSavedData);
                // The whole cookie string is the set entry, so signing the same account in again
                // with a new session adds a second entry instead of replacing the first.
                javaClass.cookieSavedData.add(cookie);
                javaClass.cookieSavedInfo = new HashSet<>(javaClass.cookieSavedInfo);
                // The raw info answer is kept in its own set, alongside the cookie.
                javaClass.cookieSavedInfo.add(response);
                javaClass.cookieSaved_sessionid = sessionid;
                javaClass.cookieSaved_ds_user_id = ds_user_id;
                javaClass.cookieSaved_csrftoken = csrftoken;
                javaClass.cookieSaved_username = user.getString("username");
                javaClass.cookieSaved_fullname = user.getString("full_name");
                javaClass.cookieSaved_picProfile = user.getString("profile_pic_url");
                editor.putStringSet("cookieSavedData", javaClass.cookieSavedData);
                editor.putStringSet("cookieSavedInfo", javaClass.cookieSavedInfo);
                editor.putString("cookieSaved_sessionid", javaClass.cookieSaved_sessionid);
                editor.putString("cookieSaved_ds_user_id", javaClass.cookieSaved_ds_user_id);
                editor.putString("cookieSaved_csrftoken", javaClass.cookieSaved_csrftoken);
                editor.putString("cookieSaved_username", javaClass.cookieSaved_username);
                editor.putString("cookieSaved_fullname", javaClass.cookieSaved_fullname);
                editor.putString("cookieSaved_picProfile", javaClass.cookieSaved_picProfile);
                // Every key goes through one editor and one apply, so the account sets and the
                // active account's fields are written together.
                editor.apply();
                startActivity(new Intent(splash.this, main.class));
                // finishAffinity closes splash and the screens beneath it in the task, so back
                // from the feed does not return to sign-in.
                finishAffinity();
            } catch (Exception e) {
                // Clearing the flag lets the next finished page try again.
                signingIn = false;
            }
        }, error -> signingIn = false) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Only the sessionid, without the other cookies, is sent.
                headers.put("cookie", "sessionid=" + sessionid);
                return headers;
            }
        };
        queue.add(request);
    }
}
