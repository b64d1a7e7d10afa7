/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** An account made of the email and name entered on StandInSignInActivity. */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName == null || displayName.trim().isEmpty() ? null : displayName.trim();
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The first word of the name, or null without a name. */
    public String getGivenName() {
        // Split from the display name, whereas Google sign-in reports the given name separately.
        return displayName == null ? null : displayName.split("\\s+", 2)[0];
    }

    /** The rest of the name after the first word, or null when there is none. */
    public String getFamilyName() {
        String[] parts = displayName == null ? new String[0] : displayName.split("\\s+", 2);
        return parts.length < 2 ? null : parts[1];
    }

    /** No photo is kept for these accounts. */
    public Uri getPhotoUrl() {
        return null;
    }
}
