// Stand-in for MediaPipe Tasks' ImageSegmenter: MediaPipe is not served for the JVM and the models
// can't be had here. The category mask holds one byte a pixel, row-major: 2 for a skin pixel
// (see BaseVisionTaskApi), 0 otherwise. Confidence masks are not made.
package com.google.mediapipe.tasks.vision.imagesegmenter;

import android.content.Context;
import com.google.mediapipe.framework.image.ByteBufferImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler.ResultListener;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import java.nio.ByteBuffer;
import java.util.Optional;

public class ImageSegmenter extends BaseVisionTaskApi {
    private final ImageSegmenterOptions options;

    private ImageSegmenter(ImageSegmenterOptions options) {
        super(options.runningMode);
        this.options = options;
    }

    public static ImageSegmenter createFromOptions(Context context, ImageSegmenterOptions options) {
        return new ImageSegmenter(options);
    }

    /**
     * The timestamp is ignored and the listener runs on the calling thread before this returns;
     * MediaPipe delivers results asynchronously and rejects timestamps that do not increase.
     */
    public void segmentAsync(MPImage image, long timestampMs) {
        async(() -> {
            Skin s = skin(image, RunningMode.LIVE_STREAM);
            if (!options.outputCategoryMask) return new ImageSegmenterResult(Optional.empty());
            byte[] mask = new byte[s.w * s.h];
            for (int i = 0; i < mask.length; i++) if (s.on[i]) mask[i] = 2;
            return new ImageSegmenterResult(Optional.of(
                    new ByteBufferImageBuilder(ByteBuffer.wrap(mask), s.w, s.h, MPImage.IMAGE_FORMAT_ALPHA).build()));
        }, image, options.resultListener, options.errorListener);
    }

    public static class ImageSegmenterOptions {
        RunningMode runningMode = RunningMode.IMAGE;
        boolean outputCategoryMask;
        ResultListener<ImageSegmenterResult, MPImage> resultListener;
        ErrorListener errorListener;

        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private final ImageSegmenterOptions o = new ImageSegmenterOptions();

            public Builder setBaseOptions(BaseOptions value) { return this; }

            public Builder setRunningMode(RunningMode value) { o.runningMode = value; return this; }

            public Builder setOutputCategoryMask(boolean value) { o.outputCategoryMask = value; return this; }

            public Builder setOutputConfidenceMasks(boolean value) { return this; }

            public Builder setResultListener(ResultListener<ImageSegmenterResult, MPImage> value) { o.resultListener = value; return this; }

            public Builder setErrorListener(ErrorListener value) { o.errorListener = value; return this; }

            /**
             * Unlike MediaPipe, build() checks nothing, so live-stream mode without a result
             * listener passes.
             */
            public ImageSegmenterOptions build() { return o; }
        }
    }
}
