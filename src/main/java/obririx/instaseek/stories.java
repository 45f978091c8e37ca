/*
 * Shows one reel of stories as a three-column grid of thumbnails with age labels, inside a screen
 * that also has a navigation drawer and a banner ad. onCreate builds the drawer and the ad, picks
 * a GraphQL query from the shared javaClass fields and hands it to volleyReelsMedia; the
 * swipe-to-refresh listener calls the same method again with refreshing set. volleyReelsMedia
 * sends the request with the saved session cookie on a queue created on first use, and on the
 * response lays out rows of up to three tiles. Tapping a tile stores its media URL in javaClass
 * and opens viewMedias, so static fields carry state from one screen to the next.
 */
package obririx.instaseek;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class stories extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    SwipeRefreshLayout srl_stories; ScrollView scrl_stories;
    LinearLayout lyt_stories_ad, lyt_stories_container;
    ImageView img_navHeader_picProfile;
    TextView txt_navHeader_fullname, txt_navHeader_username;
    NavigationView navigationView;
    /**
     * Stays null until the first request, is then reused by every refresh, and is stopped in
     * onDestroy.
     */
    RequestQueue queue;
    // The reel this screen shows. The shared fields are set again from these when it comes back
    // to the front, since a profile or reel opened from here changes them.
    String stories_title, stories_ID, profile_ID;
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the screen only goes away when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) { drawer.closeDrawer(GravityCompat.START); }
        else { super.onBackPressed(); finish(); }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);
        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle); toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        img_navHeader_picProfile = navigationView.getHeaderView(0).findViewById(R.id.img_navHeader_picProfile);
        txt_navHeader_fullname = navigationView.getHeaderView(0).findViewById(R.id.txt_navHeader_fullname);
        txt_navHeader_username = navigationView.getHeaderView(0).findViewById(R.id.txt_navHeader_username);

        scrl_stories = findViewById(R.id.scrl_stories);
        lyt_stories_container = findViewById(R.id.lyt_stories_container);
        lyt_stories_ad = findViewById(R.id.lyt_stories_ad);
        srl_stories = findViewById(R.id.srl_stories);
        // Copied before anything else runs so that onResume can put this reel's values back into
        // the shared fields.
        stories_title = javaClass.goToStories_title; stories_ID = javaClass.goToStories_ID; profile_ID = javaClass.goToProfile_ID;

        // Recupera variables en caso que se hayan borrado
        functions.loadSavedFields(this);

        // Carga anuncios
        MobileAds.initialize(this, new OnInitializationCompleteListener() { @Override public void onInitializationComplete(InitializationStatus initializationStatus) { } });
        // The banner is built in code and added to lyt_stories_ad, and its size has to be set
        // before loadAd is called.
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.ad_id_stories_banner));
        lyt_stories_ad.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // The adaptive banner size takes a width in dp, so pixel width is divided by density: 1080
        // px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);
        mAdView.setAdSize(AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth));
        mAdView.loadAd(adRequest);

        // Carga idiomas
        setTitle(Html.fromHtml(javaClass.goToStories_title));
        // Menu titles come from the language table for the selected language, passed through
        // Html.fromHtml so they can carry markup.
        navigationView.getMenu().findItem(R.id.nav_feed).setTitle(Html.fromHtml(functions.language("menu_feed", javaClass.selectedLanguage)));
        navigationView.getMenu().findItem(R.id.nav_following).setTitle(Html.fromHtml(functions.language("menu_following", javaClass.selectedLanguage)));
        navigationView.setNavigationItemSelectedListener(this);

        // Carga picProfile lateral
        Picasso.with(getApplicationContext()).load(javaClass.cookieSaved_picProfile).into(img_navHeader_picProfile, new Callback() { @Override public void onSuccess() { } @Override public void onError() { } });
        // Tapping the header picture opens the signed-in user's own profile by pointing the shared
        // profile fields at the saved cookie values.
        img_navHeader_picProfile.setOnClickListener(v -> {
            javaClass.goToProfile_username = javaClass.cookieSaved_username;
            javaClass.goToProfile_ID = javaClass.cookieSaved_ds_user_id;
            javaClass.goProfileFrom_main = true;
            startActivity(new Intent(stories.this, profile.class));
            drawer.closeDrawer(GravityCompat.START);
        });
        // The header shows the saved full name in bold and the username after an @ sign.
        txt_navHeader_fullname.setText(Html.fromHtml("<b>" + javaClass.cookieSaved_fullname + "</b>"));
        txt_navHeader_username.setText(Html.fromHtml("@" + javaClass.cookieSaved_username));

        // Recarga las stories al deslizar
        srl_stories.setOnRefreshListener(() -> {
            // Same choice of query as the first load below, read from the shared fields at refresh
            // time; refreshing is true so that the old grid is removed before the new one is
            // drawn.
            String refresh_URL = "";
            if(javaClass.goToStories_ID.equals("0")) refresh_URL = "https://www.instagram.com/graphql/query/?query_hash=0a85e6ea60a4c99edc58ab2f3d17cfdf&variables=%7B%22reel_ids%22%3A%5B%22" + javaClass.goToProfile_ID + "%22%5D%2C%22precomposed_overlay%22%3Afalse%7D";
            else refresh_URL = "https://www.instagram.com/graphql/query/?query_hash=ba71ba2fcb5655e7e2f37b05aec0ff98&variables=%7B%22highlight_reel_ids%22%3A%5B%22" + javaClass.goToStories_ID + "%22%5D%2C%22precomposed_overlay%22%3Atrue%7D";
            volleyReelsMedia(javaClass.cookieSaved_sessionid, true, refresh_URL);
        });
        String URL = "";
        // A stories ID of "0" selects the profile's current reel, queried by goToProfile_ID; any
        // other value selects a highlight reel, queried by its own ID.
        if(javaClass.goToStories_ID.equals("0")) URL = "https://www.instagram.com/graphql/query/?query_hash=0a85e6ea60a4c99edc58ab2f3d17cfdf&variables=%7B%22reel_ids%22%3A%5B%22" + javaClass.goToProfile_ID + "%22%5D%2C%22precomposed_overlay%22%3Afalse%7D";
        else URL = "https://www.instagram.com/graphql/query/?query_hash=ba71ba2fcb5655e7e2f37b05aec0ff98&variables=%7B%22highlight_reel_ids%22%3A%5B%22" + javaClass.goToStories_ID + "%22%5D%2C%22precomposed_overlay%22%3Atrue%7D";
        volleyReelsMedia(javaClass.cookieSaved_sessionid, false, URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        javaClass.goToStories_title = stories_title; javaClass.goToStories_ID = stories_ID; javaClass.goToProfile_ID = profile_ID;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's worker threads end with the screen
        if (queue != null) queue.stop();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Feed starts main, and finishAffinity closes this task's screens beneath it; following
        // opens on top of this one. The drawer closes in either case, and returning true marks the
        // item as handled.
        if (itemId == R.id.nav_feed) { startActivity(new Intent(stories.this, main.class)); finishAffinity(); }
        else if (itemId == R.id.nav_following) { startActivity(new Intent(stories.this, following.class)); }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Fetches the reel at URL with sID as the session cookie and fills lyt_stories_container;
     * refreshing decides whether the existing grid is removed first. The spinner is switched on
     * here and switched off in both the response handler and the error handler.
     */
    public void volleyReelsMedia(String sID, boolean refreshing, String URL){
        srl_stories.setRefreshing(true);
        // Created on the first call and reused afterwards, so each refresh does not build a new
        // queue.
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest volleyRequest = new StringRequest(Request.Method.GET, URL, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = new JSONObject(json.getString("data"));
                JSONArray reels_media = data.getJSONArray("reels_media");
                // The grid is cleared only after the JSON has parsed this far, so a refresh
                // response that fails to parse leaves the old grid in place.
                if (refreshing) lyt_stories_container.removeAllViews();
                // A tile is a third of the screen width minus 6 dp, with 3 dp margins on each
                // side, so a tile plus its margins fills a third: at 1080 px and density 3, tiles
                // are 342 px with 9 px margins, and 342 + 18 = 360.
                float scale = getResources().getDisplayMetrics().density; int widthSize = getResources().getDisplayMetrics().widthPixels; int marginLayout = (int) (3 * scale); int marginsBorders = (int) (6 * scale);
                // An empty reels_media list leaves nothing to show, so a message is shown and the
                // screen closes.
                if(reels_media.length() == 0){ Toast.makeText(getApplicationContext(), functions.language("txt_stories_noStories", javaClass.selectedLanguage), Toast.LENGTH_LONG).show(); finish(); }
                else{
                    // Only the first reel in the response is used.
                    JSONObject reels_mediaKeys = reels_media.getJSONObject(0);
                    JSONArray items = reels_mediaKeys.getJSONArray("items");
                    // The title gets the item count appended, e.g. a title followed by " (7)" for
                    // seven items.
                    setTitle(Html.fromHtml(javaClass.goToStories_title + " (" +  items.length() + ")"));
                    LinearLayout[] lineal = new LinearLayout[35]; ConstraintLayout[] cLayout = new ConstraintLayout[items.length() + 1]; ImageView[] imgV = new ImageView[items.length() + 1]; TextView[] txt = new TextView[items.length() + 1];
                    // Each pass builds one row from items i to i + 2; seven items give rows at i =
                    // 0, 3 and 6, and the last row holds a single tile.
                    for(int i = 0; i < items.length(); i+=3) {
                        lineal[i / 3] = new LinearLayout(getApplicationContext());
                        lineal[i / 3].setLayoutParams(new ViewGroup.LayoutParams(widthSize, ViewGroup.LayoutParams.WRAP_CONTENT));
                        lineal[i / 3].setOrientation(LinearLayout.HORIZONTAL);
                        lineal[i / 3].setGravity(Gravity.CENTER_VERTICAL);
                        for (int j = i; j < Math.min(items.length(), i + 3); j++) {
                            JSONObject itemsKeys = items.getJSONObject(j);
                            boolean is_video = itemsKeys.getBoolean("is_video");
                            String display_url = itemsKeys.getString("display_url");
                            JSONArray display_resourcesArray = itemsKeys.getJSONArray("display_resources");
                            // The width of the first display resource drives the thumbnail resize
                            // below.
                            JSONObject display_resourcesKeys = display_resourcesArray.getJSONObject(0);
                            int config_width = display_resourcesKeys.getInt("config_width");
                            String video_url = "";
                            if(is_video){
                                JSONArray video_resourcesArray = itemsKeys.getJSONArray("video_resources");
                                JSONObject video_resourcesKeys = video_resourcesArray.getJSONObject(0);
                                video_url = video_resourcesKeys.getString("src");
                            }
                            String audience = itemsKeys.getString("audience");
                            int taken_at_timestamp = itemsKeys.getInt("taken_at_timestamp");
                            long unixTime = System.currentTimeMillis() / 1000L;
                            // Age is split into whole minutes, hours and days, with hours cut down
                            // to the part below a day: 200000 seconds gives 3333 minutes, 55
                            // hours, 2 days and 7 leftover hours, so the label is in days.
                            double diffMin = Math.floor((unixTime - taken_at_timestamp) / 60.0);
                            double diffHrs = Math.floor(diffMin / 60); double diffDay = Math.floor(diffHrs / 24); diffHrs = diffHrs - (diffDay * 24);
                            String agoText =  "";
                            // Under a day the label shows hours, and under an hour it shows
                            // minutes. ESPANOL puts the "ago" word first, and every other language
                            // puts it last. For example, 5400 seconds gives 90 minutes, 1 hour and
                            // 0 days, so the label says 1 hour.
                            if(diffDay == 0){ if(diffHrs == 0){ if(javaClass.selectedLanguage.equals("ESPANOL")){agoText = functions.language("txt_ago", javaClass.selectedLanguage) + " " + String.format("%.0f", Math.floor(diffMin % 60)) + " " + functions.language("txt_minutes", javaClass.selectedLanguage); }
                                else{agoText = String.format("%.0f", Math.floor(diffMin % 60)) + " " + functions.language("txt_minutes", javaClass.selectedLanguage) + " " + functions.language("txt_ago", javaClass.selectedLanguage); }
                            } else{ if(javaClass.selectedLanguage.equals("ESPANOL")){ agoText = functions.language("txt_ago", javaClass.selectedLanguage) + " " + String.format("%.0f", diffHrs) + " " + functions.language("txt_hours", javaClass.selectedLanguage); }
                            else{agoText = String.format("%.0f", diffHrs) + " " + functions.language("txt_hours", javaClass.selectedLanguage) + " " + functions.language("txt_ago", javaClass.selectedLanguage); } }
                            } else {if(javaClass.selectedLanguage.equals("ESPANOL")){ agoText = functions.language("txt_ago", javaClass.selectedLanguage) + " " + String.format("%.0f", diffDay) + " " + functions.language("txt_days", javaClass.selectedLanguage); }
                            else{agoText = String.format("%.0f", diffDay) + " " + functions.language("txt_days", javaClass.selectedLanguage) + " " + functions.language("txt_ago", javaClass.selectedLanguage); } }
                            cLayout[j] = new ConstraintLayout(getApplicationContext());
                            cLayout[j].setLayoutParams(new ViewGroup.LayoutParams(widthSize / 3 - marginsBorders, widthSize / 3 - marginsBorders));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthSize / 3 - marginsBorders, widthSize / 3 - marginsBorders);
                            params.setMargins(marginLayout, marginLayout, marginLayout, marginLayout);
                            // A copy of video_url is needed because video_url is reassigned above,
                            // so the lambda cannot capture it.
                            String video_src = video_url;
                            // A tap stores the video source for videos and the still image
                            // otherwise, then opens the viewer.
                            cLayout[j].setOnClickListener(e -> {
                                javaClass.goToViewMedia_typeContent = "stories";
                                if(is_video) javaClass.goToViewMedia_URL = video_src;
                                else javaClass.goToViewMedia_URL = display_url;
                                startActivity(new Intent(stories.this, viewMedias.class));
                            });

                            ConstraintSet cSet = new ConstraintSet();

                            imgV[j] = new ImageView(getApplicationContext());
                            imgV[j].setLayoutParams(new ViewGroup.LayoutParams(widthSize / 3 - marginsBorders, widthSize / 3 - marginsBorders));
                            // The ConstraintSet below refers to the image and the label by the IDs
                            // set here.
                            imgV[j].setId(j);
                            imgV[j].setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imgV[j].setAdjustViewBounds(true);
                            // Picasso scales the image to a quarter of its reported width, and a
                            // height of 0 keeps the aspect ratio; center crop then fills the
                            // square tile.
                            Picasso.with(getApplicationContext()).load(display_url).resize(config_width / 4, 0).into(imgV[j], new StoriesImageCallback(stories.this));

                            txt[j] = new TextView(getApplicationContext());
                            txt[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            txt[j].setId(j + 3);
                            txt[j].setPadding(marginLayout, marginLayout, marginLayout, marginLayout);
                            txt[j].setGravity(Gravity.START);
                            // Items whose audience is MediaAudience.BESTIES get dark text on a
                            // green band; all other items get light text on a dark band.
                            txt[j].setTextColor(Color.parseColor(!audience.equals("MediaAudience.BESTIES") ?  "#EEEEEE" : "#222831"));
                            txt[j].setBackgroundColor(Color.parseColor(!audience.equals("MediaAudience.BESTIES") ?  "#222831" :  "#5AC524"));
                            txt[j].setText(Html.fromHtml(agoText));

                            cLayout[j].addView(imgV[j]);
                            cLayout[j].addView(txt[j]);
                            // The clone has to come after both views are added so that the set
                            // knows them. The image is pinned to all four sides, and the label to
                            // left, right and bottom, so the label lies over the image's lower
                            // edge.
                            cSet.clone(cLayout[j]);
                            cSet.connect(imgV[j].getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                            cSet.connect(imgV[j].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                            cSet.connect(imgV[j].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                            cSet.connect(imgV[j].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                            cSet.connect(txt[j].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                            cSet.connect(txt[j].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                            cSet.connect(txt[j].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                            cSet.applyTo(cLayout[j]);

                            // The tile goes into the row with the margin params, which give it the
                            // 3 dp spacing on every side.
                            lineal[i / 3].addView(cLayout[j], params);
                        }
                        // The row is appended to the container only after all of its tiles are in
                        // place.
                        lyt_stories_container.addView(lineal[i / 3]);
                    }
                }
            } catch (Exception e) {
                // Las respuestas inválidas se ignoran
            }
            // Reached after a successful layout and also after an ignored parse error, so the
            // spinner always stops once a response arrives.
            srl_stories.setRefreshing(false);
        }, error -> {
            srl_stories.setRefreshing(false);
        })
        { @Override public Map<String, String> getHeaders() { Map<String, String> params = new HashMap<>(); params.put("cookie", "sessionid=" + sID); return params; } };
        queue.add(volleyRequest);
    }
}
