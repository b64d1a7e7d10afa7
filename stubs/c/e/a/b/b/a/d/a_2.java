/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package c.e.a.b.b.a.d;

import android.app.Activity;
import android.content.Intent;

import c.e.a.b.b.a.d.c.n;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;

/** The sign-in client: sign-in opens the local account screen, sign-out forgets the account. */
public class a_2 {
    private final Activity activity;

    public a_2(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, StandInSignInActivity.class);
    }

    public void signOut() {
        n.b(activity).clear();
    }
}
