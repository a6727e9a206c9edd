// Stand-in for MediaPipe Tasks' FaceLandmarker: MediaPipe is not served for the JVM and the model
// can't be had here. The face is the skin's bounding box (see BaseVisionTaskApi): 478 landmarks
// fill the ellipse inside it; eyeLookInLeft / eyeLookInRight are the fractions of dark pixels
// (luma < 60) in the upper half of the box, right and left half.
package com.google.mediapipe.tasks.vision.facelandmarker;

import android.content.Context;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler.ResultListener;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FaceLandmarker extends BaseVisionTaskApi {
    private final FaceLandmarkerOptions options;

    private FaceLandmarker(FaceLandmarkerOptions options) {
        super(options.runningMode);
        this.options = options;
    }

    public static FaceLandmarker createFromOptions(Context context, FaceLandmarkerOptions options) {
        return new FaceLandmarker(options);
    }

    public void detectAsync(MPImage image, long timestampMs) {
        async(() -> detect(skin(image, RunningMode.LIVE_STREAM)), image, options.resultListener, options.errorListener);
    }

    private FaceLandmarkerResult detect(Skin s) {
        List<List<NormalizedLandmark>> faces = new ArrayList<>();
        List<List<Category>> shapes = new ArrayList<>();
        if (s.found()) {
            float cx = (s.left + s.right + 1) / 2f, cy = (s.top + s.bottom + 1) / 2f;
            float rx = (s.right - s.left + 1) / 2f, ry = (s.bottom - s.top + 1) / 2f;
            List<NormalizedLandmark> face = new ArrayList<>();
            for (int i = 0; i < 478; i++) { // a sunflower spiral over the ellipse
                double r = Math.sqrt((i + 0.5) / 478), a = i * 2.39996;
                face.add(NormalizedLandmark.create((float) (cx + rx * r * Math.cos(a)) / s.w,
                        (float) (cy + ry * r * Math.sin(a)) / s.h, 0f));
            }
            faces.add(face);
            int midX = (s.left + s.right) / 2 + 1, midY = (s.top + s.bottom) / 2 + 1;
            shapes.add(List.of(Category.create(dark(s, midX, s.right + 1, s.top, midY), 0, "eyeLookInLeft", ""),
                    Category.create(dark(s, s.left, midX, s.top, midY), 1, "eyeLookInRight", "")));
        }
        return new FaceLandmarkerResult(faces, options.outputFaceBlendshapes ? Optional.of(shapes) : Optional.empty());
    }

    /** The fraction of pixels with luma < 60 in [x0, x1) x [y0, y1). */
    private static float dark(Skin s, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (Skin.luma(s.px[y * s.w + x]) < 60) n++;
        return n / (float) Math.max(1, (x1 - x0) * (y1 - y0));
    }

    // Confidences and face count are taken and not used: one face at most, found by skin cover.
    public static class FaceLandmarkerOptions {
        RunningMode runningMode = RunningMode.IMAGE;
        boolean outputFaceBlendshapes;
        ResultListener<FaceLandmarkerResult, MPImage> resultListener;
        ErrorListener errorListener;

        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private final FaceLandmarkerOptions o = new FaceLandmarkerOptions();

            public Builder setBaseOptions(BaseOptions value) { return this; }

            public Builder setMinFaceDetectionConfidence(Float value) { return this; }

            public Builder setMinTrackingConfidence(Float value) { return this; }

            public Builder setMinFacePresenceConfidence(Float value) { return this; }

            public Builder setNumFaces(Integer value) { return this; }

            public Builder setOutputFaceBlendshapes(Boolean value) { o.outputFaceBlendshapes = value; return this; }

            public Builder setRunningMode(RunningMode value) { o.runningMode = value; return this; }

            public Builder setResultListener(ResultListener<FaceLandmarkerResult, MPImage> value) { o.resultListener = value; return this; }

            public Builder setErrorListener(ErrorListener value) { o.errorListener = value; return this; }

            public FaceLandmarkerOptions build() { return o; }
        }
    }
}
