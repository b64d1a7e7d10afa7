package it.mirko.sh_ort.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.MaterialContainerTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import app.filter.StatusBarColorUpdater;
import it.mirko.sh_ort.api.model.Country;

/**
 * The app's static helpers: the database string converters (the readers of what ResponseDao_Impl
 * writes), the URL finder, the show/hide transitions and sharing.
 */
public final class Utils {
    // The separator ResponseDao_Impl puts between list elements.
    private static final String SEPARATOR = ",,,";

    private Utils() {
    }

    /**
     * Clicks: "3,,,5,,,9" gives [3, 5, 9]. Null or "" gives an empty list; a "null" element (as
     * the writer appends a null Long) gives null.
     */
    public static List<Long> parseClicks(String value) {
        List<Long> clicks = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return clicks;
        }
        // split without a limit drops trailing empty parts. An empty or non-numeric part in the
        // middle makes Long.valueOf throw NumberFormatException.
        for (String part : value.split(SEPARATOR)) {
            clicks.add("null".equals(part) ? null : Long.valueOf(part));
        }
        return clicks;
    }

    /**
     * Countries: "IT-1600000000000,,,FR-1600000001000". Each pair is split at its last '-', so a
     * name with a '-' stays whole; a "null" date gives a null date.
     */
    public static List<Country> parseCountries(String value) {
        List<Country> countries = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return countries;
        }
        for (String part : value.split(SEPARATOR)) {
            // Every pair needs a '-'. Without one, dash is -1 and substring(0, -1) throws.
            int dash = part.lastIndexOf('-');
            String date = part.substring(dash + 1);
            countries.add(new Country(part.substring(0, dash), "null".equals(date) ? null : Long.valueOf(date)));
        }
        return countries;
    }

    /** Strings (images, icons), as joinStrings writes them. Null or "" gives an empty list. */
    public static List<String> parseStrings(String value) {
        if (value == null || value.isEmpty()) {
            return new ArrayList<>();
        }
        // The -1 limit keeps trailing empty parts, so "a,,," reads back as ["a", ""]. An empty
        // list and [""] both write "", and both read back as an empty list.
        return new ArrayList<>(Arrays.asList(value.split(SEPARATOR, -1)));
    }

    /** Joins a string list with ",,,"; a null list is stored as "", like the clicks. */
    public static String joinStrings(List<String> list) {
        return list == null ? "" : String.join(SEPARATOR, list);
    }

    /**
     * The first web URL in the text, with https:// in front when it has no scheme, or null when
     * the text holds none.
     */
    public static String findUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String url = matcher.group();
        return url.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? url : "https://" + url;
    }

    /**
     * Morphs the FAB into the card (show) or the card back into the FAB. Hiding also brings back
     * the status bar colour that MainActivity makes transparent while its launch screen shows.
     */
    public static void morphFab(Activity activity, boolean show, FloatingActionButton fab, MaterialCardView card) {
        // beginDelayedTransition records the current scene, so the visibility changes below must
        // follow it in the same frame to be animated.
        transform(activity, show ? fab : card, show ? card : fab);
        card.setVisibility(show ? View.VISIBLE : View.GONE);
        // INVISIBLE, not GONE, keeps the FAB's place in the layout.
        fab.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (!show) {
            int color = activity.getWindow().getStatusBarColor();
            // Runs the alpha from the bar's current value up to 255, which is fully opaque.
            // StatusBarColorUpdater receives the starting colour.
            ValueAnimator animator = ValueAnimator.ofInt(Color.alpha(color), 255);
            animator.addUpdateListener(new StatusBarColorUpdater(color, activity));
            animator.start();
        }
    }

    /** Slides the edit card down from under the app bar (show) or back up into it. */
    public static void slideEditCard(Activity activity, boolean show, AppBarLayout appBar, MaterialCardView editCard) {
        Slide slide = new Slide(Gravity.TOP);
        slide.setDuration(300);
        slide.addTarget(editCard);
        // As in transform, the visibility change must come after this call to be animated.
        TransitionManager.beginDelayedTransition(root(activity), slide);
        editCard.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Morphs the clicks card into the extended countries card (show), or back. */
    public static void morphCard(Activity activity, boolean show, MaterialCardView from, MaterialCardView to) {
        transform(activity, show ? from : to, show ? to : from);
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        from.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /** Shares the text through the system's share chooser. */
    public static void share(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with its default title.
        activity.startActivity(Intent.createChooser(send, null));
    }

    // A container transform from start to end; the caller then sets the visibilities at once.
    private static void transform(Activity activity, View start, View end) {
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(start);
        transform.setEndView(end);
        transform.addTarget(end);
        transform.setScrimColor(Color.TRANSPARENT);
        transform.setDuration(300);
        TransitionManager.beginDelayedTransition(root(activity), transform);
    }

    private static ViewGroup root(Activity activity) {
        // Transitions are scoped to the activity's content frame.
        return activity.findViewById(android.R.id.content);
    }
}
