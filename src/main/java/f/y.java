package f;

import java.io.Closeable;

public interface y extends Closeable {
    /**
     * It is redeclared without throws, so callers of close() need not handle IOException.
     */
    @Override
    void close();

    long i(f_2 sink, long byteCount);

    z b();
}
