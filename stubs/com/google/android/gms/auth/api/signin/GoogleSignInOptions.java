/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in options under the member names the callers use: the scopes c_4, account d, id token e,
 * server auth code f, forced refresh code g, server client id h, hosted domain i, extensions j and
 * log session id k. The stand-in client takes them and asks only for an email and a name.
 */
public class GoogleSignInOptions {
    public static final Scope m = new Scope("email");
    public static final Scope n = new Scope("openid");
    public static final Scope o = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope p = new Scope("https://www.googleapis.com/auth/games");
    /** The default options: the profile scope only. */
    public static final GoogleSignInOptions q = new GoogleSignInOptions(3,
            new ArrayList<>(Collections.singletonList(new Scope("profile"))), null, false, false,
            false, null, null, new HashMap<Integer, c.e.a.b.b.a.d.c.a_2>(), null);

    public final ArrayList<Scope> c_4;
    public final Account d;
    public final boolean e;
    public final boolean f;
    public final boolean g;
    public final String h;
    public final String i;
    public final ArrayList<c.e.a.b.b.a.d.c.a_2> j;
    public final String k;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account,
                               boolean idTokenRequested, boolean serverAuthCodeRequested,
                               boolean forceCodeForRefreshToken, String serverClientId,
                               String hostedDomain, Map<Integer, c.e.a.b.b.a.d.c.a_2> extensions,
                               String logSessionId) {
        this.c_4 = scopes;
        this.d = account;
        this.e = idTokenRequested;
        this.f = serverAuthCodeRequested;
        this.g = forceCodeForRefreshToken;
        this.h = serverClientId;
        this.i = hostedDomain;
        this.j = new ArrayList<>(extensions.values());
        this.k = logSessionId;
    }

    /** Indexes the extensions by their position. */
    public static Map<Integer, c.e.a.b.b.a.d.c.a_2> K(Collection<c.e.a.b.b.a.d.c.a_2> extensions) {
        Map<Integer, c.e.a.b.b.a.d.c.a_2> map = new HashMap<>();
        for (c.e.a.b.b.a.d.c.a_2 extension : extensions) {
            map.put(map.size(), extension);
        }
        return map;
    }
}
