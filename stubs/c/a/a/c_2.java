// A small replacement for the unserved SVG loader library: the shared loader Response uses for
// .svg images and favicons. It hands each request to its d_2, which holds the current activity.
package c.a.a;

import android.widget.ImageView;

public class c_2 {
    public static c_2 b;

    public d_2 a_5;

    /** Loads the SVG at url into view. */
    public void a(String url, ImageView view) {
        a_5.a(url, view);
    }
}
