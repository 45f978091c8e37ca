package obririx.instaseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

    @Test
    public void typingListsTheMatchesAndATapOpensTheProfile() throws Exception {
        signedIn("ana.viajera");
        search activity = Robolectric.buildActivity(search.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.lyt_search_container);
        ((EditText) activity.findViewById(R.id.etxt_search)).setText("RI");
        // "ri" is in mario.privado and in Luz Marina's full name, whatever the case
        waitFor(() -> rows.getChildCount() == 2);
        String all = allText(rows);
        assertTrue(all.contains("@luz.dibuja\nLuz Marina"));
        assertTrue(all.contains("@mario.privado \uD83D\uDD75\uFE0F\nMario Secreto"));
        assertEquals("\uD83D\uDD0E RI", activity.getTitle().toString());

        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(profile.class.getName(), nextStarted(activity));
        assertTrue(javaClass.goToProfile_username.equals("luz.dibuja") && javaClass.goToProfile_ID.equals("103")
                || javaClass.goToProfile_username.equals("mario.privado") && javaClass.goToProfile_ID.equals("104"));
    }
}
