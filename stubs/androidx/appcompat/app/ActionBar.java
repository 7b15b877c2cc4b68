// Stand-in for AndroidX AppCompat's ActionBar (not served here): wraps the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Hides the bar. */
    public void l() {
        bar.hide();
    }
}
