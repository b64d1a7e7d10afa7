package okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentedByteStringTest {

    /** A segmented byte string over three segments of a buffer behaves like the same bytes in one ByteString. */
    @Test
    public void segmentedBytesActLikeTheSameContiguousBytes() {
        byte[] all = "Hello, segmented World".getBytes(StandardCharsets.UTF_8);
        // Segments start inside their arrays: "Hello, " at 3, "segmented" at 0, " World" at 5.
        Buffer buffer = new Buffer();
        // "Hello, " sits at offset 3 of its array, so reads have to start at pos and not at 0.
        buffer.head = segment(all, 0, 7, 3);
        // The buffer's segments form a ring, so a lone head is its own next and prev.
        buffer.head.next = buffer.head;
        buffer.head.prev = buffer.head;
        // push links the segment after this one and returns it, so the order is "Hello, ",
        // "segmented", " World".
        buffer.head.push(segment(all, 7, 16, 0)).push(segment(all, 16, all.length, 5));
        // The size is set by hand because the segments were linked directly rather than written.
        buffer.size = all.length;

        SegmentedByteString segmented = new SegmentedByteString(buffer, all.length);
        ByteString whole = new ByteString(all);

        assertEquals(all.length, segmented.size());
        for (int k = 0; k < all.length; k++) {
            assertEquals(all[k], segmented.getByte(k));
        }
        assertArrayEquals(all, segmented.toByteArray());
        assertTrue(segmented.equals(whole));
        assertTrue(whole.equals(segmented));
        assertEquals(whole.hashCode(), segmented.hashCode());
        // Bytes 5 to 16 run across both segment boundaries, at 7 and 16.
        assertTrue(segmented.rangeEquals(5, whole, 5, 12));
        // Starting one byte later in whole misaligns every byte, so the range must differ.
        assertFalse(segmented.rangeEquals(5, whole, 6, 12));
        assertEquals(whole.utf8(), segmented.utf8());
        // Bytes 4 to 18 also cross both boundaries.
        assertEquals(whole.substring(4, 18), segmented.substring(4, 18));

        // Copying writes the same bytes into another buffer.
        Buffer copy = new Buffer();
        segmented.write(copy);
        assertEquals(all.length, copy.size);
        assertArrayEquals(all, new SegmentedByteString(copy, all.length).toByteArray());
    }

    // The bytes all[from..to) placed at offset pos of a larger array.
    private static Segment segment(byte[] all, int from, int to, int pos) {
        // The 4 spare bytes after the data mean reads must stop at limit, not at the end of the
        // array.
        byte[] data = new byte[pos + (to - from) + 4];
        System.arraycopy(all, from, data, pos, to - from);
        return new Segment(data, pos, pos + (to - from), false, true);
    }
}
