/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package c.e.a.b.b.a.d.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The signed-in account, kept in SharedPreferences; b holds it after each lookup. */
public class n {
    private static n instance;
    public GoogleSignInAccount b;
    private SharedPreferences prefs;

    /** Looks the stored account up; b is null when nobody is signed in. */
    public static synchronized n b(Context context) {
        if (instance == null) {
            instance = new n();
        }
        synchronized (instance) {
            instance.prefs = context.getApplicationContext()
                    .getSharedPreferences("stand_in_sign_in", Context.MODE_PRIVATE);
            String email = instance.prefs.getString("email", null);
            instance.b = email == null ? null
                    : new GoogleSignInAccount(email, instance.prefs.getString("name", null));
        }
        return instance;
    }

    public synchronized void save(GoogleSignInAccount account) {
        prefs.edit().putString("email", account.getEmail())
                .putString("name", account.getDisplayName()).apply();
        b = account;
    }

    public synchronized void clear() {
        prefs.edit().clear().apply();
        b = null;
    }
}
