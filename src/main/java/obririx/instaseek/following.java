/*
 * Lists the accounts that the active session follows. onCreate restores saved fields, sets the
 * localized title and calls volleyFollowing, which sends one GET with the session cookie and turns
 * its answer into one card per followed account on the main thread. A tap on a card writes that
 * account's username and id, plus the goProfileFrom_following flag, into javaClass's static fields
 * and then starts profile. The request queue is created on first use and stopped in onDestroy.
 */
package obririx.instaseek;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accounts that the signed-in user follows, a row each as search shows them. A tap opens the
 * account's profile.
 */
public class following extends AppCompatActivity {

    /**
     * The user id is joined between this prefix and following_URL_2. Both halves are already
     * URL-encoded, and the id is concatenated between them with no further encoding.
     */
    String following_URL_1 = "https://www.instagram.com/graphql/query/?query_hash=daa3f7f1497037070cd3a10d89179acd&variables=%7B%22id%22%3A%22";
    String following_URL_2 = "%22%2C%22first%22%3A50%7D";
    ScrollView scrl_following;
    LinearLayout lyt_following_container;
    /**
     * Created by the first volleyFollowing call and reused after that, so repeated loads share one
     * set of worker threads. It stays null until then, which is why onDestroy checks it.
     */
    RequestQueue queue;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is closed does it leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) { drawer.closeDrawer(GravityCompat.START); }
        else { super.onBackPressed(); finish(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's worker threads end with the screen
        if (queue != null) queue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
        scrl_following = findViewById(R.id.scrl_following);
        lyt_following_container = findViewById(R.id.lyt_following_container);

        // Runs before the title and the request, since both read javaClass fields.
        functions.loadSavedFields(this);

        setTitle(Html.fromHtml(functions.language("txt_following_title", javaClass.selectedLanguage)));
        // sID is used only in the cookie header. The account whose follows are listed comes from
        // javaClass.cookieSaved_ds_user_id, read inside volleyFollowing.
        volleyFollowing(javaClass.cookieSaved_sessionid);
    }

    public void volleyFollowing(String sID) {
        if (queue == null) queue = Volley.newRequestQueue(this);
        // The URL holds the saved user id, not sID. Volley delivers the response on the main
        // thread, so the listener can add views directly.
        StringRequest volleyRequest = new StringRequest(Request.Method.GET, following_URL_1 + javaClass.cookieSaved_ds_user_id + following_URL_2, response -> {
            try {
                // A missing key anywhere along data.user.edge_follow.edges throws into the catch
                // before anything is cleared, so the rows already shown stay as they were.
                JSONArray edges = new JSONObject(response).getJSONObject("data").getJSONObject("user").getJSONObject("edge_follow").getJSONArray("edges");
                // The container is cleared only once the path has parsed, so a reload replaces the
                // list instead of appending to it.
                lyt_following_container.removeAllViews();
                // dp sizes are converted to pixels and truncated. At density 2.75, 1dp becomes
                // 2px, 5dp becomes 13px and 40dp becomes 110px.
                float dpi = getResources().getDisplayMetrics().density; int dp1 = (int) (1 * dpi); int dp5 = (int) (5 * dpi); int dp40 = (int) (40 * dpi);
                for (int q = 0; q < edges.length(); q++) {
                    JSONObject node = edges.getJSONObject(q).getJSONObject("node");
                    String accountPK = node.getString("id");
                    String accountUsername = node.getString("username");
                    String accountFullname = node.getString("full_name");
                    // Each getString throws if its key is missing. That abandons this row and
                    // every row after it, while rows added earlier in this loop stay.
                    String accountProfilePicUrl = node.getString("profile_pic_url");

                    CardView cv_container = new CardView(getApplicationContext());
                    LinearLayout.LayoutParams cv_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cv_lp.setMargins(dp1, dp1, dp1, 0);
                    // Rows alternate by index: even rows (0, 2, 4…) take the first color and odd
                    // rows take the second.
                    cv_container.setCardBackgroundColor(Color.parseColor(q % 2 == 0 ? "#fbad50" : "#fccc63"));

                    LinearLayout lyt_info = new LinearLayout(getApplicationContext());
                    lyt_info.setOrientation(LinearLayout.HORIZONTAL);
                    lyt_info.setGravity(Gravity.CENTER);
                    // accountUsername and accountPK are captured fresh on each iteration, so each
                    // row opens its own account. The static fields are set before startActivity,
                    // so they already hold this row's account when profile starts.
                    lyt_info.setOnClickListener(v -> {
                        javaClass.goToProfile_username = accountUsername;
                        javaClass.goToProfile_ID = accountPK;
                        javaClass.goProfileFrom_following = true;
                        startActivity(new Intent(following.this, profile.class));
                    });

                    ImageView img_profilepic = new ImageView(getApplicationContext());
                    img_profilepic.setLayoutParams(new ViewGroup.LayoutParams(dp40, dp40));
                    img_profilepic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Picasso loads the picture asynchronously, so the row appears before its
                    // image does.
                    Picasso.with(getApplicationContext()).load(accountProfilePicUrl).into(img_profilepic);

                    TextView txt_username = new TextView(getApplicationContext());
                    LinearLayout.LayoutParams txt_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    txt_lp.setMargins(dp5, dp5, dp5, dp5);
                    txt_username.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    txt_username.setTextColor(Color.parseColor("#222831"));
                    // Username and full name pass through htmlEncode, so a '<' or '&' in them is
                    // shown as text instead of being parsed by Html.fromHtml. The entities add one
                    // marker for verified accounts and another for private ones, and getBoolean
                    // throws if either flag is absent.
                    txt_username.setText(Html.fromHtml("@<b>" + TextUtils.htmlEncode(accountUsername) + "</b>" + (node.getBoolean("is_verified") ? " &#10004;&#65039;" : "") + (node.getBoolean("is_private") ? " &#128373;&#65039;" : "") + "<br/>" + TextUtils.htmlEncode(accountFullname)));

                    lyt_info.addView(img_profilepic);
                    lyt_info.addView(txt_username, txt_lp);
                    cv_container.addView(lyt_info);
                    lyt_following_container.addView(cv_container, cv_lp);
                }
            } catch (Exception e) {
                // Las respuestas inválidas se ignoran
            }
        }, error -> {
        })
        { @Override public Map<String, String> getHeaders() { Map<String, String> params = new HashMap<>(); params.put("cookie", "sessionid=" + sID); return params; } };
        // Queuing the request is what sends it; the cards are built later in the listener.
        queue.add(volleyRequest);
    }
}
