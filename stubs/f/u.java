// A small replacement for the unserved byte-string library (under the names the app's f/w.java
// and f/y.java use): one segment of a buffer, the bytes a[b..c) of its array.
package f;

public final class u {
    public final byte[] a;
    /** Position of the first byte to read. */
    public int b;
    /** Position after the last byte. */
    public int c;
    /** Whether another segment or byte string also uses a, so it must not be written. */
    public boolean d;
    /** Whether this segment owns a and may append to it. */
    public boolean e;
    /** Next and previous segment in the ring. */
    public u f;
    public u g;

    public u(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        a = data;
        b = pos;
        c = limit;
        d = shared;
        e = owner;
    }

    /** Links segment into the ring right after this one and returns it. */
    public u b(u segment) {
        segment.g = this;
        segment.f = f;
        f.g = segment;
        f = segment;
        return segment;
    }
}
