// Stand-in for androidx.appcompat's AppCompatActivity (not served here): the platform Activity,
// with the support action bar handed to the platform's action bar.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
