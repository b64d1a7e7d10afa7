/*
 * Declares a byte source read into a Buffer, with timeout and close.
 */
package okio;

import java.io.Closeable;

public interface Source extends Closeable {
    @Override
    void close();

    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
