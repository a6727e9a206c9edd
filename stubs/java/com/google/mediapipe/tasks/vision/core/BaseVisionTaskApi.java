// Stand-in for MediaPipe Tasks' BaseVisionTaskApi: MediaPipe is not served for the JVM and its
// models can't be had here. The stand-in tasks find skin pixels (r > 95, g > 40, b > 20,
// r - max(g, b) > 15) and compute their results from them.
package com.google.mediapipe.tasks.vision.core;

import android.graphics.Bitmap;
import com.google.mediapipe.framework.image.BitmapExtractor;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler.ResultListener;
import java.util.function.Supplier;

public abstract class BaseVisionTaskApi implements AutoCloseable {
    private final RunningMode runningMode;
    private boolean closed;

    protected BaseVisionTaskApi(RunningMode runningMode) { this.runningMode = runningMode; }

    /** The skin of the image, once the task is open and in the mode that the call needs. */
    protected Skin skin(MPImage image, RunningMode mode) {
        if (closed) throw new IllegalStateException("The task is closed");
        if (runningMode != mode) throw new IllegalArgumentException("The task is not in " + mode + " mode");
        return new Skin(BitmapExtractor.extract(image));
    }

    /** Runs a live-stream call: its result to the listener, a failure to the error listener. */
    protected <R> void async(Supplier<R> task, MPImage image, ResultListener<R, MPImage> listener, ErrorListener errors) {
        R result;
        try {
            result = task.get();
        } catch (RuntimeException e) {
            if (errors == null) throw e;
            errors.onError(e);
            return;
        }
        if (listener != null) listener.run(result, image);
    }

    @Override
    public void close() { closed = true; }

    /** The pixels, which of them are skin, their count and bounding box (inclusive). */
    protected static final class Skin {
        public final int w, h;
        public final int[] px;
        public final boolean[] on;
        public int n, left, top, right = -1, bottom = -1;

        Skin(Bitmap b) {
            w = b.getWidth();
            h = b.getHeight();
            px = new int[w * h];
            on = new boolean[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            left = w;
            top = h;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = px[y * w + x], r = (p >> 16) & 255, g = (p >> 8) & 255, bl = p & 255;
                    if (r > 95 && g > 40 && bl > 20 && r - Math.max(g, bl) > 15) {
                        on[y * w + x] = true;
                        n++;
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
        }

        /** A face or hand is there when skin covers at least 1% of the image. */
        public boolean found() { return n * 100L >= (long) w * h; }

        public boolean at(int x, int y) { return on[y * w + x]; }

        /** The topmost skin row in columns [x0, x1), or h when they hold none. */
        public int topIn(int x0, int x1) {
            for (int y = 0; y < h; y++) for (int x = Math.max(0, x0); x < Math.min(w, x1); x++) if (on[y * w + x]) return y;
            return h;
        }

        public static float luma(int p) {
            return 0.299f * ((p >> 16) & 255) + 0.587f * ((p >> 8) & 255) + 0.114f * (p & 255);
        }
    }
}
