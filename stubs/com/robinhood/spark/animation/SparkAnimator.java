// A small replacement for the unserved Spark chart library (com.robinhood.spark): what a
// SparkView asks of the animator given to setSparkAnimator.
package com.robinhood.spark.animation;

import android.animation.Animator;

import com.robinhood.spark.SparkView;

public interface SparkAnimator {
    /** The animation that draws the view's new line; the view starts it. */
    Animator getAnimation(SparkView sparkView);
}
