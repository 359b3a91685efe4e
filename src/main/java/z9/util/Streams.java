package z9.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class Streams {
    private Streams() {
    }

    /** Reads every byte up to the end of the stream. */
    public static byte[] readAll(InputStream is) throws IOException {
        return is.readAllBytes();
    }
}
