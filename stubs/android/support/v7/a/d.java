// Stand-in for the support library's action bar activity base, under the short name the app
// calls. f() hands out the framework action bar.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;

public class d extends Activity {

    public a f() {
        return new a(getActionBar());
    }

    /** The action bar as the app calls it. */
    public static class a {
        private final ActionBar bar;

        a(ActionBar bar) {
            this.bar = bar;
        }

        /** Shows or hides the up arrow. */
        public void a(boolean showUp) {
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(showUp);
            }
        }
    }
}
