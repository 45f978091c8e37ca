/*
 * Shows media picked on another screen and lets the user save it to Pictures/InstaSeek. onCreate
 * reads the selection from javaClass. For a "post" it fetches the post page with the saved session
 * cookie, and volleyViewMedia parses the embedded JSON into one thumbnail cell plus a hidden
 * player view per carousel item. For stories, main, profile pictures and chat it shows the single
 * URL directly, as a player or as an image. Both paths fill arrViewMedia_source and
 * arrViewMedia_filename by item position; the download button reads them only after the storage
 * permission result arrives. Players are paused in onPause and onStop and released in onDestroy,
 * together with the request queue.
 */
package obririx.instaseek;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class viewMedias extends AppCompatActivity {

    /**
     * Download URL for each shown item, keyed by its position from 0. downloadMediaArray walks
     * keys 0 to size-1, so the keys must run from 0 without gaps.
     */
    HashMap<Integer, String> arrViewMedia_source = new HashMap<Integer, String>();
    /**
     * File name for each position, cut from the URL path segment that contains ".jpg" or ".mp4". A
     * position can have a source but no name when no segment matches.
     */
    HashMap<Integer, String> arrViewMedia_filename = new HashMap<Integer, String>();
    /**
     * Player view and player for the direct-URL branch of onCreate, which shows a single video.
     */
    SimpleExoPlayerView exoPV_viewMedias = null;
    SimpleExoPlayer exoP_viewMedias = null;
    /**
     * Carousel player views and players, filled by volleyViewMedia. A player slot stays null until
     * that item's play button is tapped.
     */
    SimpleExoPlayerView [] exoPV_viewMedias_ARR = null;
    SimpleExoPlayer[] exoP_viewMedias_ARR = null;
    /**
     * Kept in a field so onDestroy can stop the queue that volleyViewMedia created.
     */
    RequestQueue requestQueue_viewMedia = null;

    LinearLayout lyt_viewMedias_container;
    TextView txt_viewMedias;
    ImageView img_viewMedias_download;
    ImageView img_viewMedias_multi;
    /**
     * Tag matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


    /**
     * Enqueues URL with the system DownloadManager, targeting Pictures/InstaSeek/fname, unless a
     * file of that name is already there. Every outcome shows a toast whose text comes from
     * functions.language in the selected language. Example: fname "abc.jpg" goes to
     * Pictures/InstaSeek/abc.jpg.
     */
    public void downloadMedia(String URL, String fname) {

        try {
            // The folder is created before enqueueing so the public destination directory exists
            // when the DownloadManager writes into it.
            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/InstaSeek");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            File directFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/InstaSeek/" + fname);
            // The check goes by name only. A file with the same name skips the download and shows
            // the "already" message instead.
            if (!directFile.exists()) {
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(URL);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // Both Wi-Fi and mobile data are allowed, so the download is not held back waiting
                // for Wi-Fi.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/InstaSeek/" + fname);
                dm.enqueue(request);

                Toast.makeText(getApplicationContext(), functions.language("txt_viewMedias_downloading", javaClass.selectedLanguage), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), functions.language("txt_viewMedias_already", javaClass.selectedLanguage), Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e) {
            // Any exception in the steps above becomes a long toast rather than a crash.
            Toast.makeText(getApplicationContext(), functions.language("txt_viewMedias_problem", javaClass.selectedLanguage), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts one separate download per position, so each item gets its own toast and its own
     * already-exists check.
     */
    public void downloadMediaArray() {
        for (int i=0; i<arrViewMedia_source.size(); i++) {
            downloadMedia(arrViewMedia_source.get(i), arrViewMedia_filename.get(i));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer and only leaves the screen when the drawer
        // is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
            // finish() after super.onBackPressed() makes sure this screen is closed when back
            // leaves it.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewmedias);

        img_viewMedias_multi = findViewById(R.id.img_viewMedias_multi);
        img_viewMedias_download = findViewById(R.id.img_viewMedias_download);
        lyt_viewMedias_container = findViewById(R.id.lyt_viewMedias_container);
        txt_viewMedias = findViewById(R.id.txt_viewMedias);

        // Called before the branches below, which read the selection, cookie and language fields
        // of javaClass.
        functions.loadSavedFields(this);

        // The content type picks the path. Any value not listed here leaves the container empty
        // and the download button without a listener.
        if (javaClass.goToViewMedia_typeContent.equals("post")) {
            volleyViewMedia(javaClass.cookieSaved_sessionid, "https://www.instagram.com/p/" + javaClass.goToViewMedia_shortCode + "/");
        }
        else if (javaClass.goToViewMedia_typeContent.equals("stories") || javaClass.goToViewMedia_typeContent.equals("main") || javaClass.goToViewMedia_typeContent.equals("profilePic") || javaClass.goToViewMedia_typeContent.equals("chat")) {
            // This path has no caption to show, so the caption text is hidden.
            txt_viewMedias.setVisibility(View.GONE);
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            // Each media view is exactly one screen width wide, so the container shows one item
            // per screen.
            int width = dm.widthPixels;
            // This path always shows a single item, so it uses position 0 only.
            arrViewMedia_source.put(0, javaClass.goToViewMedia_URL);
            String[] arrURL = javaClass.goToViewMedia_URL.split("/");
            // The whole URL is tested for ".mp4". The name comes from the segment containing it,
            // with anything after ".mp4" dropped. Example: ".../v/clip.mp4?x=1" gives "clip.mp4".
            // If several segments match, the last one wins because put overwrites key 0.
            if (javaClass.goToViewMedia_URL.contains(".mp4")) {
                for (String s : arrURL) {
                    if (s.contains(".mp4")) {
                        arrViewMedia_filename.put(0, s.substring(0, s.indexOf(".mp4")) + ".mp4");
                    }
                }
                exoPV_viewMedias = new SimpleExoPlayerView(getApplicationContext());
                ViewGroup.LayoutParams layoutParamsV = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                exoPV_viewMedias.setLayoutParams(layoutParamsV);
                LinearLayout.LayoutParams laypar_exoPV_viewMedias = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                laypar_exoPV_viewMedias.setMargins(0, 0, 0, 0);
                // Any failure while building the player is swallowed. The player view is then
                // never added, and the screen stays empty apart from the buttons.
                try {
                    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelectorV = new DefaultTrackSelector(videoTrackSelectionFactory);
                    exoP_viewMedias = ExoPlayerFactory.newSimpleInstance(this, trackSelectorV);
                    Uri uri = Uri.parse(javaClass.goToViewMedia_URL);
                    // "exoplayer_video" is sent as the HTTP user agent when the video is fetched.
                    DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                    exoPV_viewMedias.setPlayer(exoP_viewMedias);
                    exoP_viewMedias.prepare(videoSource);
                    // Playback starts as soon as the source is buffered, without a tap.
                    exoP_viewMedias.setPlayWhenReady(true);
                    lyt_viewMedias_container.addView(exoPV_viewMedias, laypar_exoPV_viewMedias);
                } catch (Exception e) {
                }
            }
            else {
                // The image name is derived the same way from a ".jpg" segment. A URL with no such
                // segment leaves position 0 without a file name.
                for (String s : arrURL) {
                    if (s.contains(".jpg")) {
                        arrViewMedia_filename.put(0, s.substring(0, s.indexOf(".jpg")) + ".jpg");
                    }
                }
                ImageView img_viewMedias = new ImageView(getApplicationContext());
                ViewGroup.LayoutParams layoutParamsI = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                img_viewMedias.setLayoutParams(layoutParamsI);
                LinearLayout.LayoutParams laypar_img_viewMedias = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                laypar_img_viewMedias.setMargins(0, 0, 0, 0);
                img_viewMedias.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img_viewMedias.setAdjustViewBounds(true);
                // Picasso loads the image asynchronously into the view. Both callbacks are empty,
                // so a failed load leaves the view blank and shows no message.
                Picasso.with(getApplicationContext()).load(javaClass.goToViewMedia_URL).into(img_viewMedias, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                lyt_viewMedias_container.addView(img_viewMedias, laypar_img_viewMedias);
            }

            // The tap only asks for storage permission; the download itself starts from
            // onRequestPermissionsResult once permission is granted.
            img_viewMedias_download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(viewMedias.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
            });

        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops sound and network use while the screen is hidden. The players stay
        // prepared so they could resume.
        stopAllPlayers();
    }


    /**
     * Players hold decoders, threads and the network until they are released, and the request
     * queue its worker threads until it is stopped, so both end with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exoP_viewMedias != null) {
            exoP_viewMedias.release();
        }
        if (exoP_viewMedias_ARR != null) {
            for (SimpleExoPlayer player : exoP_viewMedias_ARR) {
                if (player != null) {
                    player.release();
                }
            }
        }
        if (requestQueue_viewMedia != null) {
            requestQueue_viewMedia.stop();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadMediaArray();
                }
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Same pause as onPause.
        stopAllPlayers();
    }


    /**
     * Players are only paused here; onDestroy releases them. Each step has its own catch, so a
     * failure with the single player does not stop the carousel players from being paused.
     */
    public void stopAllPlayers() {
        try {
            if (exoP_viewMedias != null) {
                exoP_viewMedias.setPlayWhenReady(false);
            }
        } catch (Exception e) {
        }

        try {
            if (exoP_viewMedias_ARR != null) {
                for (int i=0; i<exoP_viewMedias_ARR.length; i++) {
                    if (exoP_viewMedias_ARR[i] != null) {
                        exoP_viewMedias_ARR[i].setPlayWhenReady(false);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Fetches the post page with a GET request that carries the session cookie, then builds the
     * carousel from the page's embedded JSON on the main thread. The request runs asynchronously,
     * so the views appear only after the response arrives.
     */
    public void volleyViewMedia(String sID, String URL) {

        StringRequest stringRequest_viewMedia = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseMedia) {

                try {
                    // functions.pattern_matcher cuts out the script text next to the post's
                    // "/p/<shortcode>/" marker. That text must parse as a JSON object with a
                    // "graphql" key, or the catch below ends the handler.
                    String jsScript = functions.pattern_matcher(responseMedia, "'/p/" + javaClass.goToViewMedia_shortCode + "/'," , "'/p/" + javaClass.goToViewMedia_shortCode + "/',.*?\\);</script><script type=\"text/javascript\">");
                    JSONObject graphql_data = new JSONObject(jsScript);
                    // Nested objects are read with getString and parsed again. This works because
                    // getString turns a nested object into its JSON text.
                    JSONObject shortcode_media_data = new JSONObject(graphql_data.getString("graphql"));
                    shortcode_media_data = new JSONObject(shortcode_media_data.getString("shortcode_media"));
                    JSONObject edge_media_to_caption_data = new JSONObject(shortcode_media_data.getString("edge_media_to_caption"));
                    JSONArray edge_media_to_caption_data_edges = edge_media_to_caption_data.getJSONArray("edges");
                    JSONArray edge_sidecar_to_children_data_edges = null;
                    // optString gives "" when "edge_sidecar_to_children" is missing. The edges
                    // then stay null, which marks a post with a single item.
                    if (!shortcode_media_data.optString("edge_sidecar_to_children").equals("")) {
                        JSONObject edge_sidecar_to_children_data = new JSONObject(shortcode_media_data.optString("edge_sidecar_to_children"));
                        edge_sidecar_to_children_data_edges = edge_sidecar_to_children_data.getJSONArray("edges");
                    }
                    boolean shortcode_media_data_isVideo = shortcode_media_data.getBoolean("is_video");
                    String shortcode_media_data_displayURL = shortcode_media_data.getString("display_url");
                    String shortcode_media_data_videoURL = "";
                    // "video_url" is read only for videos, since getString would throw for an
                    // image post where it is missing.
                    if (shortcode_media_data_isVideo) {
                        shortcode_media_data_videoURL = shortcode_media_data.getString("video_url");
                    }

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    if (edge_media_to_caption_data_edges.length() == 0) {
                        txt_viewMedias.setVisibility(View.GONE);
                    }
                    else {
                        // Each caption edge overwrites the text, so the last edge is the one
                        // shown. Captions over 200 characters are cut to 200 plus an ellipsis;
                        // example: 250 characters become 200 and "…". Newlines become <br/> so
                        // Html.fromHtml keeps the line breaks.
                        for (int i=0; i<edge_media_to_caption_data_edges.length(); i++) {
                            JSONObject edge_media_to_caption_data_edges_current = edge_media_to_caption_data_edges.getJSONObject(i);
                            String edge_media_to_caption_data_edges_current_data = new JSONObject(edge_media_to_caption_data_edges_current.getString("node")).getString("text");
                            txt_viewMedias.setText(Html.fromHtml((edge_media_to_caption_data_edges_current_data.length() > 200 ? edge_media_to_caption_data_edges_current_data.substring(0, 200) + "\u2026" : edge_media_to_caption_data_edges_current_data).replace("\n", "<br/>")));
                        }
                    }

                    // Sized item count plus one. A single post gives 1 + 1 = 2 entries, and only
                    // the first count entries are filled.
                    final ConstraintLayout lastChild[] = new ConstraintLayout[(edge_sidecar_to_children_data_edges != null ? edge_sidecar_to_children_data_edges.length() : 1) + 1];
                    final ImageView img_viewMedias_lastChild[] = new ImageView[(edge_sidecar_to_children_data_edges != null ? edge_sidecar_to_children_data_edges.length() : 1) + 1];
                    final ImageView btn_viewMedias_lastChild[] = new ImageView[(edge_sidecar_to_children_data_edges != null ? edge_sidecar_to_children_data_edges.length() : 1) + 1];
                    // Player views and players get a fixed 11 slots, indexed by carousel position.
                    // stopAllPlayers walks every slot of the players array.
                    exoPV_viewMedias_ARR = new SimpleExoPlayerView[11];
                    exoP_viewMedias_ARR = new SimpleExoPlayer[11];
                    // a post without children is shown as a single item
                    for (int i = 0; i < (edge_sidecar_to_children_data_edges != null ? edge_sidecar_to_children_data_edges.length() : 1); i++) {
                        // For carousel children each node is parsed again. For a single post the
                        // values read from the top level are kept.
                        shortcode_media_data_isVideo = (edge_sidecar_to_children_data_edges != null ? new JSONObject(edge_sidecar_to_children_data_edges.getJSONObject(i).getString("node")).getBoolean("is_video") : shortcode_media_data_isVideo);
                        shortcode_media_data_displayURL = (edge_sidecar_to_children_data_edges != null ? new JSONObject(edge_sidecar_to_children_data_edges.getJSONObject(i).getString("node")).getString("display_url") : shortcode_media_data_displayURL);
                        // For a non-video child the previous item's video URL is carried over. The
                        // click handler reads it only when item_isVideo is true, so it does no
                        // harm.
                        shortcode_media_data_videoURL = (edge_sidecar_to_children_data_edges != null && shortcode_media_data_isVideo ? new JSONObject(edge_sidecar_to_children_data_edges.getJSONObject(i).getString("node")).getString("video_url") : shortcode_media_data_videoURL);

                        // The multi-item marker shows only for carousels. Every iteration sets the
                        // same value.
                        img_viewMedias_multi.setVisibility((edge_sidecar_to_children_data_edges != null ? View.VISIBLE : View.GONE));

                        // Each cell is a ConstraintLayout with the thumbnail and the play button
                        // stacked on top of each other.
                        lastChild[i] = new ConstraintLayout(getApplicationContext());
                        ViewGroup.LayoutParams layoutParamsConstraint = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                        lastChild[i].setLayoutParams(layoutParamsConstraint);
                        ConstraintSet constraintSet = new ConstraintSet();

                        img_viewMedias_lastChild[i] = new ImageView(getApplicationContext());
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                        img_viewMedias_lastChild[i].setLayoutParams(layoutParams);
                        // ConstraintSet addresses children by id, so the image (i) and the button
                        // (i + 10) in one cell need different ids, and they always differ.
                        img_viewMedias_lastChild[i].setId(i);
                        LinearLayout.LayoutParams laypar_lastChild = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        laypar_lastChild.setMargins(0, 0, 0, 0);
                        img_viewMedias_lastChild[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img_viewMedias_lastChild[i].setAdjustViewBounds(true);
                        Picasso.with(getApplicationContext()).load(shortcode_media_data_displayURL).into(img_viewMedias_lastChild[i], new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });

                        btn_viewMedias_lastChild[i] = new ImageView(getApplicationContext());
                        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                        btn_viewMedias_lastChild[i].setLayoutParams(layoutParams2);
                        btn_viewMedias_lastChild[i].setId(i + 10);
                        LinearLayout.LayoutParams laypar_btn_lastChild = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        laypar_btn_lastChild.setMargins(0, 0, 0, 0);
                        btn_viewMedias_lastChild[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                        btn_viewMedias_lastChild[i].setAdjustViewBounds(true);
                        // The play icon, padded by 100 pixels on each side, sits centred over the
                        // thumbnail.
                        btn_viewMedias_lastChild[i].setImageResource(R.drawable.play);
                        // Final copies let each click listener keep its own index, video flag and
                        // URL, not the loop variables that change on the next pass.
                        final int x = i;
                        final boolean item_isVideo = shortcode_media_data_isVideo;
                        final String item_videoURL = shortcode_media_data_videoURL;
                        btn_viewMedias_lastChild[i].setPadding(100,100,100,100);

                        lastChild[i].addView(img_viewMedias_lastChild[i], laypar_lastChild);
                        lastChild[i].addView(btn_viewMedias_lastChild[i], laypar_btn_lastChild);
                        // The set is cloned after both children are added so it knows their ids.
                        // Pinning each child to all four parent edges makes both fill the cell,
                        // with the button on top of the image.
                        constraintSet.clone(lastChild[i]);
                        constraintSet.connect(img_viewMedias_lastChild[i].getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                        constraintSet.connect(img_viewMedias_lastChild[i].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                        constraintSet.connect(img_viewMedias_lastChild[i].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                        constraintSet.connect(img_viewMedias_lastChild[i].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                        constraintSet.connect(btn_viewMedias_lastChild[i].getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                        constraintSet.connect(btn_viewMedias_lastChild[i].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                        constraintSet.connect(btn_viewMedias_lastChild[i].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                        constraintSet.connect(btn_viewMedias_lastChild[i].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                        constraintSet.applyTo(lastChild[i]);
                        lyt_viewMedias_container.addView(lastChild[i]);

                        // Images hide the play button. Position i records the display URL for
                        // images and the video URL for videos, so a download saves the full video,
                        // not its thumbnail.
                        if (!item_isVideo) {
                            btn_viewMedias_lastChild[i].setVisibility(View.GONE);
                            arrViewMedia_source.put(i, shortcode_media_data_displayURL);
                            for (String s : shortcode_media_data_displayURL.split("/")) {
                                if (s.contains(".jpg")) {
                                    arrViewMedia_filename.put(i, s.substring(0, s.indexOf(".jpg")) + ".jpg");
                                }
                            }
                        }
                        else {
                            arrViewMedia_source.put(i, shortcode_media_data_videoURL);
                            for (String s : shortcode_media_data_videoURL.split("/")) {
                                if (s.contains(".mp4")) {
                                    arrViewMedia_filename.put(i, s.substring(0, s.indexOf(".mp4")) + ".mp4");
                                }
                            }
                        }

                        // A hidden player view per item, with id i + 20. It is added to the
                        // container straight after its cell, so showing it puts the video where
                        // the thumbnail was.
                        exoPV_viewMedias_ARR[i] = new SimpleExoPlayerView(getApplicationContext());
                        ViewGroup.LayoutParams layoutParamsV = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                        exoPV_viewMedias_ARR[i].setLayoutParams(layoutParamsV);
                        exoPV_viewMedias_ARR[i].setId(i + 20);
                        LinearLayout.LayoutParams laypar_exoPV_viewMedias_ARR = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        laypar_exoPV_viewMedias_ARR.setMargins(0, 0, 0, 0);
                        exoPV_viewMedias_ARR[i].setVisibility(View.GONE);

                        btn_viewMedias_lastChild[i].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The player is created on the first tap. Calling stopAllPlayers
                                // after prepare but before setPlayWhenReady(true) pauses every
                                // other carousel video without pausing this one. Hiding the cell
                                // also hides the button, so the same item cannot be tapped again.
                                if (item_isVideo) {
                                    try {
                                        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                                        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                                        TrackSelector trackSelectorV = new DefaultTrackSelector(videoTrackSelectionFactory);
                                        exoP_viewMedias_ARR[x] = ExoPlayerFactory.newSimpleInstance(viewMedias.this, trackSelectorV);
                                        Uri uri = Uri.parse(item_videoURL);
                                        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                                        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                                        MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                                        exoPV_viewMedias_ARR[x].setPlayer(exoP_viewMedias_ARR[x]);
                                        exoP_viewMedias_ARR[x].prepare(videoSource);
                                        stopAllPlayers();
                                        exoP_viewMedias_ARR[x].setPlayWhenReady(true);
                                        lastChild[x].setVisibility(View.GONE);
                                        exoPV_viewMedias_ARR[x].setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });

                        // Set again on each pass with the same effect. The last listener stays,
                        // and it requests the permission that leads to downloadMediaArray.
                        img_viewMedias_download.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(viewMedias.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                            }
                        });

                        // Container order per item is the cell, then its player view, one screen
                        // width each.
                        lyt_viewMedias_container.addView(exoPV_viewMedias_ARR[i], laypar_exoPV_viewMedias_ARR);
                    }

                }
                catch (Exception e) {
                }

            }

        }, new Response.ErrorListener() {
            // Network errors are ignored, leaving the screen with only its static views.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            // Sends the saved session so the page is served as to that logged-in user. Example:
            // sID "abc" gives the header "cookie: sessionid=abc".
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", "sessionid=" + sID);
                return headers;
            }
        };
        // Each call creates its own request queue, which onDestroy stops.
        requestQueue_viewMedia = Volley.newRequestQueue(viewMedias.this);
        requestQueue_viewMedia.add(stringRequest_viewMedia);

    }

}
