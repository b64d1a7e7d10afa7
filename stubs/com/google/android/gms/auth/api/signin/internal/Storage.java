/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The signed-in account, kept in SharedPreferences; account holds it after each lookup. */
public class Storage {
    private static Storage instance;
    public GoogleSignInAccount account;
    private SharedPreferences prefs;

    /** Looks the stored account up; account is null when nobody is signed in. */
    public static synchronized Storage getInstance(Context context) {
        if (instance == null) {
            instance = new Storage();
        }
        synchronized (instance) {
            instance.prefs = context.getApplicationContext()
                    .getSharedPreferences("stand_in_sign_in", Context.MODE_PRIVATE);
            String email = instance.prefs.getString("email", null);
            instance.account = email == null ? null
                    : new GoogleSignInAccount(email, instance.prefs.getString("name", null));
        }
        return instance;
    }

    public synchronized void save(GoogleSignInAccount account) {
        prefs.edit().putString("email", account.getEmail())
                .putString("name", account.getDisplayName()).apply();
        this.account = account;
    }

    public synchronized void clear() {
        prefs.edit().clear().apply();
        account = null;
    }
}
