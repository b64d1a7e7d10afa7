/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    /**
     * No check here; the library's Scope throws on a null or empty uri.
     */
    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && uri.equals(((Scope) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
