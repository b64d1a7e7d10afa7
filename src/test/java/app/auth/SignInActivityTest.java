/*
 * Drives sign-in on the main screen: the sign-in button starts the account screen for a result,
 * which the test builds, fills or backs out of, and whose result it hands back to MainActivity.
 * Each test then checks the profile or sign-in views, and relaunches the activity to check that
 * the signed-in or signed-out state survives a restart.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;

import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.activities.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in from the main screen through the stand-in account screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        // Each test sets screen before doing anything else, so it is never null here.
        screen.close();
    }

    /** Opens the account screen from the sign-in button, lets it run, and hands its result back. */
    private StandInSignInActivity signIn(MainActivity a, String email, String name, boolean back) {
        a.signInButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // MainActivity must start the account screen with request code 1.
        assertEquals(1, request.requestCode);
        StandInSignInActivity s = Robolectric.buildActivity(StandInSignInActivity.class, request.intent).setup().get();
        if (back) {
            s.onBackPressed();
        } else {
            s.emailField.setText(email);
            s.nameField.setText(name);
            s.signInButton.performClick();
        }
        // An account screen that refuses the input stays open, so no result is delivered and no
        // service runs.
        if (s.isFinishing()) {
            shadowOf(a).receiveResult(request.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
            // Services started by the result only run when the test runs them, so the profile is
            // checked only after this.
            screen.runServices();
        }
        return s;
    }

    private void assertSignedIn(MainActivity a, String email) {
        assertEquals(email, a.email);
        assertEquals(View.VISIBLE, a.profileContainer.getVisibility());
        assertEquals(View.GONE, a.signInContainer.getVisibility());
        assertEquals("Anna Rossi", a.profileName.getText().toString());
        // The initials come from the first letters of the two words in the profile name.
        assertEquals("AR", a.nameInitials.getText().toString());
    }

    @Test
    public void signInShowsProfileAndStaysAcrossRestart() throws Exception {
        screen = new MainScreen(null);
        MainActivity a = screen.launch();
        // A blank email leaves the account screen open.
        assertFalse("an empty email is refused", signIn(a, " ", "Anna Rossi", false).isFinishing());
        signIn(a, "anna.h5@example.org", "Anna Rossi", false);
        assertSignedIn(a, "anna.h5@example.org");
        screen.store("a.example", "mine", 0, false);
        // Storing a link hides the launch screen for a signed-in user.
        assertEquals(View.GONE, a.launchScreen.getVisibility());

        // Destroying and launching again builds a new activity, which must read the saved email
        // rather than the old one's field.
        screen.controller.pause().stop().destroy();
        assertSignedIn(screen.launch(), "anna.h5@example.org");
    }

    @Test
    public void signOutReturnsToLaunchScreen() throws Exception {
        screen = new MainScreen("anna.h5@example.org");
        MainActivity a = screen.launch();
        assertSignedIn(a, "anna.h5@example.org");
        a.signOutButton.performClick();
        MainScreen.idle(400);
        assertNull(a.email);
        assertEquals(View.VISIBLE, a.launchScreen.getVisibility());
        assertEquals(View.VISIBLE, a.signInContainer.getVisibility());

        screen.controller.pause().stop().destroy();
        assertEquals(View.VISIBLE, screen.launch().signInContainer.getVisibility());
    }

    @Test
    public void backingOutOfAccountScreenStaysSignedOut() throws Exception {
        screen = new MainScreen(null);
        MainActivity a = screen.launch();
        StandInSignInActivity s = signIn(a, null, null, true);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        assertNull(a.email);
        assertEquals(View.VISIBLE, a.signInContainer.getVisibility());
        // A cancelled result must not start any service.
        assertNull(shadowOf(screen.app).getNextStartedService());

        screen.controller.pause().stop().destroy();
        assertNull(screen.launch().email);
    }
}
