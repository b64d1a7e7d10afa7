/*
 * Shows the signed-in user's shortened links, with a bottom sheet for navigation and filters, a
 * rail on tablets, and a floating button that morphs into a URL entry box. On sign-in it starts
 * ShortService with a list action for the user's email. The ResponseViewModel's LiveData then
 * calls onChanged, which rebuilds the filter chips and the adapter items for the view mode stored
 * in SettingsStore. Service outcomes such as list errors, deletions and edits arrive as broadcasts
 * to ResponseReceiver, which is registered only between onResume and onPause. Rail taps,
 * navigation items, sheet collapses, ad loads and restores all end in onChanged. The view mode,
 * the cached native ad and the responses list are state shared across all these paths.
 */
package it.mirko.sh_ort.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.stats.adapter.StatsAdapter;
import app.stats.adapter.LegacySwipeCallback;
import app.grouping.ClickStats;
import app.grouping.DateClick;
import app.grouping.SizeComparator;
import app.grouping.TotalComparator;
import app.grouping.SiteEntry;
import app.grouping.CountComparator;
import app.grouping.Grouper;
import app.grouping.StatsItem;
import app.ads.AdManager;
import app.auth.SignInActivity;
import app.data.ResponseRepository;
import app.data.ResponseViewModel;
import app.network.list.ListResult;
import app.filter.EntryBuilder;
import app.filter.DelayedChipClickListener;
import app.filter.NotchedEdgeTreatment;
import app.filter.FilterController;
import app.filter.ListBinder;
import app.filter.RevealAnimator;
import app.filter.RevealEpicenter;
import app.filter.SettingsStore;
import app.filter.FilterClickListener;
import app.filter.ChipClickListener;

import com.facebook.ads.NativeAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.ShApp;
import it.mirko.sh_ort.core.background.ShortService;
import it.mirko.sh_ort.utils.CustomEditText;
import it.mirko.sh_ort.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the observer of the response list and as listener or host for the adapter, the URL
 * field's keyboard dismissal, the navigation menu, the ad manager and the rail clicks. Each of
 * these callbacks lands in this one activity and works on its shared fields.
 */
