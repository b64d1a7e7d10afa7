package f;

import java.util.Arrays;

/**
 * Byte string backed by the arrays of a segment chain, without copying them. h has two halves of
 * g.length entries each: first the running end offsets, then each array's start index. Segments of
 * 5 and 3 bytes starting at 0 and 10 give h = [5, 8, 0, 10].
 */
public final class w extends i {
    public final transient byte[][] g;

    public final transient int[] h;

    public w(f_2 buffer, int byteCount) {
        super((byte[]) null);
        a0.b(buffer.c_4, 0L, (long) byteCount);
        u segment = buffer.b;
        int offset = 0;
        int segmentCount = 0;
        // The first pass only counts the segments needed to cover byteCount. An empty segment
        // would add nothing, so it aborts instead.
        while (offset < byteCount) {
            if (segment.c == segment.b) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += segment.c - segment.b;
            segmentCount++;
            segment = segment.f;
        }
        this.g = new byte[segmentCount][];
        this.h = new int[(segmentCount * 2)];
        u segment2 = buffer.b;
        int index = 0;
        int position = 0;
        while (position < byteCount) {
            // The array is stored by reference, so later writes to this range would show through
            // here and in the cached hash.
            this.g[index] = segment2.a;
            position += segment2.c - segment2.b;
            // The last segment may hold more than was asked for. Clamping keeps the final end
            // offset equal to byteCount.
            if (position > byteCount) {
                position = byteCount;
            }
            this.h[index] = position;
            this.h[this.g.length + index] = segment2.b;
            segment2.d = true;
            index++;
            segment2 = segment2.f;
        }
    }

    /**
     * The delegating methods below copy every byte into this contiguous form on each call.
     */
    public final i v() {
        return new i(r());
    }

    /* Index of the segment that holds the byte at the given position. */
    public final int u(int pos) {
        // It searches the ends for pos + 1 so that the byte just before an end offset maps to that
        // segment. With ends [5, 8], pos 4 hits index 0, and pos 5 misses, where ^-1 turns the
        // result into insertion point 1.
        int binarySearch = Arrays.binarySearch(this.h, 0, this.g.length, pos + 1);
        return binarySearch >= 0 ? binarySearch : binarySearch ^ -1;
    }

    @Override
    public String d() {
        return v().d();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof i) || ((i) obj).o() != o() || !m(0, (i) obj, 0, o())) {
            return false;
        }
        return true;
    }

    @Override
    public byte j(int pos) {
        a0.b((long) this.h[this.g.length - 1], (long) pos, 1L);
        int segment = u(pos);
        // This is the position within the segment plus the segment's start. With pos 6 and h = [5,
        // 8, 0, 10] it reads g[1][6 - 5 + 10], which is g[1][11].
        return this.g[segment][(pos - (segment == 0 ? 0 : this.h[segment - 1])) + this.h[this.g.length + segment]];
    }

    @Override
    public String k() {
        return v().k();
    }

    @Override
    public int hashCode() {
        int cached = this.c_4;
        // Zero means not yet computed, so a content hash of zero is recomputed on every call.
        if (cached != 0) {
            return cached;
        }
        int length = this.g.length;
        int index = 0;
        int hash = 1;
        int offset = 0;
        while (index < length) {
            byte[] data = this.g[index];
            int pos = this.h[length + index];
            int nextOffset = this.h[index];
            int limit = pos + (nextOffset - offset);
            int cursor = pos;
            while (cursor < limit) {
                // This gives the same result as Arrays.hashCode over the flattened bytes.
                int next = (hash * 31) + data[cursor];
                cursor++;
                hash = next;
            }
            index++;
            offset = nextOffset;
        }
        this.c_4 = hash;
        return hash;
    }

    @Override
    public boolean m(int offset, i other, int otherOffset, int byteCount) {
        // The check is written as a subtraction so that offset + byteCount cannot overflow.
        if (offset < 0 || offset > o() - byteCount) {
            return false;
        }
        int segment = u(offset);
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : this.h[segment - 1];
            // This reduces to h[segment] - offset, the bytes left in this segment from offset.
            int count = Math.min(byteCount, (segmentOffset + (this.h[segment] - segmentOffset)) - offset);
            if (!other.n(otherOffset, this.g[segment], (offset - segmentOffset) + this.h[this.g.length + segment], count)) {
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
    public boolean n(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > o() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int segment = u(offset);
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : this.h[segment - 1];
            int count = Math.min(byteCount, (segmentOffset + (this.h[segment] - segmentOffset)) - offset);
            if (!a0.a(this.g[segment], (offset - segmentOffset) + this.h[this.g.length + segment], other, otherOffset, count)) {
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
    public int o() {
        return this.h[this.g.length - 1];
    }

    @Override
    public i p(int beginIndex, int endIndex) {
        return v().p(beginIndex, endIndex);
    }

    @Override
    public i q() {
        return v().q();
    }

    @Override
    public byte[] r() {
        byte[] result = new byte[this.h[this.g.length - 1]];
        int length = this.g.length;
        int offset = 0;
        for (int index = 0; index < length; index++) {
            int pos = this.h[length + index];
            int nextOffset = this.h[index];
            System.arraycopy(this.g[index], pos, result, offset, nextOffset - offset);
            offset = nextOffset;
        }
        return result;
    }

    @Override
    public String toString() {
        return v().toString();
    }

    @Override
    public String s() {
        return v().s();
    }

    @Override
    public void t(f_2 buffer) {
        int length = this.g.length;
        int offset = 0;
        for (int index = 0; index < length; index++) {
            int pos = this.h[length + index];
            int nextOffset = this.h[index];
            // The third argument is the end index within the array, that is the start plus this
            // segment's length.
            u segment = new u(this.g[index], pos, (pos + nextOffset) - offset, true, false);
            // An empty buffer gets the first segment as a ring that links to itself through both f
            // and g.
            if (buffer.b == null) {
                segment.g = segment;
                segment.f = segment;
                buffer.b = segment;
            } else {
                buffer.b.g.b(segment);
            }
            offset = nextOffset;
        }
        // offset now equals the total size.
        buffer.c_4 += (long) offset;
    }
}
