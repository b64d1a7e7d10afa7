/*
 * Shortens a URL found in text given to the screen by a process-text, share or in-app short
 * action, after the sign-in base class reports an account. setupViews reads the incoming intent
 * into urlToShorten and plays the entry animation. onSignedIn then starts ShortService with the
 * account email and that URL. The service's answer comes back as a broadcast that ResponseReceiver
 * turns into onResponse or onError. For the in-app short action the short URL goes back to the
 * caller; otherwise the card is filled with page details and gets copy and share buttons.
 */
package it.mirko.sh_ort.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.auth.BaseSignInActivity;
import app.server.upload.UploadListener;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.robinhood.ticker.TickerView;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;
import it.mirko.sh_ort.utils.Utils;

import java.util.Locale;

public class CreateShortActivity extends BaseSignInActivity implements UploadListener {
    public View scrim;
    public TextView titleView;
    public TextView descView;
    public TextView shortView;
    public TickerView clicksView;
    public ShapeableImageView iconView;
    public TextView nameView;
    public ImageView imageView;

    public ViewGroup containerView;
    public ViewGroup header;
    public ViewGroup createContainer;
    public ViewGroup moreContent;

    public LinearProgressIndicator progressIndicator;
    /**
     * Holds the URL extracted in setupViews, or null when the received text had none; onSignedIn
     * reads it.
     */
    public String urlToShorten;
    /**
     * Created with the activity, so the same instance is registered in onPostCreate and
     * unregistered in onDestroy.
     */
    public ResponseReceiver receiver = new ResponseReceiver();

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_short;
    }

    @Override
    public void onSignedIn(GoogleSignInAccount account) {
        Log.e("CreateShortActivity", "signedIn: ");
        // Without a URL there is nothing to send, so the screen shows a message and closes through
        // the exit animation.
        if (urlToShorten == null) {
            Toast.makeText(CreateShortActivity.this, "text is not a valid URL",
                           Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        String email = account.getEmail();
        // The answer comes back as a broadcast to receiver, which is registered for the
        // activity's whole life.
        Intent intent = new Intent(CreateShortActivity.this, ShortService.class);
        intent.setAction("it.mirko.sh_ort.core.background.action.CREATE");
        intent.putExtra("it.mirko.sh_ort.core.background.extra.USER", email);
        intent.putExtra("it.mirko.sh_ort.core.background.extra.URL", urlToShorten);
        startService(intent);
    }

    @Override
    public void onSignedOut() {

    }

    @Override
    public void onResponse(final Response response) {
        if (response == null) {
            Toast.makeText(this, "NULL", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("CreateShortActivity", "onCreated: " + response.getSiteName());
        Log.e("CreateShortActivity", "onCreated: " + response.getOriginalUrl());
        Log.e("CreateShortActivity", "onCreated: " + response.getImages());
        if ("it.mirko.sh_ort.ACTION_SHORT".equals(getIntent().getAction())) {
            Intent intent = new Intent();
            intent.putExtra("short", response.getShortUrl());
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else {
            progressIndicator.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            moreContent.setVisibility(View.VISIBLE);
            // The description line is shown only when its text is non-null and non-empty.
            descView.setVisibility(response.getDescription() != null &&
                                   !response.getDescription().isEmpty() ? View.VISIBLE
                                                                        : View.GONE);
            descView.setText(response.getDescription());
            titleView.setText(response.getTitle());
            nameView.setText(response.getSiteName());
            response.loadFavicon(this, iconView);
            response.loadImage(this, imageView);
            shortView.setText(spanShort(response.getShortUrl()));
            // The number shown is the count of entries in the clicks list; false sets it without
            // the ticker's roll animation.
            clicksView.setText(String.valueOf(response.getClicks().size()), false);
            TransitionManager.beginDelayedTransition(
                    (ViewGroup) getWindow().getDecorView().getRootView());
        }
        findViewById(R.id.buttonCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = CreateShortActivity.this;
                // Copy and share both format the short URL through sh_format, so they give the
                // same text.
                String url = String
                        .format(context.getString(R.string.sh_format),
                                response.getShortUrl());

                //Close notification bar
                Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialogs);

                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(
                                CLIPBOARD_SERVICE);
                // The formatted URL serves as both the clip label and its content.
                ClipData clip = ClipData.newPlainText(url, url);
                // getSystemService can return null; in that case nothing is copied, but the
                // snackbar still shows.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Snackbar.make(createContainer,
                           context.getString(R.string.a_text_copied),
                           Snackbar.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity context = CreateShortActivity.this;
                String url = String
                        .format(context.getString(R.string.sh_format),
                                response.getShortUrl());
                Utils.share(context, url);
            }
        });
    }

    @NonNull
    SpannableStringBuilder spanShort(@NonNull String shortUrl) {
        String prefix = getResources().getString(R.string.sh);
        // Bold starts after the prefix. A 3-character prefix and a 6-character shortUrl give a
        // bold span from 3 to 9.
        String label = String.format(Locale.US, "%s%s", prefix, shortUrl);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                label);
        spannableStringBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                prefix.length(),
                label.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        return spannableStringBuilder;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // Window animations are switched off because the panel and scrim animate themselves.
        overridePendingTransition(0, 0);
        progressIndicator = findViewById(R.id.indicator);
        titleView = findViewById(R.id.sh_title);
        titleView.setText("Creating short url...");
        descView = findViewById(R.id.sh_desc);
        shortView = findViewById(R.id.sh_short);
        clicksView = findViewById(R.id.sh_clicks);
        // Limiting the ticker to digits makes it roll through 0 to 9 when the count changes.
        clicksView.setCharacterLists("0123456789");
        Typeface typeface = ResourcesCompat.getFont(this, R.font.oswald_regular);
        clicksView.setTypeface(typeface);
        iconView = findViewById(R.id.sh_icon);
        nameView = findViewById(R.id.sh_name);
        imageView = findViewById(R.id.sh_image);
        imageView.setVisibility(View.GONE);
        header = findViewById(R.id.header);
        header.setVisibility(View.GONE);
        moreContent = findViewById(R.id.moreContent);
        moreContent.setVisibility(View.GONE);
        scrim = findViewById(R.id.scrim);
        createContainer = findViewById(R.id.createContainer);
        containerView = findViewById(R.id.container);

         /*
        Lay out behind the system bars, replacing any flags set before
         */
        containerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ("it.mirko.sh_ort.ACTION_SHORT".equals(getIntent().getAction())) {
                /*
                Apply light status bar
                 */
                containerView.setSystemUiVisibility(
                        containerView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        /*
        WindowInsets are not consumed here
         */
        ViewCompat.setOnApplyWindowInsetsListener(containerView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Only the top and sides get inset padding, so the panel sits below the status
                // bar; the bottom stays 0.
                createContainer
                        .setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
                return insets;
            }
        });
        // In the start state the panel is transparent and 300 pixels up. Over 160 ms it slides
        // into place and fades in, while the scrim fades to 35% opacity.
        createContainer.setAlpha(0f);
        createContainer.setTranslationY(-300);
        scrim.setAlpha(0f);
        createContainer.animate().setInterpolator(new DecelerateInterpolator())
                       .alpha(1f)
                       .translationY(0f)
                       .setDuration(160);
        scrim.animate().alpha(0.35f).setDuration(160);

        Intent intent = getIntent();
        String text = null;
        // Only one branch can match, since an intent has a single action. EXTRA_PROCESS_TEXT is a
        // CharSequence, so it is turned into a String, and any other action leaves text null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Intent.ACTION_PROCESS_TEXT.equals(intent.getAction())) {
            CharSequence processText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            text = processText != null ? processText.toString() : null;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            text = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if ("it.mirko.sh_ort.ACTION_SHORT".equals(intent.getAction())) {
            text = intent.getStringExtra("it.mirko.sh_ort.EXTRA_SHORT");
        }
        String url = null;
        if (text == null) {
            Log.e("URLValidator", "getURLFromReceived: no text received");
        } else {
            // A null result from Utils.findUrl is logged as no valid URL and leaves urlToShorten null.
            url = Utils.findUrl(text);
            if (url == null) {
                Log.e("URLValidator", "getURLFromReceived: text received is not a valid URL");
            }
        }
        urlToShorten = url;
        Log.e("CreateShortActivity", "init: URL= " + urlToShorten);
    }

    @Override
    public void onError(int error) {
        Log.e("CreateShortActivity", "onCreateError: " + error);
        onBackPressed();
        String message;
        switch (error) {
            case 1:
                message = "no connection";
                break;
            case 2:
                message = "client not allowed";
                break;
            case 3:
                message = "unknown error or SSL certificate not valid";
                break;
            case 4:
                message = "unreachable web site";
                break;
            default:
                message = "none";
                break;
        }
        Toast.makeText(this, "error: " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        scrim.animate().alpha(0f).setDuration(160);
        createContainer.animate()
                       .alpha(0f)
                       .setInterpolator(new AccelerateInterpolator())
                       .translationY(-createContainer.getHeight())
                       .setDuration(160)
                       .setListener(new AnimatorListenerAdapter() {
                           @Override
                           public void onAnimationEnd(Animator animation) {
                               super.onAnimationEnd(animation);
                               CreateShortActivity.super.onBackPressed();
                           }
                       });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is paired with the registration in onPostCreate, so an answer that comes while the
        // screen is paused or stopped is still delivered here.
        unregisterReceiver(receiver);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("it.mirko.ACTION_SEND_RESPONSE");
        filter.addAction("it.mirko.ACTION_SEND_RESPONSE_ERROR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * An inner class, so it calls the activity's onResponse and onError directly; the intent's
     * action decides which one runs.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("it.mirko.ACTION_SEND_RESPONSE".equals(intent.getAction())) {
                Response response = (Response) intent.getSerializableExtra("it.mirko.EXTRA_SEND_RESPONSE");
                onResponse(response);
            } else if ("it.mirko.ACTION_SEND_RESPONSE_ERROR".equals(intent.getAction())) {
                int code = intent.getIntExtra("it.mirko.EXTRA_SEND_ERROR_CODE", 0);
                onError(code);
            }
        }
    }
}
