/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.common.api;

/** The failure of a sign-in, with its status code in mStatus.statusCode. */
public class ApiException extends Exception {
    public final Status mStatus;

    public ApiException(int statusCode) {
        super("sign-in failed: " + statusCode);
        this.mStatus = new Status(statusCode);
    }

    /**
     * The library's Status is a separate class, and it also gives the code through
     * getStatusCode(); here only this nested field holds it.
     */
    public static class Status {
        public final int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }
    }
}
