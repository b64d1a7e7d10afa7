// A small replacement for the unserved Spark chart library: its line animator, under the name
// the app uses. It draws a new line from left to right over the animator a's duration.
package c.f.a.d;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.robinhood.spark.SparkView;
import com.robinhood.spark.animation.SparkAnimator;

public class b_2 implements SparkAnimator {
    public final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);

    @Override
    public Animator getAnimation(final SparkView sparkView) {
        a.removeAllUpdateListeners();
        a.addUpdateListener(animation -> sparkView.setAnimationProgress((float) animation.getAnimatedValue()));
        return a;
    }
}
