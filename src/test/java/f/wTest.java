package f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class wTest {

    /** A w over three segments of a buffer behaves like the same bytes in one i. */
    @Test
    public void segmentedBytesActLikeTheSameContiguousBytes() {
        byte[] all = "Hello, segmented World".getBytes(StandardCharsets.UTF_8);
        // Segments start inside their arrays: "Hello, " at 3, "segmented" at 0, " World" at 5.
        f_2 buffer = new f_2();
        buffer.b = segment(all, 0, 7, 3);
        buffer.b.f = buffer.b;
        buffer.b.g = buffer.b;
        buffer.b.b(segment(all, 7, 16, 0)).b(segment(all, 16, all.length, 5));
        buffer.c_4 = all.length;

        w segmented = new w(buffer, all.length);
        i whole = new i(all);

        assertEquals(all.length, segmented.o());
        for (int k = 0; k < all.length; k++) {
            assertEquals(all[k], segmented.j(k));
        }
        assertArrayEquals(all, segmented.r());
        assertTrue(segmented.equals(whole));
        assertTrue(whole.equals(segmented));
        assertEquals(whole.hashCode(), segmented.hashCode());
        assertTrue(segmented.m(5, whole, 5, 12));
        assertFalse(segmented.m(5, whole, 6, 12));
        assertEquals(whole.s(), segmented.s());
        assertEquals(whole.p(4, 18), segmented.p(4, 18));

        // Copying writes the same bytes into another buffer.
        f_2 copy = new f_2();
        segmented.t(copy);
        assertEquals(all.length, copy.c_4);
        assertArrayEquals(all, new w(copy, all.length).r());
    }

    // The bytes all[from..to) placed at offset pos of a larger array.
    private static u segment(byte[] all, int from, int to, int pos) {
        byte[] data = new byte[pos + (to - from) + 4];
        System.arraycopy(all, from, data, pos, to - from);
        return new u(data, pos, pos + (to - from), false, true);
    }
}
