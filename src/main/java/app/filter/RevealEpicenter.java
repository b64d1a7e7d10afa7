/*
 * Supplies the screen bounds of the reveal's first child as a transition's epicenter; it needs a
 * RevealAnimator that found at least one child, since firstTarget is otherwise null.
 */
package app.filter;

import android.graphics.Rect;
import android.transition.Transition;

public class RevealEpicenter extends Transition.EpicenterCallback {

    public final RevealAnimator reveal;

    public RevealEpicenter(RevealAnimator reveal) {
        this.reveal = reveal;
    }

    @Override
    public Rect onGetEpicenter(Transition transition) {
        Rect bounds = new Rect();
        reveal.firstTarget.getGlobalVisibleRect(bounds);
        return bounds;
    }
}
