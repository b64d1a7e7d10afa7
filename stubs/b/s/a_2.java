/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package b.s;

import android.content.Intent;

import c.e.a.b.d.l.b_2;
import c.e.a.b.j.p;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;

public class a_2 {
    /** Status code of a sign-in the user backed out of. */
    private static final int SIGN_IN_CANCELLED = 12501;

    /** Reads the account screen's result: the account, or the exception when it was cancelled. */
    public static p<GoogleSignInAccount> f(Intent data) {
        String email = data == null ? null : data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL);
        if (email == null) {
            return new p<>(null, new b_2(SIGN_IN_CANCELLED));
        }
        return new p<>(new GoogleSignInAccount(email,
                data.getStringExtra(StandInSignInActivity.EXTRA_NAME)), null);
    }
}
