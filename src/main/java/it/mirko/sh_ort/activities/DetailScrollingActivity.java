/*
 * Shows one shortened link's details and click statistics, and lets the user retitle or star it.
 * onCreate looks up the link's Response in the repository by the transition-name extra, fills the
 * header and wires every listener. It then restores the saved spinner period; onItemSelected
 * builds the current and previous click series, the totals and the variation text, and ends by
 * calling populateCountries. Scrubbing the current graph shows per-point totals and, after a 100
 * ms debounce in updateRunnable, the countries for that point. Title and star edits go through
 * ServerController, and onEdited reports back and replaces the held Response.
 */
package it.mirko.sh_ort.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.platform.MaterialArcMotion;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;
import com.robinhood.spark.SparkView;
import com.robinhood.spark.animation.LineSparkAnimator;
import com.robinhood.ticker.TickerView;

import app.grouping.ClickStats;
import app.grouping.DateClick;
import app.stats.adapter.CountryListAdapter;
import app.stats.adapter.DateFilterAdapter;
import app.stats.adapter.GraphAdapter;
import app.stats.adapter.GraphAdapter.GraphPoint;
import app.ads.AdManager;
import app.server.ServerController;
import app.server.edit.EditListener;
import app.server.edit.EditTitleTask;
import app.network.action.EditPayload;
import app.network.action.ShortAction;
import app.filter.EntryBuilder;
import app.filter.CountryGrouper;
import app.filter.CountryItem;
import app.filter.ClickCountComparator;
import app.filter.ClicksComparator;
import app.filter.ClicksOrderComparator;
import app.filter.SettingsStore;
import app.filter.CountryClicksComparator;
import app.data.ResponseViewModel;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Country;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.ShApp;
import it.mirko.sh_ort.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;

/**
 * The activity is the spinner's item listener and the ServerController's edit listener, so period
 * changes arrive in onItemSelected and edit results arrive in onEdited.
 */
public class DetailScrollingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, EditListener {
    public TextView graphStart;
    public TextView graphEnd;
    /**
     * The link being shown. It is loaded in onCreate and replaced in onEdited, so later edits and
     * star taps use the latest server result.
     */
    public Response response;
    public SettingsStore settingsStore;
    public ServerController serverController;
    public TextView currentDate;
    public TextView previousDate;
    public ViewGroup rootView;
    public ResponseViewModel viewModel;
    public SparkView previousGraph;
    public SparkView currentGraph;
    public SparkView shadeGraph;
    public TickerView currentClicksView;
    public TickerView previousClicksView;
    public GraphAdapter previousAdapter;
    public GraphAdapter currentAdapter;
    public AppCompatSpinner dateSpinner;
    public MaterialCardView clickContainer;
    public AppCompatImageView trendImage;
    public AppCompatImageView starButtonImage;
    /**
     * The totals for the whole selected period, kept so the tickers can return to them when
     * scrubbing stops.
     */
    public int currentTotal;
    public int previousTotal;
    /**
     * The variation line for the selected period, kept so it can be put back when scrubbing stops;
     * it is empty for the total view (position 3).
     */
    public String variationText;
    public Drawable starOnDrawable;
    public Drawable starOffDrawable;
    /**
     * Each graph has its own animator, so the durations set in onCreate (300, 300 and 600 ms)
     * apply to each graph separately.
     */
    public LineSparkAnimator currentAnimator = new LineSparkAnimator();
    public LineSparkAnimator previousAnimator = new LineSparkAnimator();
    public LineSparkAnimator shadeAnimator = new LineSparkAnimator();
    public AdManager adLoader;
    public RecyclerView topCountriesList;
    public CountryListAdapter countryAdapter;
    public MaterialCardView extendedCountriesCard;
    public ViewGroup moreCountriesContainer;
    public CountryGrouper countryHelper;
    /**
     * Runs the debounced updateRunnable; scrub events cancel and repost it, so only the last point
     * held for 100 ms loads countries.
     */
    public Handler chartHandler;

    @Override
    public void finish() {
        // Cancels the detail ad's pending retry on the ad manager's handler so that it does not
        // run after the activity has finished.
        super.finish();
        adLoader.handler.removeCallbacks(adLoader.retryDetailTask);
    }

