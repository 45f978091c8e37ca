/*
 * Shows one card per saved account, and lets the user make another saved account active, remove
 * one, or start adding a new one. onCreate parses each saved-info JSON string from the javaClass
 * set and builds every card's views in code. The use card reaches switchAccount through an
 * accountSwitcher, while the remove card edits the saved sets inline. Both paths copy cookie
 * values from the matching saved-cookie string into the javaClass session fields and write them
 * through the one SharedPreferences editor made in onCreate. They then restart at splash with
 * finishAffinity. The session fields and the two string sets are static state on javaClass, not on
 * this activity.
 */
package obririx.instaseek;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class accounts extends AppCompatActivity {

    Button btn_accounts_add;
    ScrollView scrl_accounts;
    /**
     * Receives one card per account that parsed, in the order the saved-info set yields them.
     */
    LinearLayout lyt_accounts_container;

    /**
     * Makes the saved account whose ds_user_id cookie is cookieSaved_session_user_id the active
     * one, saves it to preferences, then restarts from the splash screen. If no saved entry has
     * that id, nothing is changed and no restart happens. The lyt argument is not used.
     */
    public void switchAccount (String cookieSaved_session_user_id, SharedPreferences.Editor editor, String cookieSaved_username, String cookieSaved_fullname, String cookieSaved_picProfile, View lyt) {
        // These stay empty unless a saved entry matches, and they are only used inside the match
        // branch.
        String cookieSaved_sessionid = "";
        String cookieSaved_ds_user_id = "";
        String cookieSaved_csrftoken = "";
        // The match is on the whole ds_user_id cookie, so an id inside another account's longer id
        // or token is not taken. The break stops after that match.
        for (String cookieSaved : javaClass.cookieSavedData) {
            // Check if the account we're trying to switch to is this element from the array of saved acounts
            if (cookieSaved.contains("ds_user_id=" + cookieSaved_session_user_id + ";")) {
                // Extract SessionID
                cookieSaved_sessionid = functions.pattern_matcher(cookieSaved, "sessionid=", "sessionid=.*?;");
                // Extract DS_USER_ID
                cookieSaved_ds_user_id = functions.pattern_matcher(cookieSaved, "ds_user_id=", "ds_user_id=.*?;");
                // Extract CSRFTOKEN
                cookieSaved_csrftoken = functions.pattern_matcher(cookieSaved, "csrftoken=", "csrftoken=.*?;");
                // We now replace the string values(which will save the code values into the sharedPereferences) with the corresponding cookie
                javaClass.cookieSaved_sessionid = cookieSaved_sessionid;
                javaClass.cookieSaved_ds_user_id = cookieSaved_ds_user_id;
                javaClass.cookieSaved_csrftoken = cookieSaved_csrftoken;
                // Save the changes to our sharedPreferences
                editor.putString("cookieSaved_sessionid", javaClass.cookieSaved_sessionid);
                editor.putString("cookieSaved_ds_user_id", javaClass.cookieSaved_ds_user_id);
                editor.putString("cookieSaved_csrftoken", javaClass.cookieSaved_csrftoken);
                // The profile strings come from the caller, which parsed them from this row's
                // saved-info JSON, not from the cookie string.
                javaClass.cookieSaved_username = cookieSaved_username;
                javaClass.cookieSaved_fullname = cookieSaved_fullname;
                javaClass.cookieSaved_picProfile = cookieSaved_picProfile;
                editor.putString("cookieSaved_username", javaClass.cookieSaved_username);
                editor.putString("cookieSaved_fullname", javaClass.cookieSaved_fullname);
                editor.putString("cookieSaved_picProfile", javaClass.cookieSaved_picProfile);
                // apply queues the write without waiting. The javaClass fields were set above, so
                // they already hold the new values before the restart.
                editor.apply();
                // Once values are changed, all left to do is restart the splash activity
                startActivity(new Intent(accounts.this, splash.class));
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the new splash cannot return to this list.
                finishAffinity();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start-side drawer, and only a later Back leaves the screen.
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
        setContentView(R.layout.activity_accounts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btn_accounts_add = findViewById(R.id.btn_accounts_add);
        scrl_accounts = findViewById(R.id.scrl_accounts);
        lyt_accounts_container = findViewById(R.id.lyt_accounts_container);
        // All keys below go to the InstaSeek2 preferences file. This single editor is captured by
        // every listener built in the loop.
        final SharedPreferences sharedPreferences = getSharedPreferences("InstaSeek2", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // Called before any javaClass field is read below, so this order must stay.
        functions.loadSavedFields(this);

        // The title and button text are looked up by key and the selected language, then rendered
        // as HTML.
        setTitle(Html.fromHtml(functions.language("menu_accounts", javaClass.selectedLanguage)));
        btn_accounts_add.setText(Html.fromHtml(functions.language("btn_accounts_add", javaClass.selectedLanguage)));

        btn_accounts_add.setOnClickListener(v -> {
            // Sets the goToSplash flag before opening splash. Unlike the switch and remove paths,
            // this does not call finishAffinity, so this screen stays on the back stack.
            javaClass.goToSplash = true;
            startActivity(new Intent(accounts.this, splash.class));
        });

        // Converts 5 dp to pixels. At density 2.0 the margin is 10 px, and at 1.5 it is 7, because
        // the cast truncates 7.5.
        float scale = getResources().getDisplayMetrics().density;
        int dps = 5;
        int margin = (int) (dps * scale);

        // Each array has one slot per saved-info entry plus one. Slot j is filled only when an
        // entry parses, so the trailing slots can stay null.
        CardView[] cardview_accounts = new CardView[javaClass.cookieSavedInfo.size() + 1];
        LinearLayout[] linearlayout_accounts_main = new LinearLayout[javaClass.cookieSavedInfo.size() + 1];
        TextView[] txt_accounts = new TextView[javaClass.cookieSavedInfo.size() + 1];
        LinearLayout[] linearlayout_accounts_rows = new LinearLayout[javaClass.cookieSavedInfo.size() + 1];

        CardView[] cardView_accounts_use = new CardView[javaClass.cookieSavedInfo.size() + 1];
        LinearLayout[] linearLayout_accounts_use = new LinearLayout[javaClass.cookieSavedInfo.size() + 1];
        TextView[] txtView_accounts_use_switch = new TextView[javaClass.cookieSavedInfo.size() + 1];

        CardView[] cardView_accounts_remove = new CardView[javaClass.cookieSavedInfo.size() + 1];
        LinearLayout[] linearLayout_accounts_remove = new LinearLayout[javaClass.cookieSavedInfo.size() + 1];
        TextView[] txtView_accounts_use_remove = new TextView[javaClass.cookieSavedInfo.size() + 1];

        // j moves forward only after a card is added. An entry that fails to parse uses no slot
        // and leaves no gap.
        int j = 0;
        for (String cookieSavedInfo : javaClass.cookieSavedInfo) {
            try {
                // The user value is itself JSON text, so it is parsed again for each key. A
                // missing key throws a JSONException and skips this account entirely.
                String USERNAME = new JSONObject(new JSONObject(cookieSavedInfo).getString("user")).getString("username");
                String FULLNAME = new JSONObject(new JSONObject(cookieSavedInfo).getString("user")).getString("full_name");
                String PROFILE_PIC_URL = new JSONObject(new JSONObject(cookieSavedInfo).getString("user")).getString("profile_pic_url");
                String USER_PK = new JSONObject(new JSONObject(cookieSavedInfo).getString("user")).getString("pk");
                // Each card nests an outer card, then a vertical layout with the @username line,
                // then a horizontal row holding the use and remove cards.
                cardview_accounts[j] = new CardView(getApplicationContext());
                cardview_accounts[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Margined params like this one are passed to addView further down, and they
                // replace the params set with setLayoutParams when the view is attached.
                LinearLayout.LayoutParams accounts_cardview_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                accounts_cardview_params.setMargins(margin, margin, margin, margin);
                cardview_accounts[j].setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                linearlayout_accounts_main[j] = new LinearLayout(getApplicationContext());
                linearlayout_accounts_main[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearlayout_accounts_main[j].setOrientation(LinearLayout.VERTICAL);
                linearlayout_accounts_main[j].setGravity(Gravity.CENTER_VERTICAL);

                txt_accounts[j] = new TextView(getApplicationContext());
                txt_accounts[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams txt_accounts_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txt_accounts_params.setMargins(margin, margin, margin, margin);
                txt_accounts[j].setGravity(Gravity.START);
                txt_accounts[j].setTextColor(Color.parseColor("#222831"));
                txt_accounts[j].setText(Html.fromHtml("@<b>" + USERNAME + "</b>"));

                linearlayout_accounts_rows[j] = new LinearLayout(getApplicationContext());
                linearlayout_accounts_rows[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearlayout_accounts_rows[j].setOrientation(LinearLayout.HORIZONTAL);
                linearlayout_accounts_rows[j].setGravity(Gravity.CENTER_VERTICAL);

                cardView_accounts_use[j] = new CardView(getApplicationContext());
                cardView_accounts_use[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams card_accounts_use_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                card_accounts_use_params.setMargins(margin, margin, margin, margin);
                cardView_accounts_use[j].setCardBackgroundColor(Color.parseColor("#5AC524"));
                // The use card is hidden on the row whose username equals the active one, so the
                // active account can only be removed, not switched to.
                cardView_accounts_use[j].setVisibility((javaClass.cookieSaved_username.equals(USERNAME)) ? View.GONE : View.VISIBLE);

                linearLayout_accounts_use[j] = new LinearLayout(getApplicationContext());
                linearLayout_accounts_use[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout_accounts_use[j].setOrientation(LinearLayout.VERTICAL);
                linearLayout_accounts_use[j].setGravity(Gravity.CENTER_VERTICAL);

                txtView_accounts_use_switch[j] = new TextView(getApplicationContext());
                txtView_accounts_use_switch[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams txtView_accounts_use_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txtView_accounts_use_params.setMargins(margin, margin, margin, margin);
                txtView_accounts_use_switch[j].setGravity(Gravity.START);
                txtView_accounts_use_switch[j].setTextColor(Color.parseColor("#222831"));
                txtView_accounts_use_switch[j].setText(Html.fromHtml(functions.language("txt_accounts_use", javaClass.selectedLanguage)));

                // The listener captures this row's pk and profile strings. The pk is later matched
                // against the ds_user_id in the saved cookies.
                cardView_accounts_use[j].setOnClickListener(new accountSwitcher(USER_PK, editor, USERNAME, FULLNAME, PROFILE_PIC_URL));

                cardView_accounts_remove[j] = new CardView(getApplicationContext());
                cardView_accounts_remove[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams card_accounts_remove_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                card_accounts_remove_params.setMargins(margin, margin, margin, margin);
                cardView_accounts_remove[j].setCardBackgroundColor(Color.parseColor("#e95950"));

                linearLayout_accounts_remove[j] = new LinearLayout(getApplicationContext());
                linearLayout_accounts_remove[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout_accounts_remove[j].setOrientation(LinearLayout.VERTICAL);
                linearLayout_accounts_remove[j].setGravity(Gravity.CENTER_VERTICAL);

                txtView_accounts_use_remove[j] = new TextView(getApplicationContext());
                txtView_accounts_use_remove[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams txtView_accounts_remove_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txtView_accounts_remove_params.setMargins(margin, margin, margin, margin);
                txtView_accounts_use_remove[j].setGravity(Gravity.START);
                txtView_accounts_use_remove[j].setTextColor(Color.parseColor("#222831"));
                txtView_accounts_use_remove[j].setText(Html.fromHtml(functions.language("txt_accounts_remove", javaClass.selectedLanguage)));

                // Remove this account, then fall back to the first remaining saved session, if any
                cardView_accounts_remove[j].setOnClickListener(v -> {
                    // The sets got from preferences must not be changed in place, so copies are
                    // changed and put; the break ends the loop right after.
                    for (String cookieSavedData : javaClass.cookieSavedData) {
                        // Only the first cookie string with this pk is removed. The info string
                        // removed alongside it is this row's own, captured from the outer loop.
                        if (cookieSavedData.contains("ds_user_id=" + USER_PK + ";")) {
                            // The for loop keeps iterating the old set object, so pointing the
                            // field at a copy does not disturb the loop.
                            javaClass.cookieSavedData = new HashSet<>(javaClass.cookieSavedData);
                            javaClass.cookieSavedData.remove(cookieSavedData);
                            javaClass.cookieSavedInfo = new HashSet<>(javaClass.cookieSavedInfo);
                            javaClass.cookieSavedInfo.remove(cookieSavedInfo);
                            editor.putStringSet("cookieSavedData", javaClass.cookieSavedData);
                            editor.putStringSet("cookieSavedInfo", javaClass.cookieSavedInfo);
                            editor.apply();
                            break;
                        }
                    }

                    // A HashSet has no order, so the fallback account is whichever remaining
                    // cookie the set yields first. If no entry matched the pk, nothing was
                    // removed, but this fallback still runs. If no cookies remain, the
                    // active-session fields stay as they were.
                    Iterator<String> iterator = javaClass.cookieSavedData.iterator();
                    if (iterator.hasNext()) {
                        String cookieSavedDataFirstAccount = iterator.next();
                        // This uses the same extraction as switchAccount, so the new active
                        // session is built the same way as a manual switch.
                        String cookieSaved_sessionid = functions.pattern_matcher(cookieSavedDataFirstAccount, "sessionid=", "sessionid=.*?;");
                        String cookieSaved_ds_user_id = functions.pattern_matcher(cookieSavedDataFirstAccount, "ds_user_id=", "ds_user_id=.*?;");
                        String cookieSaved_csrftoken = functions.pattern_matcher(cookieSavedDataFirstAccount, "csrftoken=", "csrftoken=.*?;");
                        javaClass.cookieSaved_sessionid = cookieSaved_sessionid;
                        javaClass.cookieSaved_ds_user_id = cookieSaved_ds_user_id;
                        javaClass.cookieSaved_csrftoken = cookieSaved_csrftoken;
                        editor.putString("cookieSaved_sessionid", javaClass.cookieSaved_sessionid);
                        editor.putString("cookieSaved_ds_user_id", javaClass.cookieSaved_ds_user_id);
                        editor.putString("cookieSaved_csrftoken", javaClass.cookieSaved_csrftoken);

                        // The profile fields come from the saved info whose user pk is that
                        // cookie's ds_user_id. A parse failure here leaves the in-memory profile
                        // fields as they were, and those values are still written below.
                        try {
                            for (String savedInfo : javaClass.cookieSavedInfo) {
                                // There is no break, so if several info strings share the pk, the
                                // last one iterated sets the profile fields.
                                if (cookieSavedDataFirstAccount.contains("ds_user_id=" + new JSONObject(new JSONObject(savedInfo).getString("user")).getString("pk") + ";")) {
                                    javaClass.cookieSaved_username = new JSONObject(new JSONObject(savedInfo).getString("user")).getString("username");
                                    javaClass.cookieSaved_fullname = new JSONObject(new JSONObject(savedInfo).getString("user")).getString("full_name");
                                    javaClass.cookieSaved_picProfile = new JSONObject(new JSONObject(savedInfo).getString("user")).getString("profile_pic_url");
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        editor.putString("cookieSaved_username", javaClass.cookieSaved_username);
                        editor.putString("cookieSaved_fullname", javaClass.cookieSaved_fullname);
                        editor.putString("cookieSaved_picProfile", javaClass.cookieSaved_picProfile);
                        editor.apply();
                    }

                    // Runs on every remove click, whether or not anything matched.
                    startActivity(new Intent(accounts.this, splash.class));
                    finishAffinity();
                });

                // Children are attached innermost first. The order of the two row addView calls
                // puts the use card before the remove card.
                linearLayout_accounts_use[j].addView(txtView_accounts_use_switch[j], txtView_accounts_use_params);
                cardView_accounts_use[j].addView(linearLayout_accounts_use[j]);
                linearlayout_accounts_rows[j].addView(cardView_accounts_use[j], card_accounts_use_params);

                linearLayout_accounts_remove[j].addView(txtView_accounts_use_remove[j], txtView_accounts_remove_params);
                cardView_accounts_remove[j].addView(linearLayout_accounts_remove[j]);
                linearlayout_accounts_rows[j].addView(cardView_accounts_remove[j], card_accounts_remove_params);

                linearlayout_accounts_main[j].addView(txt_accounts[j], txt_accounts_params);
                linearlayout_accounts_main[j].addView(linearlayout_accounts_rows[j]);

                cardview_accounts[j].addView(linearlayout_accounts_main[j]);
                // The card reaches the screen only here. Every call that can throw comes before
                // any view is added, so a failed entry leaves nothing half-built.
                lyt_accounts_container.addView(cardview_accounts[j], accounts_cardview_params);
                j++;
            } catch (JSONException e) {
                // A bad entry is only logged, and the loop goes on with the next one.
                e.printStackTrace();
            }
        }
    }


    /**
     * An inner listener that holds one row's values so a click can call this activity's
     * switchAccount. Because it is a non-static inner class, it keeps a reference to the activity.
     */
    class accountSwitcher implements View.OnClickListener {

        String cookieSaved_session_user_id;
        SharedPreferences.Editor editor;
        String cookieSaved_username;
        String cookieSaved_fullname;
        String cookieSaved_picProfile;

        accountSwitcher(String cookieSaved_session_user_id, SharedPreferences.Editor editor, String cookieSaved_username, String cookieSaved_fullname, String cookieSaved_picProfile) {
            this.cookieSaved_session_user_id = cookieSaved_session_user_id;
            this.editor = editor;
            this.cookieSaved_username = cookieSaved_username;
            this.cookieSaved_fullname = cookieSaved_fullname;
            this.cookieSaved_picProfile = cookieSaved_picProfile;
        }

        public void onClick(View v) {
            switchAccount(cookieSaved_session_user_id, editor, cookieSaved_username, cookieSaved_fullname, cookieSaved_picProfile, v);
        }
    }
}