public class MainActivity extends SignInActivity implements Observer<List<Response>>,
                                                            StatsAdapter.ItemClickListener,
                                                            StatsAdapter.SiteListener,
                                                            CustomEditText.OnIMEDismissedListener,
                                                            NavigationView.OnNavigationItemSelectedListener,
                                                            AdManager.AdHost,
                                                            StatsAdapter.StatsHost,
                                                            View.OnClickListener {

    public static final int DEFAULT_INDEX = 0;


    public ViewGroup profileContainer;
    public ShapeableImageView profileImage;
    public TextView profileName;
    public TextView nameInitials;
    public Button signOutButton;
    public ViewGroup signInContainer;
    public SignInButton signInButton;
    public ResponseViewModel viewModel;

    public RecyclerView overviewList;
    public BottomAppBar bottomAppBar;
    public CoordinatorLayout coordinator;
    public MaterialCardView newBox;
    public FloatingActionButton fab;
    public CustomEditText urlToShort;
    public TextInputLayout inputLayout;
    /**
     * True from showIn until closeSearch, while the URL box is open. onBackPressed checks it
     * first, so back closes the box before it touches the sheet or the activity.
     */
    public boolean editOpen;
    public ViewGroup editContainer;
    public View maskClick;
    public ViewGroup navSheet;
    public BottomSheetBehavior<ViewGroup> navSheetBehavior;
    /**
     * Set on a fresh start and when the sign-in button is tapped. The next onChanged clears it and
     * runs the launch-screen morph and the row reveal once; otherwise it only toggles the launch
     * screen.
     */
    public boolean animateList;
    /**
     * Email of the signed-in account, or null after sign-out. onChanged uses it to decide whether
     * the launch screen stays visible.
     */
    public String email;
    public View bottomSheetScrim;
    public NavigationView navigationView;

    public ViewGroup navContainer;
    public ViewGroup filterContainer;
    public ChipGroup filterChipGroup;
    public ChipGroup dateChipGroup;
    public ChipGroup favouritesChipGroup;
    public FilterController filterController;
    public MaterialButton confirmFilter;
    /**
     * A single instance, so the object registered in onResume is the same one unregistered in
     * onPause.
     */
    public ResponseReceiver receiver = new ResponseReceiver();
    public SettingsStore settings;

    /**
     * Latest list given to onChanged. Rebuilds started by the sheet, the rail, the ad and the
     * receiver reuse it instead of reading the LiveData again.
     */
    public List<Response> responses = new ArrayList<>();
    public StatsAdapter adapter;
    public MaterialCardView launchScreen;
    public AdManager adManager;
    /**
     * Ad row source for onChanged; null means no ad row is added. It is set by onNativeAdLoaded,
     * or taken from ShApp.nativeAd on sign-in and on restore.
     */
    public NativeAd nativeAd;
    public ListBinder listBinder;
    public MaterialCardView detailContainerCard;
    public ViewGroup detailContainerInner;
    public ViewGroup rail;
    public ViewGroup railOverview;
    public ViewGroup railListAll;
    public ViewGroup railBest;
    public ViewGroup railFilter;

    /**
     * Runs after the list lays out its new rows and reveals them with a transition whose epicenter
     * comes from RevealEpicenter. It is registered only from onChanged, and only while animateList
     * is set.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first, so it fires once per registration; otherwise every later layout pass
            // would run the reveal again.
            overviewList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // reveal the list items
            RevealAnimator reveal = new RevealAnimator(overviewList);
            // When RevealAnimator finds nothing to reveal, no transition is started.
            if (!reveal.noTargets) {
                reveal.transition.setEpicenterCallback(new RevealEpicenter(reveal));
                // The delayed transition must begin before the targets turn visible, so that the
                // visibility change is what gets animated.
                TransitionManager.beginDelayedTransition(reveal.parent, reveal.transition);
                for (View view : reveal.targets) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public void onSignedIn(@NonNull GoogleSignInAccount account) {

        // An ad already held is kept. Otherwise the one cached in the application object by
        // onSaveInstanceState is taken. Only when both are empty is a new ad requested, and it
        // comes back through onNativeAdLoaded.
        if (nativeAd == null) {
            if (ShApp.nativeAd == null) {
                adManager.loadNativeAd(null);
            } else {
                nativeAd = ShApp.nativeAd;
            }
        }

        fab.setVisibility(View.VISIBLE);
        bottomAppBar.setVisibility(View.VISIBLE);
        signInContainer.setVisibility(View.GONE);
        profileContainer.setVisibility(View.VISIBLE);
        Picasso.get().load(account.getPhotoUrl()).into(profileImage);
        // Initials are the first letters of the given and family names, with a space for any
        // missing name. A given name starting with M and no family name gives "M ".
        nameInitials.setText(String.format(Locale.US,"%s%s",
                account.getGivenName() != null ? account.getGivenName().charAt(0) : ' ',
                account.getFamilyName() != null ? account.getFamilyName().charAt(0) : ' '));

        Log.e("MainActivity", "signedIn: initials = "+nameInitials.getText());
        profileName.setText(account.getDisplayName());

        email = account.getEmail();
        Log.e("MainActivity", "signedIn: email " + email);

        // load the list of the user
        Intent intent = new Intent(this, ShortService.class);
        intent.setAction("it.mirko.sh_ort.core.background.action.LIST");
        intent.putExtra("it.mirko.sh_ort.core.background.extra.USER", email);
        // ContextCompat uses startForegroundService on newer platforms and startService on older
        // ones. The list broadcasts that follow are handled by ResponseReceiver.
        ContextCompat.startForegroundService(this, intent);

        // On an animated start the status bar turns fully transparent: its color keeps its RGB and
        // gets alpha 0.
        if (animateList) {
            int color = ColorUtils.setAlphaComponent(getWindow().getStatusBarColor(), 0);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void setupViews(@Nullable Bundle savedInstanceState) {
        // The install-source check runs before any view is bound. finish() only schedules the
        // close, so the rest of this method still runs.
        if (!AdManager.isInstalledFromStore(this)) {
            Toast.makeText(this, "Please uninstall and download from Google Play!", Toast.LENGTH_LONG).show();
            finish();
        }
        detailContainerInner = findViewById(R.id.detailContainerInner);

        detailContainerCard = findViewById(R.id.detailContainerCard);
        // A null click listener still makes the card clickable, so taps on it do not fall through
        // to the views beneath.
        detailContainerCard.setOnClickListener(null);

        listBinder = new ListBinder();


        adManager = new AdManager(this, AdManager.Space.SPACE_MAIN);
        // host is set so the manager can call back into this activity through the AdHost
        // interface.
        adManager.host = this;

        // Settings come from the application object, so the view mode and filters outlive this
        // activity.
        settings = ((ShApp) getApplication()).settingsStore;

        launchScreen = findViewById(R.id.launchScreen);
        // Like the detail card, the launch screen becomes clickable and swallows taps meant for
        // the list under it.
        launchScreen.setOnClickListener(null);

        navContainer = findViewById(R.id.nav_container);
        // Both sheet containers start hidden. The navigation icon, the filter menu item and the
        // rail filter each show exactly one of them before expanding the sheet.
        navContainer.setVisibility(View.GONE);
        filterContainer = findViewById(R.id.filter_container);
        filterContainer.setVisibility(View.GONE);
        filterChipGroup = findViewById(R.id.filter_chip_group);
        dateChipGroup = findViewById(R.id.filter_chip_group_date);
        favouritesChipGroup = findViewById(R.id.filter_chip_group_favourites);
        confirmFilter = findViewById(R.id.confirm_filter);

        // A null bundle means a fresh start, so the first list gets the reveal animation. After
        // recreation the list appears without it.
        if (savedInstanceState == null) {
            animateList = true;
        }


        /*
         * rails
         */
        rail = findViewById(R.id.rail);
        railOverview = findViewById(R.id.rail_overview);
        railListAll = findViewById(R.id.rail_list_all);
        railBest = findViewById(R.id.rail_best);
        railFilter = findViewById(R.id.rail_filter);

        // All four rail items share onClick, which tells them apart by view id.
        railOverview.setOnClickListener(this);
        railListAll.setOnClickListener(this);
        railBest.setOnClickListener(this);
        railFilter.setOnClickListener(this);

        /*
         * navigation
         */

        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        bottomSheetScrim = findViewById(R.id.bottomSheetScrim);

        // bottom sheet
        nameInitials = findViewById(R.id.nameInitials);

        navSheet = findViewById(R.id.nav_sheet);
        // Makes the sheet clickable, so taps on its empty areas are not passed to the list behind
        // it.
        navSheet.setOnClickListener(null);
        navSheetBehavior = BottomSheetBehavior.from(navSheet);

        // FilterController receives the sheet behavior, the settings and the chip groups.
        // onChanged later fills its date, type and site groups.
        filterController = new FilterController(this, dateChipGroup,
                settings, confirmFilter, navSheetBehavior, filterChipGroup, listBinder, favouritesChipGroup);


        navSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every collapse rebuilds the list, so a view mode or filter picked in the sheet
                // takes effect when the sheet closes.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Log.e("MainActivity", "onStateChanged: sheet closed, go to "+settings.getViewMode());
                    onChanged(responses);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The scrim fades with the sheet: offset 0 while collapsed gives alpha 0, and
                // offset 1 when fully expanded gives alpha 1.
                bottomSheetScrim.setAlpha(slideOffset);
            }
        });

        maskClick = findViewById(R.id.maskClick);
        // The empty listener makes the mask clickable. While showIn shows it, taps are swallowed
        // instead of reaching the list.
        maskClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        editContainer = findViewById(R.id.edit_container);
        inputLayout = findViewById(R.id.inputLayout);
        fab = findViewById(R.id.fab);

        newBox = findViewById(R.id.new_box);

        bottomAppBar = findViewById(R.id.b_app_bar);

        // Base bottom padding for the list; the bottom inset is added to it each time insets
        // arrive.
        int padding = getResources().getDimensionPixelSize(R.dimen.list_padding_bottom);

        overviewList = findViewById(R.id.overview);
        coordinator = findViewById(R.id.coordinator);

        // These flags lay the content out behind the status and navigation bars, so the insets
        // listener below must pad each view itself.
        coordinator.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Each pass sets paddings from the current insets instead of adding to earlier values, so
        // repeated dispatches do not pile up. Only the list adds its fixed base: a base of 56 and
        // a bottom inset of 48 give 104.
        ViewCompat.setOnApplyWindowInsetsListener(coordinator, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // nav padding
                detailContainerInner.setPadding(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

                // overview padding
                overviewList.setPadding(overviewList.getPaddingLeft(),
                        insets.getSystemWindowInsetTop(),
                        overviewList.getPaddingRight(),
                        padding + insets.getSystemWindowInsetBottom());

                // bottom navigation bar
                bottomAppBar.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                // fab edit text padding
                editContainer.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                // nav bottom sheet padding
                navSheet.setPadding(insets.getSystemWindowInsetLeft(), navSheet.getPaddingTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                // bottom sheet scrim margins
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheetScrim.getLayoutParams();
                // The scrim is inset with margins rather than padding, so it is drawn only in the
                // area between the system bars.
                params.leftMargin = insets.getSystemWindowInsetLeft();
                params.rightMargin = insets.getSystemWindowInsetRight();
                params.topMargin = insets.getSystemWindowInsetTop();
                params.bottomMargin = insets.getSystemWindowInsetBottom();
                bottomSheetScrim.setLayoutParams(params);

                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });

        // Phones get the bottom app bar with its navigation and filter actions. Tablets use the
        // rail, and onResume hides the bar there.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (!isTablet) {
            VectorDrawableCompat navIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_menu, null);

            if (navIcon != null) {
                Drawable wrapped = DrawableCompat.wrap(navIcon);
                // The menu icon is wrapped before tinting, so DrawableCompat can apply the tint on
                // older platforms too.
                wrapped.setTint(ContextCompat.getColor(this, R.color.colorOnPrimary));
                bottomAppBar.setNavigationIcon(wrapped);
            }


            // Opens the sheet on the navigation container and hides the filter container that
            // shares the sheet.
            bottomAppBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navContainer.setVisibility(View.VISIBLE);
                    filterContainer.setVisibility(View.GONE);
                    navSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            // A custom notch edge, built from the bar's own cradle margin, corner radius and
            // vertical offset, replaces the top edge of the bar's background shape.
            NotchedEdgeTreatment centerFabCradle = new NotchedEdgeTreatment(bottomAppBar.getFabCradleMargin(), bottomAppBar.getFabCradleRoundedCornerRadius(), bottomAppBar.getCradleVerticalOffset());

            // The cast relies on the bar's background being the MaterialShapeDrawable that
            // BottomAppBar installs.
            MaterialShapeDrawable materialShapeDrawable = (MaterialShapeDrawable)
                    bottomAppBar.getBackground();

            ShapeAppearanceModel shapeAppearanceModel = materialShapeDrawable.getShapeAppearanceModel().toBuilder()
                    .setTopEdge(centerFabCradle).build();


            materialShapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);

            bottomAppBar.setFabAnimationMode(BottomAppBar.FAB_ANIMATION_MODE_SLIDE);

            // onNavigationItemSelected and onResume show the filter item only in list mode.
            bottomAppBar.inflateMenu(R.menu.menu_filter);
            bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_filter) {
                        navContainer.setVisibility(View.GONE);
                        filterContainer.setVisibility(View.VISIBLE);
                        navSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    // After opening the sheet on the filter container, the click is still reported
                    // as not consumed.
                    return false;
                }
            });
        }
        // Each of the adapter's three callback slots points at this activity, so item clicks and
        // site events come back here.
        adapter = new StatsAdapter(this);

        adapter.listener = this;

        adapter.itemClickListener = this;

        adapter.statsHost = this;

        overviewList.setAdapter(adapter);

        // Swiping is handled by LegacySwipeCallback on the same adapter. A swiped item can come
        // back through restorePosition.
        new ItemTouchHelper(new LegacySwipeCallback(adapter))
                .attachToRecyclerView(overviewList);

        // ViewModelProvider returns the same ResponseViewModel across configuration changes of
        // this activity, so its repository and LiveData survive recreation.
        viewModel = new ViewModelProvider(this)
                .get(ResponseViewModel.class);

        // With this activity as lifecycle owner, onChanged runs on the main thread only while the
        // activity is at least started, and the observer is removed on destroy.
        viewModel.repository.responses.observe(this, this);

        profileContainer = findViewById(R.id.profileContainer);
        // On tablets the profile area is the sign-out control: a long press signs out, and a short
        // tap only shows a hint.
        if (isTablet) {
            profileContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Cleared as the sign-out button does, so onChanged shows the launch screen.
                    email = null;
                    signInClient.signOut();
                    handleSignInResult(null);
                    // Utils.morphFab with true grows the launch screen out of the FAB, as showIn
                    // does for the URL box.
                    Utils.morphFab(MainActivity.this, true, fab, launchScreen);
                    return true;
                }
            });
            profileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar snackbar = Snackbar.make(profileContainer,
                            "Long press to sign out",
                            Snackbar.LENGTH_SHORT);
                    snackbar.setAnchorView(fab);
                    snackbar.show();
                }
            });
        }

        profileImage = findViewById(R.id.profileImage);
        profileName = findViewById(R.id.profileName);
        signOutButton = findViewById(R.id.signOut);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // email is cleared before handleSignInResult, so later onChanged calls see the
                // signed-out state and keep the launch screen up.
                email = null;
                signInClient.signOut();
                handleSignInResult(null);
                // If the sheet was expanded, the collapse fires the sheet callback, which rebuilds
                // the list with email already null.
                navSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Utils.morphFab(MainActivity.this, true, fab, launchScreen);
            }
        });
        signInContainer = findViewById(R.id.signInContainer);
        signInButton = findViewById(R.id.signIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets animateList so the list that arrives after this sign-in gets the
                // launch-screen morph and reveal. Request code 1 marks the sign-in result.
                animateList = true;
                startActivityForResult(signInClient.getSignInIntent(), 1);
            }
        });

        urlToShort = findViewById(R.id.urlToShort);
        // Dismissing the keyboard from this field calls onIMEDismissed, which closes the URL box.
        urlToShort.setOnIMEDismissedListener(this);
        // text view
        urlToShort.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // the user is typing, so no need to display any error message
                inputLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // set the edit text (again) in focus, so to display
                // the virtual keyboard (if it is not visible)
                urlToShort.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // edit text
        urlToShort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // the user is typing, so no need to display any error message
                if (hasFocus)
                    inputLayout.setError(null);
            }
        });

        urlToShort.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of Enter is handled; every other key, and the key-up of Enter,
                // fall through as unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                            // clear the edit text from focus
                            urlToShort.clearFocus();

                            // Returning false here leaves the Enter event to the default handling.
                            if (urlToShort.getText() == null) {
                                Toast.makeText(MainActivity.this,
                                        "error: null edit text",
                                        Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            // get the url string, adding the scheme
                            // if the user omitted it
                            String url = urlToShort.getText().toString();
                            if (Patterns.WEB_URL.matcher(url).matches()
                                    && !url.matches("^(http|https)://.*$"))
                                url = "https://" + url;

                            // Utils.findUrl must find a URL in the text. Otherwise the field shows
                            // the error, shakes and vibrates, and the key is consumed without
                            // starting anything.
                            if (url == null || url.isEmpty()
                                    || Utils.findUrl(url) == null) {
                                // not a valid url
                                inputLayout.setError("not valid");

                                // shake the input field and vibrate
                                long duration = 640;
                                float dimension = getResources().getDimension(R.dimen.shake_max);
                                // The field swings to both sides with halving reach: the full
                                // dimension, then half, a quarter and an eighth, before settling
                                // at 0 over 640 ms.
                                ObjectAnimator.ofFloat(inputLayout, View.TRANSLATION_X,
                                        0.0F, dimension, -dimension,
                                        dimension / 2.0F, -dimension / 2.0F,
                                        dimension / 4.0F, -dimension / 4.0F,
                                        dimension / 8.0F, -dimension / 8.0F,
                                        0.0F).setDuration(duration).start();
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // With a duration of 640, unit is 53 and the pattern is 160, 71,
                                // 53, 53, 38, 42, 53, 35 ms. The first value is the delay before
                                // vibrating, and the rest alternate between on and off.
                                long unit = duration / 12L;
                                long[] pattern = new long[]{
                                        duration / 3L - unit,
                                        duration / 9L,
                                        duration / 6L - unit,
                                        unit,
                                        duration / 7L - unit,
                                        duration / 15L,
                                        duration / 6L - unit,
                                        duration / 18L};
                                if (vibrator != null) {
                                    // Waveform effects need API 26; older platforms take the raw
                                    // pattern. A repeat index of -1 plays it once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                                    } else {
                                        vibrator.vibrate(pattern, -1);
                                    }
                                }
                                return true;
                            }



                            // dispose the edit text
                            urlToShort.setText(null);

                            // restore the layout after the IME is dismissed
                            urlToShort.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onIMEDismissed();
                                }
                            }, 300);

                            // launch create short activity
                            Intent i = new Intent(MainActivity.this, CreateShortActivity.class);
                            i.putExtra("it.mirko.sh_ort.EXTRA_SHORT", url);
                            i.setAction("it.mirko.sh_ort.ACTION_SHORT");
                            startActivityForResult(i, 100);

                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onSignedOut() {
        // The signed-out state shows the sign-in prompt and hides the profile, the FAB and the
        // bottom bar.
        signInContainer.setVisibility(View.VISIBLE);
        profileContainer.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        bottomAppBar.setVisibility(View.GONE);
        // Same transparent status bar as an animated sign-in: the color keeps its RGB and gets
        // alpha 0.
        int color = ColorUtils.setAlphaComponent(getWindow().getStatusBarColor() , 0);
        getWindow().setStatusBarColor(color);
        // Starts a delayed transition on the launch screen, so layout changes under it in this
        // frame are animated.
        TransitionManager.beginDelayedTransition(launchScreen);
    }

    @Override
    public void onIMEDismissed() {
        Log.e("MainActivity", "onIMEDismissed: ");

        // closeSearch runs 150 ms after the dismissal. It also clears the field and morphs the box
        // back into the FAB.
        urlToShort.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeSearch();
            }
        }, 150);
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        Log.e("MainActivity", "onNativeLoaded: called");
        // Only the first ad is kept, and only once there are responses to show. With an empty list
        // the ad is not stored, so nativeAd stays null for later rebuilds.
        if (nativeAd == null) {
            if (!responses.isEmpty()) {
                Log.e("MainActivity", "onNativeLoaded: inflated");
                nativeAd = ad;
                // The rebuild inserts the ad row in whatever view mode is active.
                onChanged(responses);
            }

        }
    }

    /**
     * Rebuilds everything that depends on the response list: the three chip groups in the filter
     * sheet, the adapter rows for the saved view mode, the clipboard suggestion icon and the
     * launch-screen state. It is called by the LiveData observer and directly after sheet
     * collapses, rail clicks, ad loads, broadcasts and restores. Each run first removes the
     * previous run's chips, so repeated calls with the same list give the same chips.
     */
    @Override
    public void onChanged(List<Response> responses) {
        Log.e("MainActivity", "onChanged: ");
        // Stored so that rebuilds started from other callbacks use this list.
        this.responses = responses;

        // Grouper builds the per-site groups, the total and the link entries that the chips and
        // rows below read.
        Grouper stats = new Grouper(responses);

        // date filter chips
        filterController.responses = responses;
        // Chips are rebuilt from scratch each time: the old chips and their listeners are dropped
        // before the new ones are added.
        filterController.dateGroup.removeAllViews();
        for (int i = 0; i < filterController.rangeChipIds.length; i++) {
            Chip chip = new Chip(filterController.activity, null);
            chip.setShapeAppearanceModel(new ShapeAppearanceModel().withCornerSize(0.0F));
            chip.setChipIconSizeResource(R.dimen.text_margin);
            chip.setChipBackgroundColorResource(R.color.chip_stroke_selector);
            chip.setCheckable(true);
            chip.setChipStrokeWidthResource(R.dimen.chip_stroke);
            chip.setChipStrokeColorResource(R.color.chip_stroke_selector);
            chip.setStateListAnimator(null);
            chip.setRippleColorResource(R.color.colorPrimaryRipple);
            chip.setCheckedIconVisible(false);
            chip.setTextAppearance(R.style.Overline);
            chip.setChipMinHeightResource(R.dimen.chip_min_height);
            chip.setCheckedIconResource(R.drawable.ic_chip_check);
            // The index picks the label: 0 maps to date_filter_none, 1 to date_filter_week, 2 to
            // date_filter_month and 3 to date_filter_custom.
            chip.setText(filterController.activity.getString(i != 0
                    ? i != 1
                    ? i != 2 ? i != 3 ? 0 : R.string.date_filter_custom
                    : R.string.date_filter_month : R.string.date_filter_week
                    : R.string.date_filter_none));
            // The chip id is its index, so the checked state compares the saved date filter
            // against that index.
            chip.setId(i);
            chip.setChecked(filterController.settings.getDateFilter() == i);
            // Date chip clicks go through DelayedChipClickListener, which holds the controller and
            // the chip.
            chip.setOnClickListener(new DelayedChipClickListener(filterController, chip));
            filterController.dateGroup.addView(chip);
        }
        filterController.filterResponses(filterController.responses);

        // type filter chips
        filterController.typeGroup.setSingleSelection(true);
        filterController.typeGroup.removeAllViews();
        for (int i = 0; i < filterController.sortChipIds.length; i++) {
            Chip chip = new Chip(filterController.activity, null);
            chip.setShapeAppearanceModel(new ShapeAppearanceModel().withCornerSize(0.0F));
            chip.setChipIconSizeResource(R.dimen.text_margin);
            chip.setChipBackgroundColorResource(R.color.chip_stroke_selector);
            chip.setCheckable(true);
            chip.setChipStrokeWidthResource(R.dimen.chip_stroke);
            chip.setChipStrokeColorResource(R.color.chip_stroke_selector);
            chip.setStateListAnimator(null);
            chip.setRippleColorResource(R.color.colorPrimaryRipple);
            chip.setCheckedIconVisible(false);
            chip.setTextAppearance(R.style.Overline);
            chip.setChipMinHeightResource(R.dimen.chip_min_height);
            chip.setCheckedIconResource(R.drawable.ic_chip_check);
            // 0 maps to type_filter_none, 1 to type_filter_no and 2 to type_filter_yes. The saved
            // choice is read from the "type_favourite" preference, default 0.
            chip.setText(filterController.activity.getString(i != 0
                    ? i != 1 ? i != 2 ? 0 : R.string.type_filter_yes
                    : R.string.type_filter_no : R.string.type_filter_none));
            chip.setId(i);
            chip.setChecked(filterController.settings.prefs.getInt("type_favourite", 0) == i);
            chip.setOnClickListener(new ChipClickListener(filterController, chip));
            filterController.typeGroup.addView(chip);
        }
        filterController.filterResponses(filterController.responses);

        // site filter chips
        Collections.sort(stats.groups, new CountComparator(stats));
        List<SiteEntry> sites = stats.groups;
        filterController.siteGroup.removeAllViews();
        for (SiteEntry site : sites) {
            Chip chip = new Chip(filterController.activity, null);
            chip.setCheckable(true);
            chip.setCheckedIconVisible(false);
            chip.setShapeAppearanceModel(new ShapeAppearanceModel().withCornerSize(0.0F));
            // The chip takes its label and favicon from the responses whose site name equals the
            // group key; each match sets the same text again.
            for (Response response : filterController.responses) {
                if (site.key.equals(response.getSiteName())) {
                    chip.setText(response.getSiteName());
                    response.applyChipFavicon(filterController.activity, chip);
                    // The ignored-sites preference is one string split on comma and space.
                    // "one.example, two.example" gives two names, and a chip whose site is among
                    // them starts unchecked.
                    String[] ignoredSites = filterController.settings.prefs.getString("ignored_sites", "").split(", ");
                    boolean ignored = false;
                    for (String ignoredSite : ignoredSites) {
                        if (response.getSiteName().equals(ignoredSite)) {
                            ignored = true;
                            break;
                        }
                    }
                    chip.setChecked(!ignored);
                }
            }
            chip.setChipIconSizeResource(R.dimen.text_margin);
            chip.setChipStartPaddingResource(R.dimen.chip_icon_padding);
            chip.setChipBackgroundColorResource(R.color.chip_stroke_selector);
            chip.setChipStrokeWidthResource(R.dimen.chip_stroke);
            chip.setChipStrokeColorResource(R.color.chip_stroke_selector);
            chip.setStateListAnimator(null);
            chip.setRippleColorResource(R.color.colorPrimaryRipple);
            chip.setCheckedIconVisible(false);
            chip.setTextAppearance(R.style.Overline);
            chip.setChipMinHeightResource(R.dimen.chip_min_height);
            chip.setCheckedIconResource(R.drawable.ic_chip_check);
            // Each site chip gets a FilterClickListener bound to the same controller.
            chip.setOnClickListener(new FilterClickListener(filterController));
            filterController.siteGroup.addView(chip);
        }
        filterController.filterResponses(filterController.responses);

        listBinder.showDatePicker(filterController, null, responses, settings);
        // The view cache is sized to the number of responses, so up to that many off-screen rows
        // are kept without rebinding.
        overviewList.setItemViewCacheSize(responses.size());

        // build the list items for the current view mode
        int viewMode = settings.getViewMode();
        // The ad is read once, so every branch below uses the same value.
        NativeAd ad = this.nativeAd;
        // filtered is used only by the list-mode branch at the end.
        List<Response> filtered = filterController.filterResponses(responses);
        // "stats_date" picks the stats window, default 3.
        int statsDate = settings.prefs.getInt("stats_date", 3);
        ArrayList<StatsItem> siteItems = new ArrayList<>();
        ArrayList<StatsItem> items = new ArrayList<>();
        ArrayList<Long> clicks = new ArrayList<>();
        // Groups are sorted again by TotalComparator, which sets the order of the overview's site
        // cards and of the clicks gathered below.
        Collections.sort(stats.groups, new TotalComparator(stats));
        // Every click of every link is gathered into one list for EntryBuilder, and each site
        // becomes one StatsItem card.
        for (SiteEntry site : stats.groups) {
            for (Response response : site.sortedResponses()) {
                clicks.addAll(response.getClicks());
            }
            siteItems.add(new StatsItem(site));
        }
        EntryBuilder counter = new EntryBuilder(clicks);
        int days;
        // Window mapping: 0 gives 1 day, 1 gives 7 and 2 gives 30. Any other value, including the
        // default 3, gives 0.
        if (statsDate == 0) {
            days = 1;
        } else if (statsDate == 1) {
            days = 7;
        } else if (statsDate == 2) {
            days = 30;
        } else {
            days = 0;
        }
        List<DateClick> current;
        List<DateClick> previous;
        // Only windows longer than a day use the overload with a day count; 1 and 0 both use the
        // overload without it. true builds the series stored as current and false the one stored
        // as previous, and ClickStats takes both.
        if (days > 1) {
            current = counter.buildSeries(days, true);
            previous = counter.buildSeries(days, false);
        } else {
            current = counter.buildSeries(true);
            previous = counter.buildSeries(false);
        }
        ClickStats clickStats = new ClickStats(previous, current);
        // The overview card carries the grand total, the two series and the window setting.
        StatsItem overviewItem = new StatsItem(stats.total, clickStats, statsDate);
        // View modes: 0 shows the summary card, then the ad, then sites sorted by clicks. 2 shows
        // the clicked links with the ad at index 1. Any other value shows the filtered links
        // with the ad at index 1.
        if (viewMode == 0) {
            items.add(overviewItem);
            if (ad != null) {
                items.add(new StatsItem(ad));
            }
            items.addAll(siteItems);
        } else if (viewMode == 2) {
            ArrayList<StatsItem> clickedLinks = new ArrayList<>();
            // A link counts as clicked when its click list is not empty. The clicked links are
            // then ordered by SizeComparator.
            for (StatsItem item : stats.entries) {
                if (item.response.getClicks().size() > 0) {
                    clickedLinks.add(item);
                }
            }
            Collections.sort(clickedLinks, new SizeComparator(stats));
            items.addAll(clickedLinks);
            // With one clicked link, add(1, ad) appends the ad after it. With none, no ad row is
            // added, since index 1 would be out of range on an empty list.
            if (ad != null && !clickedLinks.isEmpty()) {
                items.add(1, new StatsItem(ad));
            }
        } else {
            ArrayList<StatsItem> list = new ArrayList<>();
            for (Response response : filtered) {
                list.add(new StatsItem(response));
            }
            items.addAll(list);
            // The same guard applies in list mode: the ad goes second when there is at least one
            // filtered link.
            if (ad != null && !list.isEmpty()) {
                items.add(1, new StatsItem(ad));
            }
        }
        adapter.submitList(items);

        // suggest a link found in the clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        String clipUrl = null;

        if (clipboard != null) {
            if (clipboard.getPrimaryClip() != null) {
                // Each clip item is coerced to text and scanned for a URL; the last item that has
                // one wins.
                for (int i = 0; i < clipboard.getPrimaryClip().getItemCount(); i++) {
                    String url = Utils.findUrl(clipboard.getPrimaryClip().getItemAt(i).coerceToText(this).toString());
                    if (url != null)
                        clipUrl = url;
                }
            }
        }
        if (clipUrl != null) {
            // The suggestion icon appears only for a URL that no stored link has as its original
            // URL. Tapping it fills the field with that URL.
            if (viewModel.repository.findByOriginalUrl(clipUrl) == null) {
                inputLayout.setStartIconVisible(true);
                final String suggestedUrl = clipUrl;
                inputLayout.setStartIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlToShort.setText(suggestedUrl);
                    }
                });
            } else {
                inputLayout.setStartIconVisible(false);
            }
        } else {
            inputLayout.setStartIconVisible(false);
        }
        // After a fresh start or a sign-in tap, the first rebuild clears the flag, morphs the
        // launch screen into the FAB if signed in, and waits for the next layout to reveal the
        // rows. Later rebuilds only show the launch screen when signed out and hide it when signed
        // in.
        if (animateList) {
            animateList = false;
            if (email != null) {
                Utils.morphFab(this, false, fab, launchScreen);
            }
            Log.e("MainActivity", "animateList: email "+email);
            overviewList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            launchScreen.setVisibility(email != null ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * An inner class, so onReceive can read responses and call the activity's methods directly.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        public ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("it.mirko.ACTION_LIST_RESPONSE".equals(intent.getAction())) {
                // Only an empty list is rebuilt from here; when responses is not empty, the
                // rebuild is left to the observer.
                if (responses.isEmpty()) {
                    onChanged(responses);
                }
            } else if ("it.mirko.ACTION_LIST_RESPONSE_ERROR".equals(intent.getAction())) {
                int error = intent.getIntExtra("it.mirko.EXTRA_LIST_ERROR_CODE", 0);
                Log.e("MainActivity", "onReceive: error= " + error);
                Log.e("MainActivity", "onCreateError: " + error);

                // obtain the error message
                String message = error != ListResult.INVALID_HOST
                        ? error != ListResult.INVALID_USER
                        ? error != ListResult.GENERIC_ERROR ? error != 4 ? "none" : "unreachable web site"
                        : "unknown error or SSL certificate not valid" : "client not allowed" : "no connection";

                // Anchored to the FAB, so the bar appears above it.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fab),
                        message, Snackbar.LENGTH_LONG);
                snackbar.setAnchorView(findViewById(R.id.fab));
                snackbar.show();
            } else if ("it.mirko.ACTION_DELETE_RESPONSE".equals(intent.getAction())) {
                Response response = (Response) intent.getSerializableExtra("it.mirko.EXTRA_DELETE_RESPONSE");

                boolean result = intent.getBooleanExtra("it.mirko.sh_ort.core.background.extra.EXTRA_DELETE_RESULT", false);

                // A missing response extra ends the handling quietly. A successful result removes
                // the row locally; otherwise a snackbar names the site.
                if (response == null) {
                    return;
                }

                if (result) {
                    deleteResponse(response);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), response.getSiteName() + " could not be removed", Snackbar.LENGTH_LONG);
                    snackbar.setAnchorView(findViewById(R.id.fab));
                    snackbar.show();
                }

            } else if ("it.mirko.ACTION_EDIT_RESPONSE".equals(intent.getAction())) {
                // Any edit broadcast that carries a response is reported as a failed edit.
                Response response = (Response) intent.getSerializableExtra("it.mirko.EXTRA_EDIT_RESPONSE");

                if (response == null) {
                    return;
                }

                Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), response.getTitle() + " could not be edited", Snackbar.LENGTH_LONG);
                snackbar.setAnchorView(findViewById(R.id.fab));
                snackbar.show();
            } else if ("it.mirko.ACTION_LIST_START".equals(intent.getAction())) {
                // The list-start broadcast is only logged.
                Log.e("MainActivity", "onReceive: list start");
            }
        }
    }

    /**
     * Removes the stored row whose short URL matches, in the local store only. ResponseReceiver
     * calls it when a delete broadcast reports success.
     */
    public void deleteResponse(Response response) {
        viewModel.repository.dao.delete(response.getShortUrl());
    }

    /**
     * Asks ShortService to delete the link, passing the whole Response as a Serializable extra.
     * ResponseReceiver's delete branch handles the broadcast that carries the outcome.
     */
    public void deleteFromServer(Response response) {
        Log.e("MainActivity", "onDeleteServer: " + response.getOriginalUrl());
        Intent intent = new Intent(this, ShortService.class);
        intent.setAction("it.mirko.sh_ort.core.background.action.DELETE");
        intent.putExtra("it.mirko.sh_ort.core.background.extra.RESPONSE", response);
        // Started with startService, not as a foreground service like the list request.
        startService(intent);
    }

    /**
     * Opens DetailScrollingActivity for one link. On phones it then hides the bottom bar and
     * shrinks the FAB; onResume brings them back.
     */
    @Override
    public void openDetail(Response response, View root, View title) {
        // The row's root is shared with the detail screen, with the link's original URL as
        // transition name.
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(root,
                                response.getOriginalUrl()));

        Intent i = new Intent(MainActivity.this,
                DetailScrollingActivity.class);
        // The transition name is also sent as the extra "it.mirko.t_name".
        i.putExtra("it.mirko.t_name",
                response.getOriginalUrl());

        startActivity(i, options.toBundle());

        if (!getResources().getBoolean(R.bool.isTablet)) {
            bottomAppBar.getBehavior().slideDown(bottomAppBar);
            // The FAB scales to 0 over 310 ms; onResume scales it back to 1.
            findViewById(R.id.fab).animate().scaleX(0).scaleY(0)
                    .setDuration(310L)
                    .setInterpolator(new FastOutSlowInInterpolator());
        }

    }

    /**
     * Puts a link back into the repository and, 500 ms later, scrolls to it. pos starts at the
     * given index. Outside overview mode it becomes the last adapter row whose link has the same
     * short URL, read before onChanged rebuilds the list. In overview mode it becomes the last
     * site card listing that link, with no rebuild.
     */
    @Override
    public void restorePosition(Response response, int index) {
        Log.e("MainActivity", "onRestored: " + response.getTitle());

        final ResponseRepository repository = viewModel.repository;
        repository.insert(response);

        final String shortUrl = response.getShortUrl();


        overviewList.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = index;
                // Nothing is scrolled while the repository's LiveData holds no value yet.
                if (repository.responses.getValue() != null) {
                    int mode = settings.getViewMode();
                    // In list and group modes the position is the adapter index of the link's row.
                    // In overview mode it is the adapter index of the site card that contains the
                    // link.
                    if (mode != 0) {
                        List<StatsItem> rows = adapter.getCurrentList();
                        for (int i = 0; i < rows.size(); i++) {
                            Response r = rows.get(i).response;
                            if (r != null && r.getShortUrl().equals(shortUrl)) {
                                pos = i;
                            }
                        }
                        MainActivity.this.onChanged(repository.responses.getValue());
                    } else {
                        List<StatsItem> list = adapter.getCurrentList();
                        for (int i = 0; i < list.size(); i++) {
                            StatsItem si = list.get(i);
                            // viewType 0 marks a site card, whose group is searched instead of a
                            // single response.
                            if (si.viewType == 0) {
                                for (Response r : si.group.sortedResponses()) {
                                    if (r.getShortUrl().equals(shortUrl)) {
                                        pos = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    overviewList.smoothScrollToPosition(pos);
                    Log.e("MainActivity", "onActivityResult: pos " + pos);
                }
            }

        }, 500);
    }


    /**
     * Intercepts a touch-down outside an open sheet or an open URL box. The sheet is collapsed, or
     * the box is closed and the keyboard hidden, and the touch is consumed so nothing under it
     * reacts. The sheet is checked first, so one tap closes at most one of them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (navSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                navSheet.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    navSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                }
            }

            if (newBox.getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                newBox.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    closeSearch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(urlToShort.getWindowToken(), 0);
                    return true;
                }
            }


        }
        return super.dispatchTouchEvent(ev);
    }
    /*
     * Activity control
     */


    @Override
    public void finish() {
        super.finish();
        // The install check finishes before the ad manager is built.
        if (adManager != null)
            adManager.handler.removeCallbacks(adManager.retryNativeTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the CreateShortActivity result (request 100) gets handling here; other codes, such
        // as sign-in's 1, get only the super call above.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // "short" carries the new link's short URL.
                String shortUrl = data.getStringExtra("short");
                // pos stays -1 when the list does not show the new link (the view or the filter
                // hides it); the list is then not scrolled.
                int pos = -1;
                ResponseRepository repository = viewModel.repository;
                if (repository.responses.getValue() != null) {
                    int mode = settings.getViewMode();
                    // The lookup mirrors restorePosition, without a rebuild: the last matching row
                    // in list modes, or the last site card containing the link in overview mode.
                    if (mode != 0) {
                        List<StatsItem> rows = adapter.getCurrentList();
                        for (int i = 0; i < rows.size(); i++) {
                            Response r = rows.get(i).response;
                            if (r != null && r.getShortUrl().equals(shortUrl)) {
                                pos = i;
                            }
                        }
                    } else {
                        List<StatsItem> list = adapter.getCurrentList();
                        for (int i = 0; i < list.size(); i++) {
                            StatsItem si = list.get(i);
                            if (si.viewType == 0) {
                                for (Response r : si.group.sortedResponses()) {
                                    if (r.getShortUrl().equals(shortUrl)) {
                                        pos = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (pos != -1)
                        overviewList.smoothScrollToPosition(pos);
                    Log.e("MainActivity", "onActivityResult: pos " + pos);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: first the URL box, then the expanded sheet, and only then
        // does it leave the activity.
        if (editOpen) {
            closeSearch();
        } else {
            if (navSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                navSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                // Leaving through back drops the cached ad, so a later launch does not take it
                // over.
                ShApp.nativeAd = null;
                super.onBackPressed();
            }

        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Scrim alpha comes from the saved sheet state: collapsed gives 0, any other state gives
        // 1.
        bottomSheetScrim.setAlpha(savedInstanceState.getInt("navState") == BottomSheetBehavior.STATE_COLLAPSED ? 0f : 1f);
        navContainer.setVisibility(savedInstanceState.getBoolean("nav_container_visible") ? View.VISIBLE : View.GONE);
        filterContainer.setVisibility(savedInstanceState.getBoolean("filter_container_visible") ? View.VISIBLE : View.GONE);

        // The ad is taken from the application field that onSaveInstanceState filled.
        nativeAd = ShApp.nativeAd;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("navState", navSheetBehavior.getState());
        outState.putBoolean("nav_container_visible", navContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean("filter_container_visible", filterContainer.getVisibility() == View.VISIBLE);
        // The ad is handed over through the application object rather than through the bundle.
        ShApp.nativeAd = nativeAd;
    }

    /**
     * Marks the active view mode on the rail: the active item's icon gets full alpha and a visible
     * label, while the others get alpha 0.1 and no label. Mode 0 lights overview, 1 lights the
     * list and 2 lights best. Any other mode sets all three icons to alpha 0 and shows all three
     * labels. The filter item appears only on tablets and only in mode 1.
     */
    public final void updateRailState(int mode) {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        float overviewAlpha = 1.0F;
        float bestAlpha = 0.0F;
        float listAlpha = 0.1F;
        int overviewLabel;
        int listLabel;
        int bestLabel;
        int filterVisibility;
        if (mode != 0) {
            if (mode == 1) {
                overviewLabel = View.GONE;
                overviewAlpha = 0.1F;
                bestAlpha = 0.1F;
                listAlpha = 1.0F;
                listLabel = View.VISIBLE;
                bestLabel = View.GONE;
                filterVisibility = View.VISIBLE;
            } else {
                if (mode != 2) {
                    overviewLabel = View.VISIBLE;
                    overviewAlpha = 0.0F;
                    listAlpha = 0.0F;
                    listLabel = View.VISIBLE;
                } else {
                    overviewLabel = View.GONE;
                    overviewAlpha = 0.1F;
                    bestAlpha = 1.0F;
                    listLabel = View.GONE;
                }
                bestLabel = View.VISIBLE;
                filterVisibility = View.GONE;
            }
        } else {
            overviewLabel = View.VISIBLE;
            bestAlpha = 0.1F;
            listLabel = View.GONE;
            bestLabel = View.GONE;
            filterVisibility = View.GONE;
        }
        // Each rail item must hold its icon at child 0 and its label at child 1.
        railOverview.getChildAt(0).setAlpha(overviewAlpha);
        railOverview.getChildAt(1).setVisibility(overviewLabel);

        railListAll.getChildAt(0).setAlpha(listAlpha);
        railListAll.getChildAt(1).setVisibility(listLabel);

        railBest.getChildAt(0).setAlpha(bestAlpha);
        railBest.getChildAt(1).setVisibility(bestLabel);

        railFilter.setVisibility(isTablet ? filterVisibility : View.GONE);

        TransitionManager.beginDelayedTransition(rail);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The sheet's entries select the view mode as the rail does. Collapsing the sheet
        // rebuilds the list.
        int mode = item.getItemId() == R.id.nav_overview ? 0 : item.getItemId() == R.id.nav_best_performing ? 2 : 1;
        settings.setViewMode(mode);
        item.setCheckable(true);
        item.setChecked(true);
        updateRailState(mode);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // On phones the FAB sits in the centre cradle only in list mode, where the filter
            // action is also shown; other modes move it to the end.
            bottomAppBar.setFabAlignmentMode(mode == 1 ? BottomAppBar.FAB_ALIGNMENT_MODE_CENTER : BottomAppBar.FAB_ALIGNMENT_MODE_END);
            bottomAppBar.getMenu().findItem(R.id.action_filter).setVisible(mode == 1);
        }
        navSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
    }

    /**
     * Closes the URL box: presses and releases the FAB, empties the field, clears editOpen, hides
     * the click mask and morphs the box back into the FAB. Back, outside touches and keyboard
     * dismissal all call it.
     */
    public final void closeSearch() {
        fab.setPressed(true);
        fab.setPressed(false);
        urlToShort.setText(null);
        editOpen = false;
        maskClick.setVisibility(View.GONE);
        Utils.morphFab(this, false, fab, newBox);
    }

    /**
     * Opens the URL box from the FAB: marks it open, shows the click mask and morphs the FAB into
     * the box. After 330 ms it focuses the field and asks for the keyboard.
     */
    public void showIn(final View view) {

        // proceed only if the FAB is fully shown
        if (view.getScaleX() < 1)
            return;

        maskClick.setVisibility(View.VISIBLE);
        editOpen = true;
        Utils.morphFab(this, true, fab, newBox);

        urlToShort.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // set the edit text in focus, so that it is ready
                // to display the virtual keyboard
                urlToShort.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(urlToShort, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 330);
    }

    /**
     * The rail filter opens the sheet on the filter container without changing the mode. Every
     * other rail item sets the view mode, rebuilds the list and updates the rail. Any id other
     * than rail_best and rail_list_all, rail_overview included, gives mode 0.
     */
    @Override
    public void onClick(View v) {
        int mode = 0;
        if (v.getId() == railFilter.getId()) {
            navContainer.setVisibility(View.GONE);
            filterContainer.setVisibility(View.VISIBLE);
            navSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            switch (v.getId()) {
                case R.id.rail_best:
                    mode = 2;
                    break;
                case R.id.rail_list_all:
                    mode = 1;
                    break;
                default:
                    break;
            }
            settings.setViewMode(mode);
            onChanged(responses);
            updateRailState(mode);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts sent while the activity is
        // paused are not received.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        Menu menu = navigationView.getMenu();
        int mode = settings.getViewMode();
        // The navigation menu and the rail are synced to the saved view mode on every resume,
        // using the mapping of onNavigationItemSelected: 0 overview, 2 best performing, anything
        // else list all.
        MenuItem item = menu.findItem(mode == 0 ? R.id.nav_overview : mode == 2 ? R.id.nav_best_performing : R.id.nav_list_all);
        item.setCheckable(true);
        item.setChecked(true);
        navigationView.setCheckedItem(item);
        updateRailState(settings.getViewMode());

        if (!isTablet) {
            bottomAppBar.setFabAlignmentMode(settings.getViewMode() == 1 ? BottomAppBar.FAB_ALIGNMENT_MODE_CENTER : BottomAppBar.FAB_ALIGNMENT_MODE_END);
            bottomAppBar.getMenu().findItem(R.id.action_filter).setVisible(settings.getViewMode() == 1);
        }
        if (isTablet) {
            bottomAppBar.setVisibility(View.GONE);
        }

        // set up broadcast receiver
        IntentFilter responseFilter = new IntentFilter();
        responseFilter.addAction("it.mirko.ACTION_LIST_RESPONSE");
        responseFilter.addAction("it.mirko.ACTION_LIST_START");
        responseFilter.addAction("it.mirko.ACTION_LIST_RESPONSE_ERROR");
        responseFilter.addAction("it.mirko.ACTION_DELETE_RESPONSE");
        responseFilter.addAction("it.mirko.ACTION_EDIT_RESPONSE");
        // Registered as not exported, so broadcasts from other apps do not reach it.
        ContextCompat.registerReceiver(this, receiver, responseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // show the FAB and the bottom bar again after a short delay
        if (!isTablet) {
            // Reverses the hiding done in openDetail: 10 ms after resume the FAB scales back to 1
            // with overshoot over 210 ms and the bar slides up. The null checks skip this when the
            // FAB is absent or not yet attached.
            if (findViewById(R.id.fab) != null) {
                if (findViewById(R.id.fab).getHandler() != null)
                    findViewById(R.id.fab).getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            findViewById(R.id.fab).animate().scaleX(1).scaleY(1)
                                    .setDuration(210L)
                                    .setInterpolator(new OvershootInterpolator());
                            bottomAppBar.getBehavior().slideUp(bottomAppBar);
                        }
                    }, 10);
            }
        }
        // Focus leaves the URL field on every resume.
        urlToShort.clearFocus();
    }
}
