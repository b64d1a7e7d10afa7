/*
 * Presents a byte string over the arrays of a Buffer's segment chain without copying them, reading
 * each byte through the directory of end offsets and start indexes that the constructor fills.
 * Single-byte reads, hashing, range comparison, the full copy and write walk the segments in
 * order. The other text and substring operations first build one contiguous ByteString from
 * toByteArray and delegate to it. The arrays are marked shared when captured, so they can be read
 * here and relinked into another buffer by write.
 */
package okio;

import java.util.Arrays;

/**
 * Byte string backed by the arrays of a segment chain, without copying them. directory has two
 * halves of segments.length entries each: first the running end offsets, then each array's start
 * index. Segments of 5 and 3 bytes starting at 0 and 10 give directory = [5, 8, 0, 10].
 */
public final class SegmentedByteString extends ByteString {
    /**
     * One entry per segment; several entries can point into distinct arrays, and only part of each
     * array belongs to this string.
     */
    public final transient byte[][] segments;

    /**
     * Its first half is sorted ascending, which segment() relies on for its binary search.
     */
    public final transient int[] directory;

    /**
     * The base ByteString gets no array of its own; bytes are reached through segments and
     * directory instead.
     */
    public SegmentedByteString(Buffer buffer, int byteCount) {
        super((byte[]) null);
        // Rejects a byteCount larger than the buffer holds before any segment is walked.
        Util.checkOffsetAndCount(buffer.size, 0L, (long) byteCount);
        Segment segment = buffer.head;
        int offset = 0;
        int segmentCount = 0;
        while (offset < byteCount) {
            // An empty segment would add no bytes and give a directory entry equal to its
            // neighbour, so it is treated as a broken chain.
            if (segment.limit == segment.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += segment.limit - segment.pos;
            segmentCount++;
            segment = segment.next;
        }
        this.segments = new byte[segmentCount][];
        this.directory = new int[(segmentCount * 2)];
        Segment segment2 = buffer.head;
        int index = 0;
        int position = 0;
        while (position < byteCount) {
            this.segments[index] = segment2.data;
            position += segment2.limit - segment2.pos;
            // The last segment may hold more than is wanted: segments of 5 and 6 bytes with
            // byteCount 8 give end offsets 5 and 8, not 11.
            if (position > byteCount) {
                position = byteCount;
            }
            this.directory[index] = position;
            this.directory[this.segments.length + index] = segment2.pos;
            // This object now reads the array in place, so the buffer must not treat it as
            // exclusively its own.
            segment2.shared = true;
            index++;
            segment2 = segment2.next;
        }
    }

    /**
     * Copies every byte into one array; each operation below that delegates to it pays that copy.
     */
    public final ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    /* Index of the segment that holds the byte at the given position. */
    public final int segment(int pos) {
        // Searching for pos + 1 finds the first end offset above pos. With ends [5, 8], pos 4
        // finds 5 at index 0, and pos 6 misses, giving insertion point 1 encoded as -2, which the
        // XOR turns back into 1.
        int binarySearch = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        return binarySearch >= 0 ? binarySearch : binarySearch ^ -1;
    }

    @Override
    public String base64() {
        return toByteString().base64();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any ByteString with the same size and bytes counts as equal, whether it is segmented or
        // not.
        if (!(obj instanceof ByteString) || ((ByteString) obj).size() != size() || !rangeEquals(0, (ByteString) obj, 0, size())) {
            return false;
        }
        return true;
    }

    @Override
    public byte getByte(int pos) {
        // The last end offset is the size, so pos must lie in [0, size).
        Util.checkOffsetAndCount((long) this.directory[this.segments.length - 1], (long) pos, 1L);
        int segment = segment(pos);
        // This is the position within the segment plus the segment's start. With pos 6 and
        // directory = [5, 8, 0, 10] it reads segments[1][6 - 5 + 10], which is segments[1][11].
        return this.segments[segment][(pos - (segment == 0 ? 0 : this.directory[segment - 1])) + this.directory[this.segments.length + segment]];
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a string whose hash really is 0 is hashed again on each
        // call.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        int length = this.segments.length;
        int index = 0;
        int hash = 1;
        int offset = 0;
        while (index < length) {
            byte[] data = this.segments[index];
            int pos = this.directory[length + index];
            int nextOffset = this.directory[index];
            // Bytes this segment contributes, added to its start: ends [5, 8] and starts [0, 10]
            // give the range 10 to 13 for the second segment.
            int limit = pos + (nextOffset - offset);
            int cursor = pos;
            while (cursor < limit) {
                // Same fold as Arrays.hashCode: start at 1, then multiply by 31 and add each
                // signed byte in order.
                int next = (hash * 31) + data[cursor];
                cursor++;
                hash = next;
            }
            index++;
            offset = nextOffset;
        }
        this.hashCode = hash;
        return hash;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Out-of-range offsets return false rather than throwing.
        if (offset < 0 || offset > size() - byteCount) {
            return false;
        }
        int segment = segment(offset);
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
            // This reduces to directory[segment] - offset, the bytes left in this segment from offset.
            int count = Math.min(byteCount, (segmentOffset + (this.directory[segment] - segmentOffset)) - offset);
            // Hands the other string this segment's array with the matching start, so each step
            // compares one contiguous slice.
            if (!other.rangeEquals(otherOffset, this.segments[segment], (offset - segmentOffset) + this.directory[this.segments.length + segment], count)) {
                return false;
            }
            offset += count;
            otherOffset += count;
            byteCount -= count;
            segment++;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Both sides are bounds-checked here, as the array comparison below assumes its ranges are
        // valid.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int segment = segment(offset);
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
            int count = Math.min(byteCount, (segmentOffset + (this.directory[segment] - segmentOffset)) - offset);
            if (!Util.arrayRangeEquals(this.segments[segment], (offset - segmentOffset) + this.directory[this.segments.length + segment], other, otherOffset, count)) {
                return false;
            }
            offset += count;
            otherOffset += count;
            byteCount -= count;
            segment++;
        }
        return true;
    }

    @Override
    public int size() {
        return this.directory[this.segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int length = this.segments.length;
        int offset = 0;
        for (int index = 0; index < length; index++) {
            int pos = this.directory[length + index];
            int nextOffset = this.directory[index];
            // Each segment supplies the bytes between the previous end offset and its own, read
            // from its start index.
            System.arraycopy(this.segments[index], pos, result, offset, nextOffset - offset);
            offset = nextOffset;
        }
        return result;
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    @Override
    public void write(Buffer buffer) {
        int length = this.segments.length;
        int offset = 0;
        for (int index = 0; index < length; index++) {
            int pos = this.directory[length + index];
            int nextOffset = this.directory[index];
            // The new segment wraps the existing array from pos for this segment's byte count,
            // marked shared, so nothing is copied.
            Segment segment = new Segment(this.segments[index], pos, (pos + nextOffset) - offset, true, false);
            // An empty buffer gets the first segment as a ring that links to itself through both
            // next and prev.
            if (buffer.head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                // The head's prev is the tail of the ring, so push appends at the end.
                buffer.head.prev.push(segment);
            }
            offset = nextOffset;
        }
        // After the loop offset equals the last end offset, the total size.
        buffer.size += (long) offset;
    }
}
