// Stand-in for MediaPipe's MPImage: MediaPipe is not served for the JVM; here an image holds
// either a Bitmap or a ByteBuffer (a mask) and its size.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;

public class MPImage {
    public static final int IMAGE_FORMAT_ALPHA = 8;
    final Bitmap bitmap;
    final ByteBuffer buffer;
    private final int width, height;

    MPImage(Bitmap bitmap, ByteBuffer buffer, int width, int height) {
        this.bitmap = bitmap;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
