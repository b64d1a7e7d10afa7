package app.filter;

import android.graphics.Rect;
import android.transition.Transition;

public class RevealEpicenter extends Transition.EpicenterCallback {

    public final RevealAnimator holder;

    public RevealEpicenter(RevealAnimator holder) {
        this.holder = holder;
    }

    /**
     * Transitions centre on the on-screen area of the first target.
     */
    @Override
    public Rect onGetEpicenter(Transition transition) {
        Rect bounds = new Rect();
        holder.firstTarget.getGlobalVisibleRect(bounds);
        return bounds;
    }
}
