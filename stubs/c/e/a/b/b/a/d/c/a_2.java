/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package c.e.a.b.b.a.d.c;

/** A sign-in options extension; none are used here. */
public class a_2 {
}
