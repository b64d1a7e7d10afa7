// A small replacement for the unserved SVG loader library: the shared loader Response uses for
// .svg images and favicons. It hands each request to its SvgParser, which holds the current
// activity.
package com.ahmadrosid.svgloader;

import android.widget.ImageView;

public class SvgLoader {
    public static SvgLoader svgLoader;

    public SvgParser svgParser;

    /** Loads the SVG at url into view. */
    public void load(String url, ImageView view) {
        svgParser.loadImage(url, view);
    }
}
