/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package c.e.a.b.d.l;

/** The failure of a sign-in, with its status code in b.c_4. */
public class b_2 extends Exception {
    public final Status b;

    public b_2(int statusCode) {
        super("sign-in failed: " + statusCode);
        this.b = new Status(statusCode);
    }

    public static class Status {
        public final int c_4;

        Status(int statusCode) {
            this.c_4 = statusCode;
        }
    }
}
