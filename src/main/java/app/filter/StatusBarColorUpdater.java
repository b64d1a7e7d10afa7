package app.filter;

import android.animation.ValueAnimator;
import android.app.Activity;

import androidx.core.graphics.ColorUtils;

/**
 * Each frame passes the fixed start color and the animated value, which must be an Integer, to
 * ColorUtils.setAlphaComponent and sets the result as the status bar color.
 */
public final class StatusBarColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int fromColor;
    public final Activity activity;

    public StatusBarColorUpdater(int from, Activity activity) {
        fromColor = from;
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int color = ColorUtils.setAlphaComponent(fromColor, (int) animation.getAnimatedValue());

        activity.getWindow().setStatusBarColor(color);
    }
}
