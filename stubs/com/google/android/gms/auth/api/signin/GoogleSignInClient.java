/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;

/** The sign-in client: sign-in opens the local account screen, sign-out forgets the account. */
public class GoogleSignInClient {
    private final Activity activity;

    public GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, StandInSignInActivity.class);
    }

    /**
     * Returns nothing here, whereas Google's client returns a Task.
     */
    public void signOut() {
        Storage.getInstance(activity).clear();
    }
}
