// A small replacement for the unserved SVG loader library: fetches an SVG off the main thread,
// renders it with the served androidsvg and sets it on the view on the activity's main thread.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.URL;

public class SvgParser {
    private final Activity activity;

    public SvgParser(Activity activity) {
        this.activity = activity;
    }

    public void loadImage(String url, ImageView view) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream input = new URL(url).openStream()) {
                PictureDrawable drawable = new PictureDrawable(SVG.getFromInputStream(input).renderToPicture());
                activity.runOnUiThread(() -> view.setImageDrawable(drawable));
            } catch (Exception e) {
                Log.e("SvgLoader", "could not load " + url, e);
            }
        });
    }
}
