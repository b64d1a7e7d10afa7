// A small replacement for the unserved Spark chart library: its line animator. It draws a new
// line from left to right over its animator's duration.
package com.robinhood.spark.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.robinhood.spark.SparkView;

/**
 * Reveals the line through a clip that widens from the left, where the library's LineSparkAnimator
 * draws it along the path's length.
 */
public class LineSparkAnimator implements SparkAnimator {
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    @Override
    public Animator getAnimation(final SparkView sparkView) {
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(animation -> sparkView.setAnimationProgress((float) animation.getAnimatedValue()));
        return animator;
    }
}
