/*
 * Prepares a staggered reveal of a container's direct children: each child is hidden, and a
 * combined fade-in and slide-up transition is built whose start delay depends on each view's
 * distance from the bottom edge. The constructor builds the transition but does not run it;
 * RevealEpicenter reads firstTarget to centre it.
 */
package app.filter;

import android.transition.Fade;
import android.transition.SidePropagation;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RevealAnimator {
    public ViewGroup parent;
    public List<View> targets;
    public View firstTarget;

    public boolean noTargets;
    public Transition transition;

    public RevealAnimator(ViewGroup p) {
        parent = p;
        targets = new ArrayList<>();
        for(int i = 0; i < parent.getChildCount(); i++) {
            targets.add(parent.getChildAt(i));
        }
        Log.e("Epic", "Epic: targets= " + targets.size());

        try {
            // An empty container throws here; noTargets is then set, no view is hidden and
            // transition stays null.
            firstTarget = targets.get(0);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            noTargets = true;
        }

        if(noTargets) return;
        for(View v : targets) {
            v.setVisibility(View.INVISIBLE);
        }

        Fade fadeIn = new Fade(Fade.IN);
        Slide slideIn = new Slide(Gravity.BOTTOM);
        slideIn.setInterpolator(new LinearOutSlowInInterpolator());

        TransitionSet set = new TransitionSet();
        set.addTransition(fadeIn);
        set.addTransition(slideIn);
        transition = set;

        SidePropagation propagation = new SidePropagation();
        propagation.setSide(Gravity.BOTTOM);
        // Views nearer the bottom start first; a speed under 1 stretches the gap in start delay
        // between the nearest and farthest views beyond one transition duration.
        propagation.setPropagationSpeed(0.6f);
        transition.setPropagation(propagation);

        transition.setInterpolator(new LinearOutSlowInInterpolator());
        transition.setDuration(220);
        transition.setStartDelay(200);
    }
}
