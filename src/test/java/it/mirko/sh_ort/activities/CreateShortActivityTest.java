/*
 * Checks CreateShortActivity from a share or main-screen intent through to the short link it shows
 * or returns, with a signed-in account and the servers TestPages starts. The screen only sends a
 * CREATE service request. runService hands that request to a ShortService and then waits, so each
 * test decides when the answer arrives. The database singleton is closed and cleared after each
 * test if one was opened.
 */
package it.mirko.sh_ort.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.server.TestPages;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.squareup.picasso.PicassoProvider;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.core.background.ShortService;
import it.mirko.sh_ort.db.ShortDB;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CreateShortActivityTest {
    /**
     * Once per class is enough, since the page server is created only once per JVM.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestPages.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Registers the image library's provider and stores a signed-in account before each
        // launch, so the screen starts with an account.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        Storage.getInstance(app).save(new GoogleSignInAccount("me@example.org", "Me"));
    }

    @After
    public void closeDb() {
        if (ShortDB.instance != null) {
            ShortDB.instance.close();
            ShortDB.instance = null;
        }
    }

    private CreateShortActivity launch(Intent intent) {
        // setClass points the given intent at CreateShortActivity; setup takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(CreateShortActivity.class, intent.setClass(app, CreateShortActivity.class))
                .setup().get();
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Does what Android does with the CREATE request the screen sent, until the screen got its answer. */
    private void runService(BooleanSupplier done) throws Exception {
        // The next started service request must be the screen's CREATE.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("it.mirko.sh_ort.core.background.action.CREATE", request.getAction());
        Robolectric.buildIntentService(ShortService.class, request).create().get().onStartCommand(request, 0, 1);
        await(done);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of a 50 ms sleep, so real background threads can answer, and 200 ms of
        // main looper time: 10 s of waiting and 40 s of looper time at most.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    private CreateShortActivity sharedAndShown() throws Exception {
        // The address sits inside other text, so the screen has to pick the URL out of the shared
        // text.
        CreateShortActivity activity = launch(share("look at " + TestPages.page("page") + " please"));
        runService(() -> activity.header.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void sharedUrlShowsTheCardWithTitleAndShortLink() throws Exception {
        CreateShortActivity activity = sharedAndShown();
        assertEquals("page", activity.titleView.getText().toString());
        // The short text must be the R.string.sh prefix followed by exactly seven word characters.
        assertTrue(activity.shortView.getText().toString().matches(activity.getString(R.string.sh) + "\\w{7}"));
        assertEquals(View.GONE, activity.progressIndicator.getVisibility());
    }

    @Test
    public void answerThatComesWhileAwayIsShownOnReturn() throws Exception {
        ActivityController<CreateShortActivity> controller = Robolectric.buildActivity(CreateShortActivity.class,
                share(TestPages.page("away")).setClass(app, CreateShortActivity.class)).setup();
        CreateShortActivity activity = controller.get();
        // The service answers while the screen is stopped; after start and resume the stored
        // answer must be on screen.
        controller.pause().stop();
        runService(() -> activity.header.getVisibility() == View.VISIBLE);
        controller.start().resume();
        assertEquals("away", activity.titleView.getText().toString());
    }

    @Test
    public void copyPutsTheShortUrlOnTheClipboard() throws Exception {
        CreateShortActivity activity = sharedAndShown();
        activity.findViewById(R.id.buttonCopy).performClick();
        // The code is the shown text with the prefix cut off.
        String code = activity.shortView.getText().toString().substring(activity.getString(R.string.sh).length());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://linkservice.example/" + code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void mainScreenActionReturnsTheShortUrl() throws Exception {
        String url = TestPages.page("main");
        CreateShortActivity activity = launch(new Intent("it.mirko.sh_ort.ACTION_SHORT")
                .putExtra("it.mirko.sh_ort.EXTRA_SHORT", url));
        // For the main-screen action the screen finishes instead of showing a card, with RESULT_OK
        // and the code in the short extra.
        runService(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String code = shadowOf(activity).getResultIntent().getStringExtra("short");
        HttpURLConnection visit = (HttpURLConnection) new URL("https://linkservice.example/" + code).openConnection();
        // With redirects not followed, the 302 and its Location header, which must be the original
        // page, can be read.
        visit.setInstanceFollowRedirects(false);
        assertEquals(302, visit.getResponseCode());
        assertEquals(url, visit.getHeaderField("Location"));
    }

    @Test
    public void textWithoutUrlClosesWithItsMessage() throws Exception {
        CreateShortActivity activity = launch(share("no link in here"));
        await(activity::isFinishing);
        assertEquals("text is not a valid URL", ShadowToast.getTextOfLatestToast());
        // Text without a URL must close the screen without starting any service request.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void unreachablePageClosesWithItsMessage() throws Exception {
        // The page server listens only on port 8089, so a page on port 9 cannot be fetched and the
        // screen closes with the unreachable message.
        CreateShortActivity activity = launch(share("http://pages.example:9/gone"));
        runService(activity::isFinishing);
        assertEquals("error: unreachable web site", ShadowToast.getTextOfLatestToast());
    }
}
