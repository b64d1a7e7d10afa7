package common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a server answer to the end as UTF-8 text. The caller closes the stream.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** An error answer without a body has no error stream (null): it reads as empty. */
    public static InputStream orEmpty(InputStream errorStream) {
        return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
    }

    public static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A read may fill only part of the chunk, so only the first read bytes are copied.
        byte[] chunk = new byte[8192];
        int read;
        while ((read = input.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        // The bytes are decoded once at the end, so a multi-byte character split across two chunks
        // stays whole.
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
