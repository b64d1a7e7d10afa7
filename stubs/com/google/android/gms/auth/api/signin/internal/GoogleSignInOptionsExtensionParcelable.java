/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.auth.api.signin.internal;

/** A sign-in options extension; none are used here. */
public class GoogleSignInOptionsExtensionParcelable {
}
