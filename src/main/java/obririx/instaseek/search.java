/*
 * Runs a live user search screen. Every edit to the search box sends a GET to the Instagram top
 * search endpoint, with the saved session id as a cookie. The JSON "users" list in the reply
 * becomes one card row per account in a scrolling container. The text watcher starts each search,
 * volleySearchUser builds and queues the request, and the response callback rebuilds the rows.
 * Tapping a row copies that account's username and id into static fields of javaClass and then
 * opens the profile screen.
 */
package obririx.instaseek;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class search extends AppCompatActivity {

    /**
     * Holds the result cards; each successful response clears it and refills it.
     */
    LinearLayout lyt_search_container;
    EditText etxt_search;
    ScrollView scrl_search;
    /**
     * Base search address; the URL-encoded query text is appended to it unchanged for every
     * request.
     */
    String searchUser_URL_1 = "https://www.instagram.com/web/search/topsearch/?query=";
    /**
     * Created on the first search, reused by later ones, and stopped in onDestroy.
     */
    RequestQueue queue;

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and stays on this screen; only a second press leaves
        // it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        scrl_search = findViewById(R.id.scrl_search);
        etxt_search = findViewById(R.id.etxt_search);

        lyt_search_container = findViewById(R.id.lyt_search_container);

        // Runs before the javaClass values below are read for the hint and, later, for the session
        // cookie.
        functions.loadSavedFields(this);

        // The title starts as a single HTML entity, with no query text yet.
        setTitle(Html.fromHtml("&#128270;"));
        etxt_search.setHint(Html.fromHtml(functions.language("txt_search_edittext", javaClass.selectedLanguage)));

        etxt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is HTML-encoded so characters like < or & show literally instead
                // of being parsed as markup by Html.fromHtml.
                setTitle(Html.fromHtml("&#128270; " + TextUtils.htmlEncode(etxt_search.getText().toString())));
                // Runs on every change, including deletions down to an empty box, so each
                // keystroke sends a new request with whatever text is present.
                volleySearchUser(javaClass.cookieSaved_sessionid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's worker threads end with the screen
        if (queue != null) queue.stop();
    }

    /**
     * Sends the search GET with the given session id as its only cookie, on the screen's one
     * queue. Rows are built on the main thread in the response callback. An earlier search still
     * pending is cancelled, so only the latest query's answer is shown.
     */
    public void volleySearchUser(final String sessionid) {

        // The queue is created lazily here, so a search can run even though onCreate never builds
        // it.
        if (queue == null) queue = Volley.newRequestQueue(search.this);
        // This only matches earlier requests because each one is tagged with this activity at the
        // end of the method.
        queue.cancelAll(search.this);
        // Uri.encode escapes spaces and symbols in the query, so text like "a b" is sent as
        // "a%20b".
        StringRequest stringRequest = new StringRequest (Request.Method.GET, searchUser_URL_1 + Uri.encode(etxt_search.getText().toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // This throws if the reply has no "users" array. That happens before
                            // the container is cleared, so a bad reply leaves the previous rows on
                            // screen.
                            JSONArray usersArray = jsonResponse.getJSONArray("users");

                            lyt_search_container.removeAllViews();

                            DisplayMetrics dis = getResources().getDisplayMetrics();
                            float dpi = dis.density;
                            // Density-scaled pixel sizes are truncated by the int cast. At density
                            // 2.75, dp1 = 2, dp5 = 13 (from 13.75) and dp40 = 110.
                            int dp1 = (int)(1*dpi);
                            int dp5 = (int)(5*dpi);
                            int dp40 = (int)(40*dpi);

                            CardView[] cvs_container = new CardView[usersArray.length() + 1];
                            LinearLayout[] lyts_info = new LinearLayout[usersArray.length() + 1];
                            ImageView[] imgs_profilepic = new ImageView[usersArray.length() + 1];
                            TextView[] txts_username = new TextView[usersArray.length() + 1];

                            for (int q=0; q<usersArray.length(); q++) {
                                final JSONObject userObject = usersArray.getJSONObject(q);

                                // Each field re-reads the nested "user" object as a string and
                                // parses it again. A missing key throws, which stops the loop and
                                // keeps any rows already added.
                                final String accountPK = new JSONObject(userObject.getString("user")).getString("pk");
                                final String accountUsername = new JSONObject(userObject.getString("user")).getString("username");
                                final String accountFullname = new JSONObject(userObject.getString("user")).getString("full_name");
                                final boolean accountPrivate = new JSONObject(userObject.getString("user")).getBoolean("is_private");
                                final String accountProfilePicUrl = new JSONObject(userObject.getString("user")).getString("profile_pic_url");
                                final boolean accountVerified = new JSONObject(userObject.getString("user")).getBoolean("is_verified");

                                cvs_container[q] = new CardView(getApplicationContext());
                                ViewGroup.LayoutParams cvs_container_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                cvs_container[q].setLayoutParams(cvs_container_lp);
                                // The card, row layout, image and text of one result all get the
                                // same id q.
                                cvs_container[q].setId(q);
                                LinearLayout.LayoutParams cvs_custom_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                cvs_custom_lp.setMargins(dp1, dp1, dp1, 0);
                                // Backgrounds alternate by index: q = 0 gets "#fbad50", q = 1 gets
                                // "#fccc63", q = 2 gets the first color again.
                                cvs_container[q].setCardBackgroundColor((Color.parseColor(q%2==0 ? "#fbad50" : "#fccc63")));

                                lyts_info[q] = new LinearLayout(getApplicationContext());
                                ViewGroup.LayoutParams lyt_info_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lyts_info[q].setLayoutParams(lyt_info_lp);
                                lyts_info[q].setId(q);
                                lyts_info[q].setOrientation(LinearLayout.HORIZONTAL);
                                lyts_info[q].setGravity(Gravity.CENTER);
                                // Each listener captures its own row's final username and pk, so a
                                // tap opens the account shown in that row.
                                lyts_info[q].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        javaClass.goToProfile_username = accountUsername;
                                        javaClass.goToProfile_ID = accountPK;
                                        // This flag is set on every tap from this screen, together
                                        // with the two values before it.
                                        javaClass.goProfileFrom_following = true;
                                        startActivity(new Intent(search.this, profile.class));
                                    }
                                });

                                imgs_profilepic[q] = new ImageView(getApplicationContext());
                                ViewGroup.LayoutParams img_profilepic_lp = new ViewGroup.LayoutParams(dp40, dp40);
                                imgs_profilepic[q].setLayoutParams(img_profilepic_lp);
                                imgs_profilepic[q].setId(q);
                                imgs_profilepic[q].setScaleType (ImageView.ScaleType.FIT_CENTER);
                                // Both callbacks are empty, so a picture that fails to load leaves
                                // a blank 40dp square.
                                Picasso.with(getApplicationContext()).load(accountProfilePicUrl).into(imgs_profilepic[q], new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                                String userVerified = "";
                                if (accountVerified) {
                                    // The verified and private markers are appended after the bold
                                    // username in the order verified, then private.
                                    userVerified += " &#10004;&#65039;";
                                }

                                String userPrivate = "";
                                if (accountPrivate) {
                                    userPrivate += " &#128373;&#65039;";
                                }

                                txts_username[q] = new TextView(getApplicationContext());
                                ViewGroup.LayoutParams txt_username_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                txts_username[q].setLayoutParams(txt_username_lp);
                                txts_username[q].setId(q);
                                LinearLayout.LayoutParams txt_custom_username_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                txt_custom_username_lp.setMargins(dp5, dp5, dp5, dp5);
                                txts_username[q].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                txts_username[q].setTextColor(Color.parseColor("#222831"));
                                // Username and full name are HTML-encoded. The only markup that
                                // takes effect is the bold tag and the line break that puts the
                                // full name on a second line.
                                txts_username[q].setText(Html.fromHtml("@<b>" + TextUtils.htmlEncode(accountUsername) + "</b>" + userVerified + userPrivate + "<br/>" + TextUtils.htmlEncode(accountFullname)));

                                lyts_info[q].addView(imgs_profilepic[q]);
                                // The margin params passed here replace the params set on the text
                                // view above.
                                lyts_info[q].addView(txts_username[q], txt_custom_username_lp);

                                cvs_container[q].addView(lyts_info[q]);

                                // cvs_custom_lp replaces the card's earlier params, giving 1dp
                                // side and top margins and no bottom margin between cards.
                                lyt_search_container.addView(cvs_container[q], cvs_custom_lp);

                            }
                        } catch (Exception err) {

                        }
                    }
                }, new Response.ErrorListener() {
            // Network or HTTP failures do nothing, so the last shown results stay in place.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // This map replaces the request's headers, so the session id is sent as the only
                // cookie; an empty id still sends "sessionid=".
                params.put("cookie", "sessionid=" + sessionid);
                return params;
            }
        };

        // The tag lets cancelAll in the next call drop this request if it is still pending.
        stringRequest.setTag(search.this);
        queue.add(stringRequest);
    }
}
