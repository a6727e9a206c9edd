// Stand-in for MediaPipe's ByteBufferImageBuilder: MediaPipe is not served for the JVM; the
// stand-in segmenter wraps its category mask with it.
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public class ByteBufferImageBuilder {
    private final ByteBuffer buffer;
    private final int width, height;

    public ByteBufferImageBuilder(ByteBuffer byteBuffer, int width, int height, int imageFormat) {
        buffer = byteBuffer;
        this.width = width;
        this.height = height;
    }

    public MPImage build() { return new MPImage(null, buffer, width, height); }
}
