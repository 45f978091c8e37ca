/*
 * Holds process-wide static state that code reads and writes by direct field access: build and
 * device strings, the chosen language, saved session values, the loadForReviews values and the
 * goTo fields. Strings start as " " and sets as empty, the placeholders that
 * functions.loadSavedFields treats as not yet loaded.
 */
package obririx.instaseek;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class javaClass {

    public static String actualVersion = BuildConfig.VERSION_NAME, actualBuild = String.valueOf(BuildConfig.VERSION_CODE), selectedLanguage = " ", infoDevice = Build.MANUFACTURER +" "+Build.MODEL+" | Android "+ Build.VERSION.RELEASE+" (SDK "+ Build.VERSION.SDK_INT+")", copyright = "InstaSeek &#169; 2020<br/>"+actualVersion+"_"+actualBuild;

    public static int loadForReviews = 0;
    public static boolean loadForReviews_asked = false;

    public static Set<String> cookieSavedData = new HashSet<>();
    public static String cookieSaved_sessionid = " ", cookieSaved_ds_user_id = " ", cookieSaved_csrftoken = " ";
    public static Set<String> cookieSavedInfo = new HashSet<>();
    public static String cookieSaved_username = " ", cookieSaved_fullname = " ", cookieSaved_picProfile = " ";


    //FLAGS
    public static boolean goToSplash = false;

    public static boolean
            goProfileFrom_main = false,
            goProfileFrom_following = false;

    public static String goToProfile_username = " ";
    public static String goToProfile_ID = " ";

    public static String
            goToStories_title = " ",
            goToStories_ID = " ";

    public static String
            goToViewMedia_typeContent = " ",
            goToViewMedia_shortCode = " ",
            goToViewMedia_URL = " ";
}
