/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain button that says "Sign in". */
public class SignInButton extends Button {
    /**
     * A plain Button here, whose XML text is kept; the library's SignInButton is a FrameLayout
     * that draws its own branded button.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Sign in");
        }
    }
}
