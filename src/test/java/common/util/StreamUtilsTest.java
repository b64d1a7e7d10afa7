package common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StreamUtilsTest {

    /** A server answer longer than one read, with multi-byte characters, comes back whole. */
    @Test
    public void readsTheWholeAnswerAsUtf8() throws Exception {
        // Each entry is at least 9 bytes ("città 0 " with a two-byte "à"), so the whole text runs
        // over 30 KB. That spans many reads, and a read boundary can split a character.
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            answer.append("città ").append(i).append(' ');
        }
        String expected = answer.toString();
        assertEquals(expected, StreamUtils.readString(new ByteArrayInputStream(expected.getBytes(StandardCharsets.UTF_8))));
    }
}