    @Override
    public void onBackPressed() {
        // Each back press closes one layer: first the edit card, then the expanded countries card,
        // and only then the activity itself.
        if (findViewById(R.id.editCard).getVisibility() == View.VISIBLE) {
            Utils.slideEditCard(this, false, findViewById(R.id.app_bar), findViewById(R.id.editCard));
        } else if (extendedCountriesCard.getVisibility() == View.VISIBLE) {
            Utils.morphCard(this, false, clickContainer, extendedCountriesCard);
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity transitions must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        super.onCreate(savedInstanceState);
        getWindow().setSharedElementsUseOverlay(false);
        // The content frame exists before setContentView, so it can take the transition name that
        // the shared-element transform matches on.
        rootView = findViewById(android.R.id.content);
        settingsStore = ((ShApp) getApplication()).settingsStore;
        // The same extra string is both the transition name and the original-URL key used below to
        // find the Response.
        String transitionName = getIntent().getStringExtra("it.mirko.t_name");
        rootView.setTransitionName(transitionName);
        setContentView(R.layout.activity_detail_scrolling);
        viewModel = new ViewModelProvider(this).get(ResponseViewModel.class);
        response = viewModel.repository.findByOriginalUrl(transitionName);
        countryHelper = new CountryGrouper(response.getCountries());
        chartHandler = new Handler();
        dateSpinner = findViewById(R.id.spinner);
        dateSpinner.setOnItemSelectedListener(this);
        starButtonImage = findViewById(R.id.star_button_image);
        starOffDrawable = getDrawable(R.drawable.ic_star_off);
        starOnDrawable = getDrawable(R.drawable.ic_star_on);
        // The star icon starts from the stored starred flag; onEdited swaps it when a star change
        // comes back from the server.
        Drawable starDrawable = response.isStarred() ? starOnDrawable : starOffDrawable;
        starButtonImage.setImageDrawable(starDrawable);
        serverController = new ServerController(getApplication());
        // Registering this activity makes star edits through submitEdit, and the title task built
        // in the editDone handler, report back to onEdited.
        serverController.editListener = this;
        adLoader = new AdManager(this, AdManager.Space.SPACE_DETAIL);
        ViewGroup nativeContainer = findViewById(R.id.nativeContainer);
        adLoader.loadDetailNativeAd(nativeContainer);
        final DateFilterAdapter adapter = new DateFilterAdapter(this);
        dateSpinner.setAdapter(adapter);
        // Position 3 is the default and stands for the whole period since creation. Setting the
        // selection leads to onItemSelected, which uses the graphs, tickers and adapters created
        // further down in this method.
        int savedPeriod = settingsStore.prefs.getInt("clicks_date", 3);
        dateSpinner.setSelection(savedPeriod);
        clickContainer = findViewById(R.id.click_container);
        moreCountriesContainer = findViewById(R.id.moreCountries);
        ImageView shIcon = findViewById(R.id.sh_icon);
        response.loadFavicon(this, shIcon);
        TextView shName = findViewById(R.id.sh_name);
        shName.setText(response.getSiteName());
        TextView shLink = findViewById(R.id.sh_link);
        String shortUrl = response.getShortUrl();
        String prefix = getResources().getString(R.string.sh);
        // The label is the prefix followed by the short code. The span runs from the prefix length
        // to the end, so only the short code is bold.
        String label = String.format(Locale.US, "%s%s", prefix, shortUrl);
        SpannableStringBuilder sb = new SpannableStringBuilder(label);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        sb.setSpan(boldSpan,
                prefix.length(),
                label.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        shLink.setText(sb);

        TextView shDate = findViewById(R.id.sh_created);
        shDate.setText(response.getFormattedDate());

        ViewGroup descContainer = findViewById(R.id.desc_container);
        // The description row is shown only when the text is non-null and not blank after
        // trimming.
        descContainer.setVisibility(response.getDescription() != null && !TextUtils.isEmpty(response.getDescription().trim()) ?
                View.VISIBLE : View.GONE);
        TextView shDesc = findViewById(R.id.sh_desc);
        shDesc.setText(response.getDescription());

        extendedCountriesCard = findViewById(R.id.extended_countries_container);

        View preventScrollCard = findViewById(R.id.preventScroll);
        // Setting a click listener, even a null one, makes the view clickable, so this card takes
        // the taps that land on it.
        preventScrollCard.setOnClickListener(null);
        topCountriesList = findViewById(R.id.topCountries);
        countryAdapter = new CountryListAdapter();
        RecyclerView extendedCountries = findViewById(R.id.extended_countries);
        topCountriesList.setAdapter(countryAdapter);
        // Both lists share one adapter, so the short list and the expanded card always show the
        // same submitted items.
        extendedCountries.setAdapter(countryAdapter);
        View lessBtn = findViewById(R.id.lessCountries);
        lessBtn.setOnClickListener(view -> onBackPressed());
        Log.e("DetailActivity", "onCreate: date " + DateFormat.getDateTimeInstance().format(new Date(response.getDate())));
        ImageView cardImage = findViewById(R.id.card_image);
        response.loadImage(this, cardImage);
        ViewGroup noStatsContainer = findViewById(R.id.noStats);
        ViewGroup statsContainer = findViewById(R.id.cardStats);
        // With no clicks at all, the empty-state view replaces the statistics card.
        noStatsContainer.setVisibility(response.getClicks().size() > 0 ?
                View.GONE : View.VISIBLE);
        statsContainer.setVisibility(response.getClicks().size() > 0 ?
                View.VISIBLE : View.GONE);
        ViewGroup cardImageContainer = findViewById(R.id.card_image_container);
        // The image container copies whatever visibility loadImage has given the image view at
        // this point.
        cardImageContainer.setVisibility(cardImage.getVisibility());


        // Enter and return both use a 270 ms container transform along an arc. The enter uses a
        // fast-out-slow-in curve and the return a decelerating one.
        setEnterSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
        Transition transition = new MaterialContainerTransform();
        transition.setInterpolator(new FastOutSlowInInterpolator());
        transition.addTarget(android.R.id.content);
        transition.setPathMotion(new MaterialArcMotion());
        transition.setDuration(270);
        Transition returnTransition = new MaterialContainerTransform();
        returnTransition.setInterpolator(new DecelerateInterpolator());
        returnTransition.setPathMotion(new MaterialArcMotion());
        returnTransition.addTarget(android.R.id.content);
        returnTransition.setDuration(270);
        getWindow().setSharedElementEnterTransition(transition);
        getWindow().setSharedElementReturnTransition(returnTransition);

        // Content is laid out behind the status and navigation bars; the insets listener below
        // then moves the toolbar, app bar and countries card clear of them.
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(response.getTitle());
        final AppBarLayout appBar = findViewById(R.id.app_bar);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Shares the short URL formatted into the sh_format string.
        fab.setOnClickListener(view -> Utils.share(this, String.format(getString(R.string.sh_format), response.getShortUrl())));
        View browseButton = findViewById(R.id.browseButton);
        browseButton.setOnClickListener(view -> {
            String originalUrlUnEncoded = Uri.decode(Uri.encode(response.getOriginalUrl(), "UTF-8"));
            // The first constructor argument is the action, so setAction below replaces it with
            // ACTION_VIEW, which opens the original URL.
            Intent intent = new Intent(Intent.CATEGORY_BROWSABLE, Uri.parse(originalUrlUnEncoded));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        });
        // Insets can be applied more than once, so each value is rebuilt from a fixed base and
        // never added to the previous one. The toolbar's top margin becomes the status bar height,
        // and the app bar grows by that height.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.topMargin = insets.getSystemWindowInsetTop();
            toolbar.setLayoutParams(layoutParams);
            int height = (int) getResources().getDimension(R.dimen.app_bar_height);
            CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            appBarParams.height = height + insets.getSystemWindowInsetTop();
            appBar.setLayoutParams(appBarParams);

            CoordinatorLayout.LayoutParams countriesCardParams = (CoordinatorLayout.LayoutParams) extendedCountriesCard.getLayoutParams();
            // The start margin is the base for both vertical margins. For example, with a 16 px
            // margin, a 24 px status bar and a 48 px navigation bar, the top is 40 and the bottom
            // 64 on every pass.
            int margin = countriesCardParams.getMarginStart();
            countriesCardParams.topMargin = margin + insets.getSystemWindowInsetTop();
            countriesCardParams.bottomMargin = margin + insets.getSystemWindowInsetBottom();
            extendedCountriesCard.setLayoutParams(countriesCardParams);
            return insets;
        });

        trendImage = findViewById(R.id.trendImage);
        currentDate = findViewById(R.id.currentDate);
        currentDate.setAlpha(0f);
        previousDate = findViewById(R.id.previousDate);
        previousDate.setAlpha(0f);
        Typeface typeFace = ResourcesCompat.getFont(this, R.font.anton_regular);
        currentClicksView = findViewById(R.id.currentClicks);
        // Limiting the ticker to digits makes its animation roll through numbers only. The
        // previous ticker animates at 600 ms and the current one at 400 ms.
        currentClicksView.setCharacterLists("0123456789");
        currentClicksView.setTypeface(typeFace);
        currentClicksView.setAnimationDuration(400);
        previousClicksView = findViewById(R.id.previousClicks);
        previousClicksView.setCharacterLists("0123456789");
        previousClicksView.setTypeface(typeFace);
        previousClicksView.setAnimationDuration(600);

        currentGraph = findViewById(R.id.currentGraph);
        previousGraph = findViewById(R.id.previousGraph);

        // The current line and its shade share a 300 ms duration so they grow together; the
        // previous line takes 600 ms.
        currentAnimator.animator.setDuration(300);
        shadeAnimator.animator.setDuration(300);
        previousAnimator.animator.setDuration(600);
        currentGraph.setSparkAnimator(currentAnimator);
        shadeGraph = findViewById(R.id.shadeGraph);
        shadeGraph.setSparkAnimator(shadeAnimator);
        previousGraph.setSparkAnimator(previousAnimator);

        Paint previousPaint = previousGraph.getSparkLinePaint();
        // The previous period is drawn dashed: 30 px drawn, then 20 px skipped.
        previousPaint.setPathEffect(new DashPathEffect(new float[]{30f, 20f}, 0f));
        previousPaint.setStrokeCap(Paint.Cap.SQUARE);
        previousGraph.setSparkLinePaint(previousPaint);

        // The shade graph draws the current series again, since it shares currentAdapter, as an
        // unfilled line painted with a vertical gradient.
        Paint shadePaint = shadeGraph.getSparkLinePaint();
        shadePaint.setStrokeCap(Paint.Cap.SQUARE);
        shadeGraph.setFillType(SparkView.FillType.NONE);
        float graphHeight = getResources().getDimension(R.dimen.graph_height);
        float padding = getResources().getDimension(R.dimen.graph_padding) * 2;


        int colorInt = ContextCompat.getColor(this, R.color.colorPrimary);
        // The gradient runs from the top padding to the graph height minus that padding, fading
        // from the primary colour to transparent. Past those points the colours are clamped.
        Shader shader = new LinearGradient(0, padding, 0, graphHeight - padding, colorInt, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        shadePaint.setShader(shader);

        shadeGraph.setSparkLinePaint(shadePaint);

        Paint currentPaint = currentGraph.getSparkLinePaint();
        // Gives the current line a shadow 5 px below it with a 2 px blur.
        currentPaint.setShadowLayer(2.0f, 0, 5.0f, ContextCompat.getColor(this, R.color.colorShadow));
        currentPaint.setStrokeCap(Paint.Cap.SQUARE);
        currentGraph.setSparkLinePaint(currentPaint);


        // The scrub line uses the chip stroke width in the primary colour, with a 10 px glow of
        // the same colour.
        Paint scrubPaint = currentGraph.getScrubLinePaint();
        float stroke = getResources().getDimension(R.dimen.chip_stroke);
        scrubPaint.setStrokeWidth(stroke);
        scrubPaint.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        scrubPaint.setShadowLayer(10.0f, 0, 0.0f, ContextCompat.getColor(this, R.color.colorPrimary));
        scrubPaint.setStrokeCap(Paint.Cap.SQUARE);
        currentGraph.setScrubLinePaint(scrubPaint);


        // Only the current graph can be scrubbed; its listener gets a GraphPoint while the finger
        // moves and null when scrubbing ends.
        currentGraph.setScrubEnabled(true);
        currentGraph.setScrubListener(data -> {
            // Null marks the end of scrubbing: the period totals and variation text come back, the
            // previous date fades out and the trend icon fades in.
            if (data == null) {
                Log.e("SCRUB", "onScrubbed: stopped");
                currentClicksView.setText(String.valueOf(currentTotal), true);
                previousClicksView.setText(String.valueOf(previousTotal), true);
                currentDate.setText(variationText);
                previousDate.animate().alpha(0f);
                trendImage.animate().alpha(1f);
                // Setting a value that no label can equal makes updateRunnable's equality check
                // let the next scrubbed point through, even if it is the same point as before.
                displayedDate = "_";
                // Drops any pending point update so it cannot overwrite the period list that
                // populateCountries restores next.
                chartHandler.removeCallbacks(updateRunnable);
                populateCountries(settingsStore.prefs.getInt("clicks_date", 3));
            }
            // While scrubbing, the tickers show the point's own totals and both date labels show
            // the point's dates.
            if (data instanceof GraphPoint) {
                GraphPoint point = (GraphPoint) data;

                trendImage.setAlpha(0f);
                currentClicksView.setText(String.valueOf(point.currentTotal), true);
                previousClicksView.setText(String.valueOf(point.previousTotal), true);
                if (previousDate.getAlpha() == 0f) previousDate.animate().alpha(1f);
                currentDate.setText(point.currentDate);
                previousDate.setText(point.previousDate);
                selectedDate = point.currentDate;
                chartHandler.removeCallbacks(updateRunnable);
                // Reposting after each removal debounces: the country list reloads only once the
                // finger rests on one point for 100 ms.
                chartHandler.postDelayed(updateRunnable, 100);
                // The "more" link is hidden during scrubbing; populateCountries shows it again
                // after scrubbing ends.
                moreCountriesContainer.setVisibility(View.GONE);
            }
        });

        graphStart = findViewById(R.id.graphStart);
        graphEnd = findViewById(R.id.graphEnd);

        currentAdapter = new GraphAdapter(true);
        currentGraph.setAdapter(currentAdapter);
        // The shade graph shares the current adapter, so it always plots the same data as the
        // current line.
        shadeGraph.setAdapter(currentAdapter);
        previousAdapter = new GraphAdapter(false);
        previousGraph.setAdapter(previousAdapter);

        // Slides the edit card in over the app bar and fills it with the current title. After 330
        // ms it focuses the field, moves the cursor to the end and asks for the soft keyboard.
        findViewById(R.id.edit_button).setOnClickListener(view -> {
            Utils.slideEditCard(this, true, findViewById(R.id.app_bar), findViewById(R.id.editCard));
            EditText editTitle = findViewById(R.id.editTitle);
            editTitle.setText(response.getTitle());
            editTitle.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editTitle.requestFocus();
                    editTitle.setSelection(editTitle.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editTitle, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 330);
        });
        // Hides the keyboard 330 ms later. The onBackPressed call right after it slides the card
        // out, because the card is still visible.
        findViewById(R.id.collapseEdit).setOnClickListener(view -> {
            EditText editTitle = findViewById(R.id.editTitle);
            editTitle.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editTitle.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
                    }
                }
            }, 330);
            onBackPressed();
        });

        // Star changes are sent with the original URL; the new icon is set only when onEdited
        // reports success.
        findViewById(R.id.star_button).setOnClickListener(view -> {
            serverController.submitEdit(response.getOriginalUrl());
        });

        // The toolbar takes the new title at once, before the server answers; onEdited puts back
        // the stored title if the edit fails.
        findViewById(R.id.editDone).setOnClickListener(view -> {
            EditText editTitle = findViewById(R.id.editTitle);
            CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
            toolbarLayout.setTitle(editTitle.getText().toString());
            onBackPressed();

            if (response == null) {
                Toast.makeText(this, "null response", Toast.LENGTH_SHORT).show();
                return;
            }
            String originalUrl = response.getOriginalUrl();
            String newTitle = editTitle.getText().toString();
            // The edit uses the repository's current copy of the link, found by original URL, and
            // sends the new title together with that copy's short code.
            Response edited = serverController.repository.findByOriginalUrl(originalUrl);
            AsyncTask<EditPayload, Void, ShortAction> task = new EditTitleTask(serverController.config, serverController.editListener, serverController.repository, edited);
            // Any JSONException thrown inside the try is turned into a failed onEdited call, so
            // the title is restored just as for a server failure.
            try {
                task.execute(new EditPayload(newTitle, edited.getShortUrl()));
            } catch (JSONException e) {
                serverController.editListener.onEdited(false, edited);
            }
            editTitle.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editTitle.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
                    }
                }
            }, 330);
        });

        // The "more" link grows the clicks card into the expanded countries card; onBackPressed or
        // a tap outside it shrinks it back.
        moreCountriesContainer.setOnClickListener(view -> {
            Utils.morphCard(this, true, clickContainer, extendedCountriesCard);
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e("DetailActivity", "onItemSelected: " + position);
        // The chosen position is saved as "clicks_date". onCreate reads it back as the default
        // period, and the scrub listener uses it to rebuild the country list.
        SharedPreferences.Editor editor = settingsStore.prefs.edit();
        editor.putInt("clicks_date", position);
        editor.apply();
        List<Long> clicks = response.getClicks();
        EntryBuilder clickSeries = new EntryBuilder(clicks);
        // Positions 0, 1 and 2 mean 1, 7 and 30 days. Position 3 counts whole days since creation
        // plus one: a link created 2.5 days ago gives 2 + 1 = 3.
        int days = 0;
        if (position == 0) {
            days = 1;
        } else if (position == 1) {
            days = 7;
        } else if (position == 2) {
            days = 30;
        } else if (position == 3) {
            Date responseDate = new Date((response.getDate()));
            Date now = new Date(System.currentTimeMillis());

            long diff = now.getTime() - responseDate.getTime();
            int daysSinceCreation = (int) (diff / DateUtils.DAY_IN_MILLIS);

            days = daysSinceCreation + 1;
            Log.e("DetailActivity", "getVariation: calcDays = " + response.getFormattedDate());
            Log.e("DetailActivity", "getVariation: calcDays = " + days);
        }
        List<DateClick> current;
        List<DateClick> previous;
        // A one-day period uses the overload without a day count. That includes the total view of
        // a link created less than a day ago, since it also gives 1.
        if (days > 1) {
            current = clickSeries.buildSeries(days, true);
            previous = clickSeries.buildSeries(days, false);
        } else {
            current = clickSeries.buildSeries(true);
            previous = clickSeries.buildSeries(false);
        }
        // One ClickStats holds both series; each adapter takes it, and the boolean given to its
        // constructor selects the current or the previous series.
        ClickStats clickStats = new ClickStats(previous, current);
        currentAdapter.setData(clickStats);
        previousAdapter.setData(clickStats);
        // Animation is requested only when the ticker already shows text.
        currentClicksView.setText(String.valueOf(clickStats.currentTotal()), currentClicksView.getText() != null);
        previousClicksView.setText(String.valueOf(clickStats.previousTotal()), previousClicksView.getText() != null);

        currentTotal = clickStats.currentTotal();
        previousTotal = clickStats.previousTotal();
        clickStats.sumCounts(clickStats.currentItems);
        clickStats.sumCounts(clickStats.previousItems);

        currentDate.setAlpha(1f);
        // The variation is divided by the larger of the two totals. For current 30 and previous
        // 20, that is +10 over 30, giving "+10  (+33.33%)". For current 20 and previous 30, it is
        // "-10  (-33.33%)".
        int variationInt = currentTotal - previousTotal;
        double variationPerc = ((double) variationInt / Math.max(currentTotal, previousTotal)) * 100.0;
        int trendIcon;
        String sign;
        String perc;
        StringBuilder variation = new StringBuilder();
        // A negative number carries its own minus sign, so the explicit sign is "+" only when the
        // variation is zero or more.
        sign = (variationInt >= 0) ? "+" : "";
        if (variationInt != 0) {
            trendIcon = (variationInt > 0) ? R.drawable.ic_trend_up : R.drawable.ic_trend_down;
            perc = String.format(Locale.US, "%.2f", variationPerc);

            variation
                    .append(sign).append(variationInt)
                    .append("  (")
                    .append(sign).append(perc)
                    .append("%)");
        } else {
            // Equal totals give a flat icon and a fixed 0.00%. When both totals are 0 the division
            // above gives NaN, but this branch does not use it.
            trendIcon = R.drawable.ic_trend_flat;
            perc = String.format(Locale.US, "%.2f", 0D);
            variation
                    .append(variationInt)
                    .append("  (")
                    .append(perc)
                    .append("%)");

        }
        // The total view has no earlier period to compare with, so it shows no variation text and
        // hides the trend icon, the previous graph, the previous ticker and the previous date, and
        // shows the shaded line instead.
        variationText = (position == 3) ? "" : variation.toString();
        currentDate.setText(variationText);
        trendImage.setImageDrawable(getDrawable(trendIcon));
        trendImage.setVisibility(position == 3 ? View.INVISIBLE : View.VISIBLE);
        // The axis labels are the names of the first and last current points, so the current
        // series must have at least one item.
        graphStart.setText(clickStats.currentItems.get(0).name);
        graphEnd.setText(clickStats.currentItems.get(clickStats.currentItems.size() - 1).name);
        shadeGraph.setVisibility(position == 3 ? View.VISIBLE : View.INVISIBLE);
        previousGraph.setVisibility(position == 3 ? View.INVISIBLE : View.VISIBLE);
        previousClicksView.setVisibility(position == 3 ? View.INVISIBLE : View.VISIBLE);
        previousDate.setVisibility(position == 3 ? View.INVISIBLE : View.VISIBLE);
        populateCountries(position);
    }

    /**
     * Builds the country list for a period position, saves it as "country_date", shows it, and
     * then updates the "more" link and scrolls the list to its top.
     */
    public final void populateCountries(int position) {
        SharedPreferences.Editor editor = settingsStore.prefs.edit();
        editor.putInt("country_date", position);
        editor.apply();
        List<CountryItem> countryItems = new ArrayList<>();
        List<CountryItem> allCountryItems;
        // The total view merges every recorded country click into one item per country and adds
        // each click's date to that item.
        if (position == 3) {
            //TOTAL
            for (Country country : countryHelper.countries) {
                String countryName = country.getName();
                CountryItem newItem = new CountryItem(countryName, this);
                // When an equal item is already listed, the entry with the same code is found and
                // removed, and its count and dates are folded into the new item. Each country then
                // appears once, with the running total.
                if (countryItems.contains(newItem)) {
                    CountryItem previous = null;
                    for (int k = 0; k < countryItems.size(); k++) {
                        CountryItem existing = countryItems.get(k);
                        if (existing.code.equals(newItem.code)) {
                            previous = existing;
                        }
                    }
                    countryItems.remove(newItem);
                    if (previous != null) {
                        newItem.addCount(previous.count);
                        for (Long clickDate : previous.getDates()) {
                            newItem.dates.add(clickDate);
                        }
                    }
                }
                // The click's own timestamp is added after any merge, so the item's dates grow by
                // one for each click.
                newItem.dates.add(country.getDate());
                countryItems.add(newItem);
            }
            allCountryItems = countryItems;
            Collections.sort(countryItems, new ClickCountComparator(countryHelper));
        } else {
            // Position 3 never reaches this branch, so maxDays here is 1, 7 or 30.
            int maxDays = 0;
            if (position == 0) {
                maxDays = 1;
            } else if (position == 1) {
                maxDays = 7;
            } else if (position == 2) {
                maxDays = 30;
            }

            if (maxDays > 1) {
                // WEEK / MONTH
                for (int i = maxDays; i >= 0; i--) {
                    // The loop counts i down from maxDays to 0, so it visits maxDays + 1 dates
                    // from oldest to today; for 7 that is 8 dates. Each date is formatted with the
                    // default date format to match countryHelper's date keys.
                    long dayMillis = System.currentTimeMillis() - i * DateUtils.DAY_IN_MILLIS;
                    Date day = new Date(dayMillis);
                    DateFormat df = DateFormat.getDateInstance();
                    List<CountryItem> dayItems = countryHelper.getItemsForDate(this, df.format(day));
                    for (CountryItem item : dayItems) {
                        if (countryItems.contains(item)) {
                            CountryItem previous = null;
                            for (int k = 0; k < countryItems.size(); k++) {
                                CountryItem existing = countryItems.get(k);
                                if (existing.code.equals(item.code)) {
                                    previous = existing;
                                }
                            }
                            countryItems.remove(item);
                            if (previous != null) {
                                item.addCount(previous.count);
                                for (Long date : previous.getDates()) {
                                    item.dates.add(date);
                                }
                            }
                        }
                        // Items from different days with the same country are merged as in the
                        // total branch, so each country's count covers the whole range.
                        countryItems.add(item);
                    }
                }
                allCountryItems = countryItems;
            } else {
                // The one-day view keeps only clicks strictly after one day ago and strictly
                // before now.
                allCountryItems = countryItems;
                //SHOW TODAY
                for (Country country : countryHelper.countries) {
                    Date date = new Date(country.getDate());
                    Date now = new Date(System.currentTimeMillis());
                    Date dayAgo = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
                    boolean rightDate = date.after(dayAgo) && date.before(now);
                    if (rightDate) {
                        String countryName = country.getName();
                        CountryItem newItem = new CountryItem(countryName, this);
                        if (countryItems.contains(newItem)) {
                            CountryItem previous = null;
                            for (int k = 0; k < countryItems.size(); k++) {
                                CountryItem existing = countryItems.get(k);
                                if (existing.code.equals(newItem.code)) {
                                    previous = existing;
                                }
                            }
                            countryItems.remove(newItem);
                            if (previous != null) {
                                newItem.addCount(previous.count);
                                for (Long clickDate : previous.getDates()) {
                                    newItem.dates.add(clickDate);
                                }
                            }
                        }
                        newItem.dates.add(country.getDate());
                        countryItems.add(newItem);
                    }
                }
                Collections.sort(countryItems, new ClicksComparator(countryHelper));
            }
        }
        // Whatever order the branch sort gave, this final count sort decides the order shown.
        Collections.sort(countryItems, new ClicksOrderComparator(countryHelper));
        // allCountryItems is the same list as countryItems in every branch. The "more" link
        // appears 600 ms later only when more than five countries are listed.
        countryAdapter.submitList(countryItems);
        List<CountryItem> finalAllCountryItems = allCountryItems;
        topCountriesList.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moreCountriesContainer.setVisibility(finalAllCountryItems.size() > 5 ? View.VISIBLE : View.GONE);
            }
        }, 600);
        topCountriesList.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // calculateSpeedPerPixel returns milliseconds per pixel, so multiplying it by 3
                // makes the scroll three times slower. SNAP_TO_START lines the first item up with
                // the top of the list.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(DetailScrollingActivity.this) {

                    // snaps the target item to the start
                    @Override
                    public int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics) * 3.0F;
                    }
                };
                smoothScroller.setTargetPosition(0);
                RecyclerView.LayoutManager manager = topCountriesList.getLayoutManager();
                Objects.requireNonNull(manager).startSmoothScroll(smoothScroller);
            }
        }, 400);
    }

    /**
     * An empty selection changes nothing; the last period stays on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.e("DetailActivity", "onNothingSelected: ");
    }

    /**
     * The label of the last scrubbed point, set by the scrub listener before updateRunnable is
     * posted.
     */
    public String selectedDate;
    /**
     * The label whose countries are on screen; updateRunnable compares it with selectedDate to
     * skip work when the point has not changed.
     */
    public String displayedDate = "";
    /**
     * Loads the countries for the scrubbed label, first as a whole day and, failing that, as one
     * hour. It then submits the list, gives haptic feedback and scrolls back to the top.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!displayedDate.equals(selectedDate)) {
                Log.e("DetailActivity", "run: " + selectedDate);

                List<CountryItem> countryItems = countryHelper.getItemsForDate(DetailScrollingActivity.this, selectedDate);
                // When no day matches, the label is taken as an hour: clicks in the last 24 hours
                // are grouped when their day and hour, written as "day H:00", equal the label.
                if (countryItems.size() == 0) {
                    // no items for the day: group the last 24 hours by the selected hour
                    Log.e("DetailActivity", "run: calling hour");
                    // Hour matching only looks at clicks from the last 24 hours. Matching clicks
                    // are merged per country code, so each country appears once with its summed
                    // count and all its dates.
                    List<CountryItem> hourItems = new ArrayList<>();
                    for (Country country : countryHelper.countries) {
                        Date date = new Date(country.getDate());
                        Date now = new Date(System.currentTimeMillis());
                        Date dayAgo = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
                        Calendar calendar = GregorianCalendar.getInstance();
                        calendar.setTime(date);
                        if (date.after(dayAgo) && date.before(now)) {
                            String day = DateFormat.getDateInstance().format(country.getDate());
                            // The hour is the unpadded 24-hour field, as in EntryBuilder's labels.
                            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                            String dayHour = day + " " + hour + ":00";
                            Log.e("CountryHelper", "generateCountryItemsHour: " + country.getName() + "==" + day + " " + hour);
                            if (selectedDate.equals(dayHour)) {
                                Log.e("CountryHelper", "generateCountryItemsHour: " + country.getName() + "==" + day + " " + hour);
                                CountryItem newItem = new CountryItem(country.getName(), DetailScrollingActivity.this);
                                if (hourItems.contains(newItem)) {
                                    CountryItem previous = null;
                                    for (int k = 0; k < hourItems.size(); k++) {
                                        CountryItem existing = hourItems.get(k);
                                        if (existing.code.equals(newItem.code)) {
                                            previous = existing;
                                        }
                                    }
                                    hourItems.remove(newItem);
                                    if (previous != null) {
                                        newItem.addCount(previous.count);
                                        for (Long clickDate : previous.getDates()) {
                                            newItem.dates.add(clickDate);
                                        }
                                    }
                                }
                                newItem.dates.add(country.getDate());
                                hourItems.add(newItem);
                            }
                        }
                    }
                    // Hour items are ordered by CountryClicksComparator before they replace the
                    // empty day list.
                    Collections.sort(hourItems, new CountryClicksComparator(countryHelper));
                    countryItems = hourItems;
                }
                for (CountryItem item : countryItems) {
                    Log.e("DetailActivity", "run: " + item.countryName + " = " + item.count);
                }
                // The long-press haptic fires once for each new label shown. Recording
                // displayedDate afterwards keeps the same label from being loaded again.
                countryAdapter.submitList(countryItems);
                topCountriesList.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                displayedDate = selectedDate;
                topCountriesList.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(DetailScrollingActivity.this) {

                            // snaps the target item to the start
                            @Override
                            public int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }

                            @Override
                            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // Nine times the default milliseconds per pixel makes this scroll
                                // slower than the period list's threefold one, and it starts 600
                                // ms after the submit.
                                return super.calculateSpeedPerPixel(displayMetrics) * 9.0F;
                            }
                        };
                        smoothScroller.setTargetPosition(0);
                        RecyclerView.LayoutManager manager = topCountriesList.getLayoutManager();
                        Objects.requireNonNull(manager).startSmoothScroll(smoothScroller);
                    }
                }, 600);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch-down is checked. A tap outside the visible edit card closes it, and
        // a tap outside the expanded countries card shrinks it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (findViewById(R.id.editCard).getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                findViewById(R.id.editCard).getGlobalVisibleRect(outRect);
                // The tap's raw coordinates are tested against the card's global visible
                // rectangle.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    Utils.slideEditCard(this, false, findViewById(R.id.app_bar), findViewById(R.id.editCard));
                    EditText editTitle = findViewById(R.id.editTitle);
                    editTitle.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editTitle.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
                        }
                    }, 330);
                    // Returning true consumes the tap, so it closes the card without also reaching
                    // the view underneath.
                    return true;
                }
            }
            if (extendedCountriesCard.getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                extendedCountriesCard.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    Utils.morphCard(this, false, clickContainer, extendedCountriesCard);
                    return true;
                }
            }
        }
        // Touches inside an open card, and all touches when no card is open, are dispatched as
        // usual.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onEdited(boolean edited, Response r) {
        // On failure the toolbar title, set early by the editDone handler, goes back to the
        // returned Response's title; on success only the star icon is updated.
        if (!edited) {
            Toast.makeText(this, "error, not edited", Toast.LENGTH_LONG).show();
            CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
            toolbarLayout.setTitle(r.getTitle());
        } else {
            starButtonImage.setImageDrawable(r.isStarred() ? starOnDrawable : starOffDrawable);
        }
        // The returned Response replaces the held one in both cases, so later title edits and star
        // taps start from it.
        response = r;

    }

}
