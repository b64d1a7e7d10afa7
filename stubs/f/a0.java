// A small replacement for the unserved byte-string library (under the names the app's f/w.java
// and f/y.java use): the range checks.
package f;

public final class a0 {
    private a0() {
    }

    /** Throws when offset and byteCount don't lie within size. */
    public static void b(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** Whether byteCount bytes of a from aOffset equal those of b from bOffset. */
    public static boolean a(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int k = 0; k < byteCount; k++) {
            if (a[k + aOffset] != b[k + bOffset]) {
                return false;
            }
        }
        return true;
    }
}
