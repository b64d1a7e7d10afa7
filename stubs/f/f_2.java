// A small replacement for the unserved byte-string library (under the names the app's f/w.java
// and f/y.java use): a buffer of bytes held in a ring of linked segments.
package f;

public class f_2 {
    /** The first segment; its g is the last one. Null when empty. */
    public u b;

    /** The number of bytes held. */
    public long c_4;
}
