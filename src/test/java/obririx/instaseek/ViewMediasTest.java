/*
 * Robolectric tests of the viewMedias screen. Each test sets the static javaClass fields that pick
 * what to show (a post by short code, or a single picture or video by URL), builds the activity,
 * and checks the views it fills, the downloads it queues and the toasts it shows. A post arrives
 * after setup returns, so post() holds until the container has children. Downloads are counted as
 * requests on Robolectric's shadow DownloadManager. The PublicDirectory shadow is applied to every
 * test here, so the public Pictures folder is a plain path under external storage, and a test can
 * put a file there before the activity checks for it.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = ViewMediasTest.PublicDirectory.class)
public class ViewMediasTest extends AppTestBase {

    /** Robolectric makes a folder of every path asked for; a device only names it. */
    @Implements(Environment.class)
    public static class PublicDirectory extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // The folder is not created here, so the second test makes it with mkdirs before it
            // writes the file the activity must find.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    private static ActivityController<viewMedias> post(String shortCode) throws Exception {
        // The activity reads what to show from these shared static fields, so they are set before
        // it is built.
        javaClass.goToViewMedia_typeContent = "post";
        javaClass.goToViewMedia_shortCode = shortCode;
        ActivityController<viewMedias> controller = Robolectric.buildActivity(viewMedias.class).setup();
        // The post's data comes in after setup, so the container starts empty; waiting for a first
        // child keeps the assertions from running before the items are laid out.
        waitFor(() -> controller.get().lyt_viewMedias_container.getChildCount() > 0);
        return controller;
    }

    /** Taps download and grants the storage permission that it asks for. */
    private static void download(viewMedias activity) {
        activity.img_viewMedias_download.performClick();
        // The tap only asks for the permission and Robolectric shows no dialog, so the grant is
        // fed back by hand, and that answer is what starts the download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static int downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void aCarouselShowsEachItemAndItsCaptionAndItsVideoPlaysOnATap() throws Exception {
        signedIn("ana.viajera");
        ActivityController<viewMedias> controller = post("LuzCarrusel");
        viewMedias activity = controller.get();
        // each item is a picture with its play button, then the player view for it
        assertEquals(4, activity.lyt_viewMedias_container.getChildCount());
        assertEquals(View.VISIBLE, activity.img_viewMedias_multi.getVisibility());
        assertEquals("Boceto\ny final", text(activity.txt_viewMedias));
        ViewGroup picture = (ViewGroup) activity.lyt_viewMedias_container.getChildAt(0);
        // In a picture item, child 1 (the play button) is hidden; in the video item, child 1 is
        // the button, and a tap on it hides the item and shows the player view that follows it.
        assertEquals(View.GONE, picture.getChildAt(1).getVisibility());
        ViewGroup video = (ViewGroup) activity.lyt_viewMedias_container.getChildAt(2);
        video.getChildAt(1).performClick();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, activity.lyt_viewMedias_container.getChildAt(3).getVisibility());

        download(activity);
        // Four views make two items, a picture and a video, so one tap queues two downloads, one
        // for each.
        assertEquals(2, downloads());
        assertEquals("Descargando\u2026", ShadowToast.getTextOfLatestToast());

        // leaving the screen lets go of the player
        controller.pause().stop().destroy();
        // The player stub records release() in its released field; index 1 is the player for the
        // carousel's second item, the video.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.exoP_viewMedias_ARR[1], "released"));
    }

    @Test
    public void aLongCaptionIsCutAt200AndAFileOnDiskIsNotFetchedAgain() throws Exception {
        signedIn("ana.viajera");
        viewMedias activity = post("LuzPan").get();
        // A caption over 200 characters keeps its first 200 and gains an ellipsis, 201 characters
        // in all.
        assertEquals(201, text(activity.txt_viewMedias).length());
        assertTrue(text(activity.txt_viewMedias).endsWith("\u2026"));
        assertEquals(View.GONE, activity.img_viewMedias_multi.getVisibility());

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/InstaSeek");
        folder.mkdirs();
        // The name is the short code, an underscore, item index 0 and the extension; with this
        // file already present the tap queues nothing and shows a toast.
        new File(folder, "LuzPan_0.jpg").createNewFile();
        download(activity);
        assertEquals(0, downloads());
        assertEquals("Ya posee este archivo en el directorio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureOrVideoByUrlIsNamedFromItsUrl() throws Exception {
        javaClass.goToViewMedia_typeContent = "stories";
        javaClass.goToViewMedia_URL = "https://www.instagram.com/media/ana1.jpg?size=large";
        viewMedias picture = Robolectric.buildActivity(viewMedias.class).setup().get();
        assertEquals(View.GONE, picture.txt_viewMedias.getVisibility());
        // The name is the last part of the URL's path, without the query: ana1.jpg?size=large
        // gives ana1.jpg.
        assertEquals("ana1.jpg", picture.arrViewMedia_filename.get(0));

        javaClass.goToViewMedia_URL = "https://www.instagram.com/media/ana2.mp4?x=1";
        viewMedias video = Robolectric.buildActivity(viewMedias.class).setup().get();
        assertEquals("ana2.mp4", video.arrViewMedia_filename.get(0));
        // A video given by URL puts its player view straight into the container as its only child.
        assertEquals(video.exoPV_viewMedias, video.lyt_viewMedias_container.getChildAt(0));
        download(video);
        assertEquals(1, downloads());
    }

    @Test
    public void aPostThatCannotBeHadLeavesTheScreenEmpty() throws Exception {
        signedIn("ana.viajera");
        javaClass.goToViewMedia_typeContent = "post";
        javaClass.goToViewMedia_shortCode = "MarioOculto";
        viewMedias activity = Robolectric.buildActivity(viewMedias.class).setup().get();
        // Nothing is ever added to the container here, so there is no child to wait for; settle
        // lets the pending work end before the checks.
        settle();
        assertEquals(0, activity.lyt_viewMedias_container.getChildCount());
        activity.img_viewMedias_download.performClick();
        // With nothing loaded, a tap on download does not even ask for the storage permission.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}
