// Stand-in for MediaPipe Tasks' GestureRecognizer: MediaPipe is not served for the JVM and the
// model can't be had here. One hand at most, the skin's bounding box (see BaseVisionTaskApi):
// fingers are the skin runs along the row at 20% of its height; the thumb is on the side whose
// outer fifth of columns reaches least high; the palm faces the camera when the skin's mean luma
// is over 150. Gesture by finger count: 0 Closed_Fist, 1 Pointing_Up, 2 Victory, 3 None,
// 4+ Open_Palm, scored by the skin fill of the box.
package com.google.mediapipe.tasks.vision.gesturerecognizer;

import android.content.Context;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GestureRecognizer extends BaseVisionTaskApi {
    private static final String[] GESTURES = {"Closed_Fist", "Pointing_Up", "Victory", "None", "Open_Palm"};
    private static final int[] GESTURE_INDEX = {1, 3, 6, 0, 2};

    private GestureRecognizer(GestureRecognizerOptions options) { super(options.runningMode); }

    public static GestureRecognizer createFromOptions(Context context, GestureRecognizerOptions options) {
        return new GestureRecognizer(options);
    }

    public GestureRecognizerResult recognize(MPImage image) {
        Skin s = skin(image, RunningMode.IMAGE);
        if (!s.found()) return new GestureRecognizerResult(List.of(), List.of(), List.of());
        int bw = s.right - s.left + 1, h = s.bottom - s.top + 1, row = s.top + (int) (0.2f * h);
        List<Integer> fingers = new ArrayList<>(); // centre columns of the skin runs along the row
        for (int x = s.left, start = x; x <= s.right; x++) {
            if (!s.at(x, row)) continue;
            if (x == s.left || !s.at(x - 1, row)) start = x;
            if (x == s.right || !s.at(x + 1, row)) fingers.add((start + x) / 2);
        }
        int zone = Math.max(1, bw / 5);
        boolean thumbLeft = s.topIn(s.left, s.left + zone) > s.topIn(s.right + 1 - zone, s.right + 1);
        if (!thumbLeft) Collections.reverse(fingers);

        float[][] p = new float[21][];
        float wx = (s.left + s.right) / 2f, wy = s.bottom;
        p[0] = new float[]{wx, wy};
        int ex = thumbLeft ? s.left : s.right; // thumb: from the wrist to its outermost point
        float ey = s.topIn(ex, ex + 1);
        for (int i = 1; i <= 4; i++) p[i] = new float[]{wx + (ex - wx) * i / 4f, wy + (ey - wy) * i / 4f};
        float mcp = s.top + 0.45f * h;
        for (int f = 0; f < 4; f++) { // index .. pinky from the thumb side; missing ones spread over the box
            float x = f < fingers.size() ? fingers.get(f) : thumbLeft ? s.left + (f + 0.5f) * bw / 4 : s.right + 1 - (f + 0.5f) * bw / 4;
            int t = s.topIn((int) x, (int) x + 1);
            float tip = t < s.h ? t : mcp;
            for (int j = 0; j < 4; j++) p[5 + 4 * f + j] = new float[]{x, mcp + (tip - mcp) * j / 3f};
        }
        List<NormalizedLandmark> hand = new ArrayList<>();
        for (float[] q : p) hand.add(NormalizedLandmark.create(q[0] / s.w, q[1] / s.h, 0f));

        double luma = 0;
        for (int i = 0; i < s.on.length; i++) if (s.on[i]) luma += Skin.luma(s.px[i]);
        boolean palm = luma / s.n > 150;
        float fill = s.n / (float) (bw * h);
        int g = Math.min(fingers.size(), 4);
        String side = thumbLeft == palm ? "Right" : "Left";
        return new GestureRecognizerResult(List.of(hand),
                List.of(List.of(Category.create(fill, GESTURE_INDEX[g], GESTURES[g], GESTURES[g]))),
                List.of(List.of(Category.create(fill, side.equals("Right") ? 1 : 0, side, side))));
    }

    // Confidences and hand count are taken and not used: one hand at most, found by skin cover.
    public static class GestureRecognizerOptions {
        RunningMode runningMode = RunningMode.IMAGE;

        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private final GestureRecognizerOptions o = new GestureRecognizerOptions();

            public Builder setBaseOptions(BaseOptions value) { return this; }

            public Builder setMinHandDetectionConfidence(Float value) { return this; }

            public Builder setMinTrackingConfidence(Float value) { return this; }

            public Builder setMinHandPresenceConfidence(Float value) { return this; }

            public Builder setNumHands(Integer value) { return this; }

            public Builder setRunningMode(RunningMode value) { o.runningMode = value; return this; }

            public GestureRecognizerOptions build() { return o; }
        }
    }
}
