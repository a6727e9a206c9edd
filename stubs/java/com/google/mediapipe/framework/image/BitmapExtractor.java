// Stand-in for MediaPipe's BitmapExtractor: MediaPipe is not served for the JVM; the stand-in
// tasks read the pixels of a Bitmap-backed image with it.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public final class BitmapExtractor {
    public static Bitmap extract(MPImage image) {
        if (image.bitmap == null) throw new IllegalArgumentException("Not a Bitmap image");
        return image.bitmap;
    }
}
