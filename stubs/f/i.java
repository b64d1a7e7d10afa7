// A small replacement for the unserved byte-string library that the app's f/w.java and f/y.java
// belong to (under the names they use): an immutable, contiguous string of bytes.
package f;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class i {
    private final byte[] data;

    /** The cached hash; 0 until computed. */
    public transient int c_4;

    public i(byte[] data) {
        this.data = data;
    }

    /** Base64. */
    public String d() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The byte at pos. */
    public byte j(int pos) {
        return data[pos];
    }

    /** Lower-case hex. */
    public String k() {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset. */
    public boolean m(int offset, i other, int otherOffset, int byteCount) {
        return other.n(otherOffset, data, offset, byteCount);
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset. */
    public boolean n(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && a0.a(data, offset, other, otherOffset, byteCount);
    }

    /** Size in bytes. */
    public int o() {
        return data.length;
    }

    /** The bytes from beginIndex up to endIndex. */
    public i p(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("begin=" + beginIndex + " end=" + endIndex + " size=" + data.length);
        }
        return new i(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /** With ASCII A-Z lowered. */
    public i q() {
        byte[] lower = data.clone();
        for (int k = 0; k < lower.length; k++) {
            if (lower[k] >= 'A' && lower[k] <= 'Z') {
                lower[k] += 'a' - 'A';
            }
        }
        return new i(lower);
    }

    /** A copy of the bytes. */
    public byte[] r() {
        return data.clone();
    }

    /** The bytes decoded as UTF-8. */
    public String s() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Appends the bytes to buffer as one segment that shares them. */
    public void t(f_2 buffer) {
        if (data.length == 0) {
            return;
        }
        u segment = new u(data, 0, data.length, true, false);
        if (buffer.b == null) {
            segment.g = segment;
            segment.f = segment;
            buffer.b = segment;
        } else {
            buffer.b.g.b(segment);
        }
        buffer.c_4 += data.length;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof i && ((i) obj).o() == data.length && ((i) obj).n(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        if (c_4 == 0) {
            c_4 = Arrays.hashCode(data);
        }
        return c_4;
    }

    @Override
    public String toString() {
        return "[hex=" + k() + "]";
    }
}
