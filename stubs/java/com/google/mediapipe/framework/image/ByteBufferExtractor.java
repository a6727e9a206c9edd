// Stand-in for MediaPipe's ByteBufferExtractor: MediaPipe is not served for the JVM; gives the
// buffer of a ByteBuffer-backed image (a category mask).
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public final class ByteBufferExtractor {
    public static ByteBuffer extract(MPImage image) {
        if (image.buffer == null) throw new IllegalArgumentException("Not a ByteBuffer image");
        return image.buffer;
    }
}
