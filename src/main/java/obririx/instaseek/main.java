/*
 * Shows the signed-in user's feed and links to the other screens. onCreate restores saved fields,
 * localizes the title and drawer items, fills the drawer header from the saved account, and calls
 * volleyFeed; pulling down calls it again with refreshing set. volleyFeed builds one card per post
 * from the answer. Taps pass data on through javaClass static fields set just before
 * startActivity: the header picture opens the user's own profile, and a card opens viewMedias. The
 * request queue is created on first use and stopped in onDestroy.
 */
package obririx.instaseek;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed: the posts of the accounts that the signed-in user follows, newest first, as cards. A tap
 * opens the post's picture or video in viewMedias.
 */
public class main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The query's variables are empty, so which feed comes back depends only on the sessionid
     * cookie sent in getHeaders.
     */
    String feed_URL = "https://www.instagram.com/graphql/query/?query_hash=a7362637c1c3f43275948485865c0004&variables=%7B%7D";
    /**
     * Its spinner is switched on by each volleyFeed call and switched off by both the success and
     * the error listener.
     */
    SwipeRefreshLayout srl_main;
    ScrollView scrl_main;
    LinearLayout lyt_main_container;
    ImageView img_navHeader_picProfile;
    TextView txt_navHeader_fullname, txt_navHeader_username;
    NavigationView navigationView;
    /**
     * Created by the first volleyFeed call and reused by every refresh; onDestroy checks it for
     * null.
     */
    RequestQueue queue;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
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
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as a listener lets the toolbar icon follow drawer drags.
        // syncState matches the icon to the drawer's current state.
        drawer.addDrawerListener(toggle); toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is a separately inflated view, so its children are found through
        // getHeaderView(0) and not through the activity's findViewById.
        img_navHeader_picProfile = navigationView.getHeaderView(0).findViewById(R.id.img_navHeader_picProfile);
        txt_navHeader_fullname = navigationView.getHeaderView(0).findViewById(R.id.txt_navHeader_fullname);
        txt_navHeader_username = navigationView.getHeaderView(0).findViewById(R.id.txt_navHeader_username);
        srl_main = findViewById(R.id.srl_main);
        scrl_main = findViewById(R.id.scrl_main);
        lyt_main_container = findViewById(R.id.lyt_main_container);

        // Must run before any javaClass field below is read.
        functions.loadSavedFields(this);

        // Carga idiomas
        setTitle(Html.fromHtml(functions.language("txt_main_title", javaClass.selectedLanguage) + " " + javaClass.cookieSaved_fullname));
        navigationView.getMenu().findItem(R.id.nav_feed).setTitle(Html.fromHtml(functions.language("menu_feed", javaClass.selectedLanguage)));
        navigationView.getMenu().findItem(R.id.nav_following).setTitle(Html.fromHtml(functions.language("menu_following", javaClass.selectedLanguage)));
        navigationView.getMenu().findItem(R.id.nav_accounts).setTitle(Html.fromHtml(functions.language("menu_accounts", javaClass.selectedLanguage)));

        // Carga picProfile lateral
        Picasso.with(getApplicationContext()).load(javaClass.cookieSaved_picProfile).into(img_navHeader_picProfile);
        // Opens the user's own profile using the saved account's username and id, and sets
        // goProfileFrom_main alongside. The drawer is closed so it is shut on return.
        img_navHeader_picProfile.setOnClickListener(v -> {
            javaClass.goToProfile_username = javaClass.cookieSaved_username;
            javaClass.goToProfile_ID = javaClass.cookieSaved_ds_user_id;
            javaClass.goProfileFrom_main = true;
            startActivity(new Intent(main.this, profile.class));
            drawer.closeDrawer(GravityCompat.START);
        });
        txt_navHeader_fullname.setText(Html.fromHtml("<b>" + javaClass.cookieSaved_fullname + "</b>"));
        txt_navHeader_username.setText(Html.fromHtml("@" + javaClass.cookieSaved_username));

        // Recarga el feed al deslizar
        srl_main.setOnRefreshListener(() -> volleyFeed(javaClass.cookieSaved_sessionid, true));
        // The first load appends to a container that is still empty. A pull passes true instead,
        // so the old cards are removed before the new ones are added.
        volleyFeed(javaClass.cookieSaved_sessionid, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        // Returning true makes the inflated search action show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(main.this, search.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The feed is this screen, so only the drawer closes
        if (itemId == R.id.nav_following) { startActivity(new Intent(main.this, following.class)); }
        else if (itemId == R.id.nav_accounts) { startActivity(new Intent(main.this, accounts.class)); }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including the feed item, which starts nothing.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Loads the feed. With refreshing set it replaces the cards; a failed or unreadable answer
     * leaves them as they were.
     */
    public void volleyFeed(String sID, boolean refreshing) {
        // Set on every call, including the first load, so the spinner also shows while the initial
        // feed arrives.
        srl_main.setRefreshing(true);
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest volleyRequest = new StringRequest(Request.Method.GET, feed_URL, response -> {
            try {
                // A missing key along data.user.edge_web_feed_timeline.edges throws before
                // removeAllViews, so even a refresh keeps the old cards.
                JSONArray edges = new JSONObject(response).getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONArray("edges");
                if (refreshing) lyt_main_container.removeAllViews();
                // Images take the full screen width minus both margins. On a 1080px-wide screen at
                // density 3, margin is 15 and each image box is 1050 by 1050 pixels.
                float scale = getResources().getDisplayMetrics().density; int widthSize = getResources().getDisplayMetrics().widthPixels; int margin = (int) (5 * scale);
                for (int i = 0; i < edges.length(); i++) {
                    JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                    String owner = node.getJSONObject("owner").getString("username");
                    String display_url = node.getString("display_url");
                    boolean is_video = node.getBoolean("is_video");
                    // video_url is read only for videos, and pictures get an empty string. The
                    // click handler never uses that string, because it picks display_url for
                    // pictures.
                    String video_url = is_video ? node.getString("video_url") : "";
                    // A video counts its views, a picture its likes
                    String counter = is_video
                            ? NumberFormat.getInstance().format(node.getInt("video_view_count")) + " " + functions.language("txt_main_views", javaClass.selectedLanguage)
                            : NumberFormat.getInstance().format(node.getJSONObject("edge_media_preview_like").getInt("count")) + " " + functions.language("txt_main_likes", javaClass.selectedLanguage);
                    // The counter above groups digits by the device locale, so under an English
                    // locale 12345 shows as "12,345". Each getInt or getLong throws if its key is
                    // missing, which ends the loop and keeps the cards already added.
                    String agoText = functions.timeAgo(node.getLong("taken_at_timestamp"), javaClass.selectedLanguage);

                    CardView card = new CardView(getApplicationContext());
                    card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cardParams.setMargins(margin, margin, margin, margin);
                    LinearLayout lyt = new LinearLayout(getApplicationContext());
                    lyt.setOrientation(LinearLayout.VERTICAL);
                    // is_video, video_url and display_url are fixed per post, so each card opens
                    // its own media. The origin "main" and the URL are both set before viewMedias
                    // starts.
                    lyt.setOnClickListener(v -> {
                        javaClass.goToViewMedia_typeContent = "main";
                        javaClass.goToViewMedia_URL = is_video ? video_url : display_url;
                        startActivity(new Intent(main.this, viewMedias.class));
                    });

                    TextView txt_owner = new TextView(getApplicationContext());
                    txt_owner.setPadding(margin, margin, margin, margin);
                    txt_owner.setGravity(Gravity.START);
                    txt_owner.setTextColor(Color.parseColor("#222831"));
                    // htmlEncode keeps markup characters in a username from being parsed by
                    // Html.fromHtml.
                    txt_owner.setText(Html.fromHtml("@<b>" + TextUtils.htmlEncode(owner) + "</b>"));

                    ImageView img = new ImageView(getApplicationContext());
                    // The box is a square of the full width minus margins. With
                    // setAdjustViewBounds, the ImageView may shrink to the picture's aspect ratio
                    // inside it.
                    img.setLayoutParams(new ViewGroup.LayoutParams(widthSize - 2 * margin, widthSize - 2 * margin));
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setAdjustViewBounds(true);
                    Picasso.with(getApplicationContext()).load(display_url).into(img);

                    TextView txt_info = new TextView(getApplicationContext());
                    txt_info.setPadding(margin, margin, margin, margin);
                    txt_info.setGravity(Gravity.START);
                    txt_info.setTextColor(Color.parseColor("#222831"));
                    // The bold counter and the age text are separated by a middle dot.
                    txt_info.setText(Html.fromHtml("<b>" + counter + "</b> \u00b7 " + agoText));

                    lyt.addView(txt_owner);
                    lyt.addView(img);
                    lyt.addView(txt_info);
                    card.addView(lyt);
                    lyt_main_container.addView(card, cardParams);
                }
            } catch (Exception e) {
                // Las respuestas inválidas se ignoran
            }
            // Runs after the try whether or not parsing succeeded, so an answer of any kind ends
            // the spinner.
            srl_main.setRefreshing(false);
        }, error -> {
            // A network or HTTP error only stops the spinner; the cards stay as they were.
            srl_main.setRefreshing(false);
        })
        { @Override public Map<String, String> getHeaders() { Map<String, String> params = new HashMap<>(); params.put("cookie", "sessionid=" + sID); return params; } };
        // Queuing sends the request; the cards appear later in the listener.
        queue.add(volleyRequest);
    }
}
