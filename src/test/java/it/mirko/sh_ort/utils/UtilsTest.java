package it.mirko.sh_ort.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;

import it.mirko.sh_ort.activities.CreateShortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A shared text with a link that has no scheme asks the service to shorten its https form. */
    @Test
    public void sharedLinkWithoutSchemeIsShortenedAsHttps() {
        Application app = RuntimeEnvironment.getApplication();
        Storage.getInstance(app).save(new GoogleSignInAccount("me@example.org", "Me"));
        Robolectric.buildActivity(CreateShortActivity.class, new Intent(app, CreateShortActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "read example.org/news?id=4 now")).setup();
        // Robolectric records started service intents instead of running them. If nothing was
        // started, this is null and the next line throws.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("https://example.org/news?id=4", request.getStringExtra("it.mirko.sh_ort.core.background.extra.URL"));
    }
}
