/*
 * Shows the title, image and description of a saved Response, found by its original URL, which
 * arrives as the transition name extra. The same string becomes the content root's transition
 * name. The caller's shared element with that name then expands into the whole screen through a
 * Material container transform on enter and return. The window feature is requested before
 * super.onCreate and setContentView, and the transitions are set on the window during onCreate.
 */
package it.mirko.sh_ort.activities;

import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;

import app.data.ResponseViewModel;

import com.google.android.material.transition.platform.MaterialArcMotion;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;

public class DetailActivity extends AppCompatActivity {
    public ViewGroup rootView;
    public ResponseViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting a window feature after content is set throws, so this comes first.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        super.onCreate(savedInstanceState);
        // Shared elements are drawn in their own view hierarchy rather than in the window overlay.
        getWindow().setSharedElementsUseOverlay(false);
        rootView = findViewById(android.R.id.content);
        String transitionName = getIntent().getStringExtra("it.mirko.t_name");
        rootView.setTransitionName(transitionName);
        setContentView(R.layout.activity_detail);
        viewModel = new ViewModelProvider(this).get(ResponseViewModel.class);
        // The lookup key is the same string used as the transition name.
        Response response = viewModel.repository.findByOriginalUrl(transitionName);
        ((TextView) findViewById(R.id.sh_title)).setText(response.getTitle());
        response.loadImage(this, findViewById(R.id.head_image));
        ((TextView) findViewById(R.id.sh_desc)).setText(response.getDescription());
        // This callback lets the container transform capture the shared view across the two
        // activities.
        setEnterSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
        Transition sharedEnter = new MaterialContainerTransform();
        sharedEnter.setInterpolator(new FastOutSlowInInterpolator());
        sharedEnter.addTarget(android.R.id.content);
        sharedEnter.setPathMotion(new MaterialArcMotion());
        // Enter and return differ only in interpolator: fast-out-slow-in going in, decelerate
        // coming back, both 270 ms along an arc.
        sharedEnter.setDuration(270);
        Transition sharedReturn = new MaterialContainerTransform();
        sharedReturn.setInterpolator(new DecelerateInterpolator());
        sharedReturn.setPathMotion(new MaterialArcMotion());
        sharedReturn.addTarget(android.R.id.content);
        sharedReturn.setDuration(270);
        getWindow().setSharedElementEnterTransition(sharedEnter);
        getWindow().setSharedElementReturnTransition(sharedReturn);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
