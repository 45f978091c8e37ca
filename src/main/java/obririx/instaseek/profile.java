/*
 * Shows one account's profile: the header with picture, name, bio and counts, a grid of posts
 * loaded a page at a time, and a row of highlight covers. Each part comes from its own Volley GET
 * on one shared queue, and every request sends the saved session id as a cookie. onCreate wires
 * the drawer, the ad banner, pull-to-refresh and the scroll listener, then sends all three
 * requests. Each request turns the shared refresh indicator on and its callbacks turn it off.
 * Which account is shown is read from static fields on javaClass at send time; onResume restores
 * them from this screen's own copies.
 */
package obririx.instaseek;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A drawer activity that handles its own menu items. Its fields hold URL pieces, the views that
 * are filled in, and the post paging state kept between requests.
 */
public class profile extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * The username goes between these two pieces. For "abc" the request is URL_1 + "abc" + URL_2.
     */
    String infoProfile_URL_1="https://www.instagram.com/";
    String infoProfile_URL_2="/?__a=1";
    TextView txt_profile_fullname,txt_profile_description, txt_profile_posts, txt_profile_followers, txt_profile_following;
    ImageView img_profile;
    ImageView img_navHeader_picProfile;
    ScrollView scrl_profile;
    TextView txt_navHeader_fullname, txt_navHeader_username;

    LinearLayout lyt_profile_container_posts;
    /**
     * Set from has_next_page on each post page, and cleared on pull-to-refresh.
     */
    boolean EdgeOwnerToTimelineMedia_nextPage=false;
    /**
     * The cursor of the next post page, placed between URL_2 and URL_3. When it is empty the first
     * page is requested. Each successful post response replaces it, and refresh sets it back to
     * empty.
     */
    String EdgeOwnerToTimelineMedia_endCursor="";
    /**
     * The user id goes between piece 1 and piece 2, and the cursor goes between piece 2 and piece
     * 3. Together they build the percent-encoded variables parameter of one post-page query.
     */
    String EdgeOwnerToTimelineMedia_URL_1="https://www.instagram.com/graphql/query/?query_hash=bfa387b2992c3a52dcbe447467b4b771&variables=%7B%22id%22%3A%22";
    String EdgeOwnerToTimelineMedia_URL_2="%22%2C%22first%22%3A24%2C%22after%22%3A%22";
    String EdgeOwnerToTimelineMedia_URL_3="%22%7D";
    boolean EdgeOwnerToTimelineMedia_firstStart=true;

    LinearLayout lyt_profile_container_highlights;
    /**
     * The user id goes between these two pieces. Highlights are fetched in a single request with
     * no cursor.
     */
    String highlights_URL_1="https://www.instagram.com/graphql/query/?query_hash=d4d88dc1500312af6f937f7b804c68c3&variables=%7B%22user_id%22%3A%22";
    String highlights_URL_2="%22%2C%22include_chaining%22%3Afalse%2C%22include_reel%22%3Afalse%2C%22include_suggested_users%22%3Afalse%2C%22include_logged_out_extras%22%3Afalse%2C%22include_highlight_reels%22%3Atrue%2C%22include_live_status%22%3Atrue%7D";

    /**
     * Holds the adaptive banner that onCreate builds and adds in code.
     */
    LinearLayout lyt_profile_ad;

    NavigationView navigationView;
    /**
     * Set only inside askForReview. It must be a field because the nested completion listener
     * launches the flow through it.
     */
    ReviewManager reviewManager;

    SwipeRefreshLayout srl_profile;
    /**
     * Created once in onCreate and stopped in onDestroy. All three fetch methods add to it.
     */
    RequestQueue requestQueue_data;
    /**
     * Set while a post page is on its way. The refresh indicator is shared with the header and
     * highlights, so it cannot tell this alone.
     */
    boolean EdgeOwnerToTimelineMedia_loading=false;
    /**
     * The profile this screen shows. The shared fields are set again from these when it comes
     * back to the front, since a profile opened from here changes them.
     */
    String profile_username, profile_ID;

    /**
     * Asks the Play review API for a review flow, and only if that request succeeds launches it
     * over this activity. When the launched flow completes, the counter is reset to 0 and the
     * asked flag is set, both in memory and in storage, so onCreate skips the prompt from then on.
     * If requestReviewFlow fails, nothing is stored, and the next opening with the counter above
     * 50 tries again.
     */
    private void askForReview(){
        // This is the same preferences file that onCreate reads the counter and flag from.
        SharedPreferences sp = getSharedPreferences("InstaSeek2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        reviewManager = ReviewManagerFactory.create(profile.this);

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(profile.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // These writes run only in the completion listener, so the flag is persisted
                    // just after a flow was actually launched.
                    javaClass.loadForReviews=0;
                    javaClass.loadForReviews_asked=true;
                    editor.putInt("loadForReviews", javaClass.loadForReviews);
                    editor.putBoolean("loadForReviews_asked", javaClass.loadForReviews_asked);
                    editor.apply();
                });
            }
        });
    }

    /**
     * The first back press closes an open drawer. Only when the drawer is closed does back leave
     * the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Builds the screen in a set order. Views are bound first. The profile target is copied and
     * saved fields are loaded before anything reads them. Then come the ad, the drawer header, the
     * listeners, and finally the three requests and the review counter step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // All three header views belong to the navigation view's first header, not to the activity
        // layout.
        img_navHeader_picProfile = navigationView.getHeaderView(0).findViewById(R.id.img_navHeader_picProfile);
        txt_navHeader_fullname = navigationView.getHeaderView(0).findViewById(R.id.txt_navHeader_fullname);
        txt_navHeader_username = navigationView.getHeaderView(0).findViewById(R.id.txt_navHeader_username);

        txt_profile_fullname = findViewById(R.id.txt_profile_fullname);
        txt_profile_description=findViewById(R.id.txt_profile_description);
        txt_profile_posts=findViewById(R.id.txt_profile_posts);
        txt_profile_followers =findViewById(R.id.txt_profile_followers);
        txt_profile_following=findViewById(R.id.txt_profile_following);
        img_profile=findViewById(R.id.img_profile);
        scrl_profile=findViewById(R.id.scrl_profile);
        lyt_profile_container_posts=findViewById(R.id.lyt_profile_container_posts);
        lyt_profile_container_highlights=findViewById(R.id.lyt_profile_container_highlights);
        lyt_profile_ad=findViewById(R.id.lyt_profile_ad);
        srl_profile=findViewById(R.id.srl_profile);
        // Copied before any request runs. onResume writes these back, because a profile opened
        // from this screen overwrites the shared fields.
        profile_username=javaClass.goToProfile_username;
        profile_ID=javaClass.goToProfile_ID;
        // One queue serves every request of this screen
        requestQueue_data=Volley.newRequestQueue(profile.this);
        SharedPreferences sp = getSharedPreferences("InstaSeek2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Called before any of the cookieSaved_ values below, such as the header texts and the
        // session id sent by the requests, are read.
        functions.loadSavedFields(this);
        // The review counter and flag are always read again from storage.
        javaClass.loadForReviews=sp.getInt("loadForReviews", 0);
        javaClass.loadForReviews_asked=sp.getBoolean("loadForReviews_asked", false);

        // The completion listener is empty, and the banner is requested right after without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_id_profile_banner));
        lyt_profile_ad.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The adaptive banner takes its width in dp, which is pixels divided by density. For
        // example, 1080 px at density 3.0 gives 360.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int)(widthPixels / density);
        AdSize adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        // At this point goToProfile_username still equals profile_username, so the title names
        // this screen's account.
        setTitle(Html.fromHtml("@"+javaClass.goToProfile_username));

        // Menu titles come from the language table for the selected language. They are passed
        // through Html.fromHtml, so markup in the table is rendered.
        navigationView.getMenu().findItem(R.id.nav_feed).setTitle(Html.fromHtml(functions.language("menu_feed", javaClass.selectedLanguage)));
        navigationView.getMenu().findItem(R.id.nav_following).setTitle(Html.fromHtml(functions.language("menu_following", javaClass.selectedLanguage)));
        navigationView.setNavigationItemSelectedListener(this);

        // The header picture is the signed-in account's own picture. Both Picasso callbacks do
        // nothing.
        Picasso.with(getApplicationContext()).load(javaClass.cookieSaved_picProfile).into(img_navHeader_picProfile, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
        // Tapping the header picture opens the signed-in account as a new profile screen on top of
        // this one. goProfileFrom_main makes the feed menu item in that new screen just finish it.
        img_navHeader_picProfile.setOnClickListener(v->{
            javaClass.goToProfile_username = javaClass.cookieSaved_username;
            javaClass.goToProfile_ID = javaClass.cookieSaved_ds_user_id;
            javaClass.goProfileFrom_main = true;
            startActivity(new Intent(this, profile.class));
            drawer.closeDrawer(GravityCompat.START);
        });
        txt_navHeader_fullname.setText(Html.fromHtml("<b>"+javaClass.cookieSaved_fullname+"</b>"));
        txt_navHeader_username.setText(Html.fromHtml("@"+javaClass.cookieSaved_username));

        // A refresh resets the cursor so the post request starts over at page one. The true flag
        // makes each response clear its container before adding, so old rows are replaced rather
        // than duplicated.
        srl_profile.setOnRefreshListener(() -> {
            EdgeOwnerToTimelineMedia_endCursor="";
            EdgeOwnerToTimelineMedia_nextPage=false;
            EdgeOwnerToTimelineMedia_firstStart=true;
            volleyInfoProfile(javaClass.cookieSaved_sessionid, true);
            volleyEdgeOwnerToTimelineMedia(javaClass.cookieSaved_sessionid, true);
            volleyHighlights(javaClass.cookieSaved_sessionid, true);
        });
        // Endless scroll: once the bottom of the scroll content is in view, the next page is
        // requested. The check skips this while the indicator is on, which each request sets when
        // it is sent, and while a page load is still pending.
        scrl_profile.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(){
                // The bottom is reached when the child's bottom edge is at or above the visible
                // bottom. For example, child bottom 3000 with height 1800 and scrollY 1200 gives
                // 3000 <= 3000, so a page is loaded.
                View view=scrl_profile.getChildAt(0);
                if(view.getBottom()<=scrl_profile.getHeight()+scrl_profile.getScrollY()){
                    if(!srl_profile.isRefreshing() && !EdgeOwnerToTimelineMedia_loading){
                        EdgeOwnerToTimelineMedia_firstStart=true;
                        // Passing false appends the new rows under the existing grid. The cursor
                        // left by the previous page picks the next one.
                        volleyEdgeOwnerToTimelineMedia(javaClass.cookieSaved_sessionid, false);
                    }
                }
            }
        });

        // The three requests go out together, and their responses can arrive in any order. Each
        // success or error turns the shared indicator off, so it goes off when the first of them
        // answers.
        volleyInfoProfile(javaClass.cookieSaved_sessionid, false);
        volleyEdgeOwnerToTimelineMedia(javaClass.cookieSaved_sessionid, false);
        volleyHighlights(javaClass.cookieSaved_sessionid, false);

        // Counts openings of this screen until a review has been asked for. From 0 to 49 the
        // counter only increases. At 50 an info dialog is shown and the counter moves to 51. From
        // 51 on, every opening calls askForReview without increasing the counter, until its
        // listener resets it.
        if(!javaClass.loadForReviews_asked){
            if(javaClass.loadForReviews>50){
                askForReview();
            } else if(javaClass.loadForReviews==50){
                AlertDialog.Builder builder=new AlertDialog.Builder(profile.this);
                builder.setTitle(Html.fromHtml(functions.language("dialog_inApp_title", javaClass.selectedLanguage)));
                builder.setMessage(Html.fromHtml(functions.language("dialog_inApp", javaClass.selectedLanguage)));
                builder.setNeutralButton(Html.fromHtml(functions.language("dialog_close", javaClass.selectedLanguage)), (dialog, which) -> {
                });
                builder.show();
                // Incremented past 50 here, so the dialog appears once and the next opening takes
                // the askForReview branch.
                javaClass.loadForReviews++;
                editor.putInt("loadForReviews", javaClass.loadForReviews);
                editor.apply();
            } else{
                javaClass.loadForReviews++;
                editor.putInt("loadForReviews", javaClass.loadForReviews);
                editor.apply();
            }
        }

    }

    /**
     * Restores the target that other screens may have changed while this one was hidden. Refresh,
     * scroll loads and the stories title all read the shared fields at the moment they run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        javaClass.goToProfile_username=profile_username;
        javaClass.goToProfile_ID=profile_ID;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's worker threads end with the screen
        requestQueue_data.stop();
    }

    /**
     * The feed item finishes this screen when it came from the feed. Otherwise it starts the feed
     * and finishAffinity closes the screens below. The following item finishes when it came from
     * that list, else starts it on top. Both origin flags are cleared after any item is chosen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_feed) {
            if(javaClass.goProfileFrom_main){
                finish();
            } else{
                startActivity(new Intent(this, main.class));
                finishAffinity();
            }
        } else if (id == R.id.nav_following) {
            if(javaClass.goProfileFrom_following){
                finish();
            } else{
                startActivity(new Intent(this, following.class));
            }
        }
        javaClass.goProfileFrom_main=false;
        javaClass.goProfileFrom_following=false;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads one page of the account's posts and lays it out as rows of three square tiles, each
     * with the post age written over its bottom. The URL takes the id from
     * javaClass.goToProfile_ID and the cursor left by the previous page. The loading flag stays
     * true until a success or error callback clears it, which holds back the scroll listener.
     */
    public void volleyEdgeOwnerToTimelineMedia(String sID, boolean refreshing){
        srl_profile.setRefreshing(true);
        EdgeOwnerToTimelineMedia_loading=true;
        StringRequest stringRequest_data = new StringRequest(Request.Method.GET, EdgeOwnerToTimelineMedia_URL_1+javaClass.goToProfile_ID+EdgeOwnerToTimelineMedia_URL_2+EdgeOwnerToTimelineMedia_endCursor+EdgeOwnerToTimelineMedia_URL_3, response -> {
            try {
                // The cursor is saved before any view is built. The next scroll load therefore
                // asks for the page after this one, even if building this page's views fails
                // partway. Each step re-parses the path data, then user, then
                // edge_owner_to_timeline_media.
                EdgeOwnerToTimelineMedia_endCursor = new JSONObject(new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("data")).getString("user")).getString("edge_owner_to_timeline_media")).getString("page_info")).getString("end_cursor");
                EdgeOwnerToTimelineMedia_nextPage = new JSONObject(new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("data")).getString("user")).getString("edge_owner_to_timeline_media")).getString("page_info")).getBoolean("has_next_page");
                JSONArray EdgeOwnerToTimelineMedia_jsonarray_edges = new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("data")).getString("user")).getString("edge_owner_to_timeline_media")).getJSONArray("edges");
                // The grid is cleared here, after the page fields have parsed, so a response that
                // fails to parse at this point leaves the old grid on screen.
                if(refreshing){
                    lyt_profile_container_posts.removeAllViews();
                }
                float density = getResources().getDisplayMetrics().density;
                int widthPixels=getResources().getDisplayMetrics().widthPixels;
                // Each tile is a third of the screen width minus 6 dp, with 3 dp margin on every
                // side. At 1080 px and density 3 that gives a margin of 9 and a tile of 360 - 18 =
                // 342, and 3 × (342 + 18) = 1080 fills the row.
                int margin=(int)(3*density);
                int padding=(int)(6*density);
                // Indexed by i/3, so these ten rows cover up to 30 edges of one page.
                LinearLayout[] lyt_row = new LinearLayout[10];

                // Indexed by edge position j. The extra slot is never filled.
                ConstraintLayout[] lyt=new ConstraintLayout[EdgeOwnerToTimelineMedia_jsonarray_edges.length()+1];
                ConstraintSet constraintSet= new ConstraintSet();
                ImageView[] img=new ImageView[EdgeOwnerToTimelineMedia_jsonarray_edges.length()+1];
                TextView[] txt=new TextView[EdgeOwnerToTimelineMedia_jsonarray_edges.length()+1];

                // Each outer step builds one row from up to three edges. With 8 edges the rows
                // start at 0, 3 and 6, and the last row holds only edges 6 and 7.
                for(int i=0; i<EdgeOwnerToTimelineMedia_jsonarray_edges.length(); i=i+3){
                    //-----Create different rows
                    lyt_row[i/3] = new LinearLayout(getApplicationContext());
                    ViewGroup.LayoutParams lyt_layoutParams=new ViewGroup.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lyt_row[i/3].setLayoutParams(lyt_layoutParams);
                    lyt_row[i/3].setOrientation(LinearLayout.HORIZONTAL);
                    lyt_row[i/3].setGravity(Gravity.CENTER_VERTICAL);

                    for(int j=i; j<Math.min(EdgeOwnerToTimelineMedia_jsonarray_edges.length(), i+3); j++){
                        String timeText="";
                        JSONObject EdgeOwnerToTimelineMedia_jsonarray_edges_jsonobject = EdgeOwnerToTimelineMedia_jsonarray_edges.getJSONObject(j);
                        String EdgeOwnerToTimelineMedia_node_thumbnail_src=new JSONObject(EdgeOwnerToTimelineMedia_jsonarray_edges_jsonobject.getString("node")).getString("thumbnail_src");
                        int EdgeOwnerToTimelineMedia_node_taken_at_timestamp=new JSONObject(EdgeOwnerToTimelineMedia_jsonarray_edges_jsonobject.getString("node")).getInt("taken_at_timestamp");
                        String EdgeOwnerToTimelineMedia_node_shortcode=new JSONObject(EdgeOwnerToTimelineMedia_jsonarray_edges_jsonobject.getString("node")).getString("shortcode");

                        // The age in whole seconds is now in epoch seconds minus
                        // taken_at_timestamp. It is split into days and the hours left after whole
                        // days. For example, 90,000 s gives 1500 min, 25 h and 1 day, so hours
                        // becomes 1, and since days is not 0 the text reads 1 day.
                        double timeDifference=System.currentTimeMillis()/1000-EdgeOwnerToTimelineMedia_node_taken_at_timestamp;
                        double totalMinutes=Math.floor(timeDifference/60);
                        double totalHours=Math.floor(totalMinutes/60);
                        double totalDays=Math.floor(totalHours/24);
                        totalHours=totalHours-(24*totalDays);
                        // Picks one unit: days if at least one, else hours if at least one, else
                        // minutes. With days and hours both 0, totalMinutes is already under 60,
                        // so % 60 leaves it unchanged.
                        if(totalDays==0){
                            if(totalHours==0){
                                // For ESPANOL the txt_ago word comes before the number. For every
                                // other language it comes after the unit.
                                if(javaClass.selectedLanguage.equals("ESPANOL")){
                                    double positiveMinutes=Math.floor(totalMinutes%60);
                                    timeText=functions.language("txt_ago", javaClass.selectedLanguage)+" "+String.format("%.0f", positiveMinutes)+" "+functions.language("txt_minutes", javaClass.selectedLanguage);
                                } else{
                                    double positiveMinutes=Math.floor(totalMinutes%60);
                                    timeText=String.format("%.0f", positiveMinutes)+" "+functions.language("txt_minutes", javaClass.selectedLanguage)+" "+functions.language("txt_ago", javaClass.selectedLanguage);
                                }
                            } else{
                                if(javaClass.selectedLanguage.equals("ESPANOL")){
                                    timeText=functions.language("txt_ago", javaClass.selectedLanguage)+" "+String.format("%.0f", totalHours)+" "+functions.language("txt_hours", javaClass.selectedLanguage);
                                } else{
                                    timeText=String.format("%.0f", totalHours)+" "+functions.language("txt_hours", javaClass.selectedLanguage)+" "+functions.language("txt_ago", javaClass.selectedLanguage);
                                }
                            }
                        } else{
                            if(javaClass.selectedLanguage.equals("ESPANOL")){
                                timeText=functions.language("txt_ago", javaClass.selectedLanguage)+" "+String.format("%.0f", totalDays)+" "+functions.language("txt_days", javaClass.selectedLanguage);
                            } else{
                                timeText=String.format("%.0f", totalDays)+" "+functions.language("txt_days", javaClass.selectedLanguage)+" "+functions.language("txt_ago", javaClass.selectedLanguage);
                            }
                        }

                        lyt[j]=new ConstraintLayout(getApplicationContext());
                        // Square tile size. The same size is set again on the image so it fills
                        // the tile.
                        ViewGroup.LayoutParams constraintlayoutParams=new ViewGroup.LayoutParams(widthPixels/3-padding, widthPixels/3-padding);
                        lyt[j].setLayoutParams(constraintlayoutParams);
                        LinearLayout.LayoutParams constraintlayoutParams_for_row=new LinearLayout.LayoutParams(widthPixels/3-padding, widthPixels/3-padding);
                        constraintlayoutParams_for_row.setMargins(margin, margin, margin, margin);
                        // The lambda captures this edge's shortcode, so each tile opens its own
                        // post in viewMedias.
                        lyt[j].setOnClickListener(v->{
                            javaClass.goToViewMedia_typeContent="post";
                            javaClass.goToViewMedia_shortCode=EdgeOwnerToTimelineMedia_node_shortcode;
                            startActivity(new Intent(this, viewMedias.class));
                        });

                        //-----Create different Imageview
                        img[j]=new ImageView(getApplicationContext());
                        ViewGroup.LayoutParams img_layoutParams=new ViewGroup.LayoutParams(widthPixels/3-padding, widthPixels/3-padding);
                        img[j].setLayoutParams(img_layoutParams);
                        // ConstraintSet works by view ids. The image gets j and the text j+3,
                        // which never clash inside one tile. Ids may repeat across tiles because
                        // each tile is its own ConstraintLayout.
                        img[j].setId(j);

                        img[j].setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img[j].setAdjustViewBounds(true);
                        Picasso.with(getApplicationContext()).load(EdgeOwnerToTimelineMedia_node_thumbnail_src).into(img[j], new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });

                        //-----Create different Textview
                        txt[j]=new TextView(getApplicationContext());
                        ViewGroup.LayoutParams txt_layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        txt[j].setLayoutParams(txt_layoutParams);
                        txt[j].setId(j+3);

                        txt[j].setPadding(margin, margin, margin, margin);
                        txt[j].setGravity(Gravity.START);
                        txt[j].setTextColor(Color.parseColor("#EEEEEE"));
                        txt[j].setBackgroundColor(Color.parseColor("#222831"));
                        txt[j].setText(Html.fromHtml(timeText));
                        txt[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                        lyt[j].addView(img[j]);
                        lyt[j].addView(txt[j]);
                        //-----Fix view in different positions
                        constraintSet.clone(lyt[j]);
                        constraintSet.connect(img[j].getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                        constraintSet.connect(img[j].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                        constraintSet.connect(img[j].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                        constraintSet.connect(img[j].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                        constraintSet.connect(txt[j].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                        constraintSet.connect(txt[j].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                        constraintSet.connect(txt[j].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                        constraintSet.applyTo(lyt[j]);

                        // These params carry the 3 dp margins. The params set on the tile itself
                        // have none.
                        lyt_row[i/3].addView(lyt[j], constraintlayoutParams_for_row);
                    }

                    // A row is added only after all its tiles are built. If a JSON error is
                    // thrown, the rows already added stay and the rest of the page is dropped.
                    lyt_profile_container_posts.addView(lyt_row[i/3]);
                }
            } catch (Exception error1){
            }
            // The loading flag must be cleared on both paths, or the scroll listener would never
            // ask for another page.
            srl_profile.setRefreshing(false);
            EdgeOwnerToTimelineMedia_loading=false;
        }, error -> {
            srl_profile.setRefreshing(false);
            EdgeOwnerToTimelineMedia_loading=false;
        })
        {
            // Every request carries the session id passed in as a cookie header. sID is captured
            // when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", "sessionid="+sID);
                return headers;
            }
        };
        // Volley sends it on its own thread. Both callbacks run later on the main thread.
        requestQueue_data.add(stringRequest_data);
    }

    /**
     * Fetches the account's highlight reels in one request and adds one column per reel. Each
     * column has a white rounded card with the cover image and, below it, the title. Tapping a
     * column opens stories with that reel's title and id. Unlike the post loader it sets no
     * loading flag, and it only adds to the highlights container.
     */
    public void volleyHighlights(String sID, boolean refreshing){
        srl_profile.setRefreshing(true);
        StringRequest stringRequest_data = new StringRequest(Request.Method.GET, highlights_URL_1+javaClass.goToProfile_ID+highlights_URL_2, response -> {
            try {
                // Path: data, then user, then edge_highlight_reels, then edges. The list is
                // cleared only on refresh, and only after this parse succeeds.
                JSONArray highlights_jsonarray_edges = new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("data")).getString("user")).getString("edge_highlight_reels")).getJSONArray("edges");
                if(refreshing){
                    lyt_profile_container_highlights.removeAllViews();
                }
                // A radius of 25 dp on a 50 dp card makes it a circle. At density 2 the card is
                // 100 px with a 50 px radius.
                float density = getResources().getDisplayMetrics().density;
                int margin = (int)(1 * density);
                int small_margin = (int)(5 * density);
                int white_img_radius = (int)(25 * density);
                int size_big = (int)(50 * density);

                LinearLayout[] lyt_highlight_big = new LinearLayout[highlights_jsonarray_edges.length()+1];
                CardView[] white_card_img = new CardView[highlights_jsonarray_edges.length()+1];
                LinearLayout[] lyt_highlight = new LinearLayout[highlights_jsonarray_edges.length()+1];
                ImageView[] img_highlight = new ImageView[highlights_jsonarray_edges.length()+1];
                TextView[] txt_highlight = new TextView[highlights_jsonarray_edges.length()+1];

                for(int i=0; i<highlights_jsonarray_edges.length(); i++){
                    JSONObject highlights_jsonarray_edges_jsonobject = highlights_jsonarray_edges.getJSONObject(i);

                    // The node object is parsed again for each field read from it. A missing key
                    // throws and ends the loop, keeping the columns already added.
                    String highlights_node_id = new JSONObject(highlights_jsonarray_edges_jsonobject.getString("node")).getString("id");
                    String highlights_node_title = new JSONObject(highlights_jsonarray_edges_jsonobject.getString("node")).getString("title");
                    String highlights_node_cover_media_cropped_thumbnail_url = new JSONObject(new JSONObject(highlights_jsonarray_edges_jsonobject.getString("node")).getString("cover_media_cropped_thumbnail")).getString("url");

                    lyt_highlight_big[i] = new LinearLayout(getApplicationContext());
                    ViewGroup.LayoutParams lyt_highlight_big_params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lyt_highlight_big[i].setLayoutParams(lyt_highlight_big_params);
                    LinearLayout.LayoutParams lyt_highlight_big_params_for_parents = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lyt_highlight_big_params_for_parents.setMargins(small_margin, small_margin, small_margin, small_margin);
                    lyt_highlight_big[i].setOrientation(LinearLayout.VERTICAL);
                    lyt_highlight_big[i].setGravity(Gravity.CENTER_HORIZONTAL);

                    white_card_img[i] = new CardView(getApplicationContext());
                    ViewGroup.LayoutParams white_img_params = new ViewGroup.LayoutParams(size_big, size_big);
                    white_card_img[i].setLayoutParams(white_img_params);
                    LinearLayout.LayoutParams white_img_params_for_parents = new LinearLayout.LayoutParams(size_big, size_big);
                    white_img_params_for_parents.setMargins(small_margin, small_margin, small_margin, small_margin);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(white_img_radius);
                    white_card_img[i].setBackground(shape);
                    white_card_img[i].setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                    lyt_highlight[i] = new LinearLayout(getApplicationContext());
                    ViewGroup.LayoutParams highlights_node_lyt_params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lyt_highlight[i].setLayoutParams(highlights_node_lyt_params);
                    lyt_highlight[i].setOrientation(LinearLayout.HORIZONTAL);
                    lyt_highlight[i].setGravity(Gravity.CENTER_VERTICAL);

                    img_highlight[i] = new ImageView(getApplicationContext());
                    ViewGroup.LayoutParams highlights_node_params = new ViewGroup.LayoutParams(size_big, size_big);
                    img_highlight[i].setLayoutParams(highlights_node_params);
                    LinearLayout.LayoutParams highlights_node_params_for_parents = new LinearLayout.LayoutParams(size_big, size_big);
                    highlights_node_params_for_parents.setMargins(0, 0, 0, 0);

                    img_highlight[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img_highlight[i].setAdjustViewBounds(true);
                    Picasso.with(getApplicationContext()).load(highlights_node_cover_media_cropped_thumbnail_url).into(img_highlight[i], new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError() {
                        }
                    });
                    // Captures this reel's title and id, so each column opens its own reel.
                    lyt_highlight_big[i].setOnClickListener(v-> {
                        javaClass.goToStories_title=highlights_node_title;
                        javaClass.goToStories_ID=highlights_node_id;
                        startActivity(new Intent(this, stories.class));
                    });

                    txt_highlight[i] = new TextView(getApplicationContext());
                    ViewGroup.LayoutParams txt_highlight_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    txt_highlight[i].setLayoutParams(txt_highlight_params);
                    LinearLayout.LayoutParams txt_highlight_params_for_parents = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    txt_highlight_params_for_parents.setMargins(margin, margin, margin, margin);
                    txt_highlight[i].setGravity(Gravity.START);
                    txt_highlight[i].setTextColor(Color.parseColor("#222831"));
                    txt_highlight[i].setText(Html.fromHtml(highlights_node_title));
                    txt_highlight[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    // Nesting goes from inside out: the image in a horizontal layout, that layout
                    // in the card, then the card and title stacked in a vertical column. The
                    // column is added to the container with 5 dp margins.
                    lyt_highlight[i].addView(img_highlight[i], highlights_node_params_for_parents);
                    white_card_img[i].addView(lyt_highlight[i]);
                    lyt_highlight_big[i].addView(white_card_img[i]);
                    lyt_highlight_big[i].addView(txt_highlight[i], txt_highlight_params_for_parents);
                    lyt_profile_container_highlights.addView(lyt_highlight_big[i], lyt_highlight_big_params_for_parents);
                }
            } catch (Exception error1){
            }
            // Turns off the shared indicator even while other requests may still be running.
            srl_profile.setRefreshing(false);
        }, error -> {
            srl_profile.setRefreshing(false);
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", "sessionid="+sID);
                return headers;
            }
        };
        requestQueue_data.add(stringRequest_data);
    }


    /**
     * Fetches the account by username and fills the header: full name with a mark when verified,
     * bio, and the post, follower and following counts. It also sets a picture tap that offers the
     * full picture or the stories. For a private account the viewer does not follow, and which is
     * not the signed-in one, a notice is added to the posts container.
     */
    public void volleyInfoProfile(String sID, boolean refreshing){
        srl_profile.setRefreshing(true);
        StringRequest stringRequest_data = new StringRequest(Request.Method.GET, infoProfile_URL_1+javaClass.goToProfile_username+infoProfile_URL_2, response -> {
            try {
                // Each field re-parses the path graphql, then user. Any missing key throws, and
                // the header is left as it was.
                String user_profile_pic_url_hd=new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getString("profile_pic_url_hd");
                String user_full_name=new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getString("full_name");
                String user_biography=new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getString("biography");
                // Html.fromHtml collapses raw newlines like other HTML whitespace, so they become
                // <br/> to keep the bio's line breaks.
                user_biography=functions.convertToReadable(user_biography).replace("\n", "<br/>");

                int user_edge_owner_to_timeline_media_count=new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getString("edge_owner_to_timeline_media")).getInt("count");
                int user_edge_followed_by_count=new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getString("edge_followed_by")).getInt("count");
                int user_edge_follow_count=new JSONObject(new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getString("edge_follow")).getInt("count");

                boolean user_followed_by_viewer=new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getBoolean("followed_by_viewer");
                boolean user_is_private=new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getBoolean("is_private");
                boolean user_is_verified=new JSONObject(new JSONObject(new JSONObject(response).getString("graphql")).getString("user")).getBoolean("is_verified");

                if(refreshing){
                    txt_profile_fullname.setText(Html.fromHtml("..."));
                    txt_profile_description.setText(Html.fromHtml("..."));
                    txt_profile_posts.setText(Html.fromHtml("..."));
                    txt_profile_followers.setText(Html.fromHtml("..."));
                    txt_profile_following.setText(Html.fromHtml("..."));
                    img_profile.setImageDrawable(null);
                }
                // The numeric entities after the name are shown only when is_verified is true.
                txt_profile_fullname.setText(Html.fromHtml("<b>"+user_full_name+"</b>"+(user_is_verified?" &#10004;&#65039;":"")));
                txt_profile_description.setText(Html.fromHtml(user_biography));
                // Counts are grouped by the default locale's NumberFormat. In an English locale
                // 1234567 becomes 1,234,567.
                txt_profile_posts.setText(Html.fromHtml("<b>"+NumberFormat.getInstance().format(user_edge_owner_to_timeline_media_count) +"</b><br/>"+functions.language("txt_profile_posts", javaClass.selectedLanguage)));
                txt_profile_followers.setText(Html.fromHtml("<b>"+NumberFormat.getInstance().format(user_edge_followed_by_count) +"</b><br/>"+functions.language("txt_profile_followers", javaClass.selectedLanguage)));
                txt_profile_following.setText(Html.fromHtml("<b>"+NumberFormat.getInstance().format(user_edge_follow_count) +"</b><br/>"+functions.language("txt_profile_following", javaClass.selectedLanguage)));
                Picasso.with(getApplicationContext()).load(user_profile_pic_url_hd).into(img_profile, new Callback() {
                    @Override
                    public void onSuccess() {}
                    @Override
                    public void onError() {}
                });
                // Each response replaces the tap listener, so it always uses the picture URL and
                // privacy flags of the latest answer.
                img_profile.setOnClickListener(v->{
                    CharSequence options[] = new CharSequence[] {Html.fromHtml(functions.language("dialog_whereGo_imageProfile", javaClass.selectedLanguage)), Html.fromHtml(functions.language("dialog_whereGo_stories", javaClass.selectedLanguage))};
                    AlertDialog.Builder builder = new AlertDialog.Builder(profile.this);
                    builder.setTitle(Html.fromHtml(functions.language("dialog_whereGo", javaClass.selectedLanguage)));
                    builder.setItems(options, (dialog, which) -> {
                        // The chosen option is told apart by comparing it with its label rebuilt
                        // from the same language key.
                        if(options[which].equals(Html.fromHtml(functions.language("dialog_whereGo_imageProfile", javaClass.selectedLanguage)))){
                            javaClass.goToViewMedia_typeContent="profilePic";
                            javaClass.goToViewMedia_URL=user_profile_pic_url_hd;
                            startActivity(new Intent(this, viewMedias.class));
                        } else if(options[which].equals(Html.fromHtml(functions.language("dialog_whereGo_stories", javaClass.selectedLanguage)))){
                            // Stories open only if the viewer follows the account or it is public.
                            // The id "0" is passed with "@username" as the title.
                            if(user_followed_by_viewer || !user_is_private){
                                javaClass.goToStories_title="@"+javaClass.goToProfile_username;
                                javaClass.goToStories_ID="0";
                                startActivity(new Intent(this, stories.class));
                            } else{
                                Toast.makeText(getApplicationContext(), functions.language("txt_profile_private_stories", javaClass.selectedLanguage), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton(Html.fromHtml(functions.language("dialog_close", javaClass.selectedLanguage)), (dialog, which) -> {
                    });
                    builder.create().show();
                });

                // The signed-in account's own profile never gets the notice, even when it is
                // private.
                if(!user_followed_by_viewer && user_is_private && !javaClass.goToProfile_username.equals(javaClass.cookieSaved_username)){
                    int margin=(int) (5*getResources().getDisplayMetrics().density);

                    TextView txt=new TextView(getApplicationContext());
                    ViewGroup.LayoutParams txt_layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    txt.setLayoutParams(txt_layoutParams);

                    txt.setPadding(margin, margin, margin, margin);
                    txt.setGravity(Gravity.CENTER);
                    txt.setTextColor(Color.parseColor("#222831"));
                    txt.setText(Html.fromHtml(functions.language("txt_profile_private_message", javaClass.selectedLanguage)));

                    // The notice is appended to the posts container, below any rows already there.
                    lyt_profile_container_posts.addView(txt);
                }
            } catch (Exception error1){
            }
            // Runs after success and after a parse failure alike, turning off the indicator shared
            // with the other requests.
            srl_profile.setRefreshing(false);
        }, error -> {
            srl_profile.setRefreshing(false);
        })
        {
            // Same cookie header as the other two requests, built from the session id passed in.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", "sessionid=" + sID);
                return headers;
            }
        };
        requestQueue_data.add(stringRequest_data);
    }
}
