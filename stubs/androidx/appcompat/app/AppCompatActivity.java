// Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): the platform Activity with the one member the app calls.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /** The action bar, or null when the window has none. */
    public ActionBar s() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
