// Stand-in for MediaPipe Tasks' GestureRecognizerResult: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.vision.gesturerecognizer;

import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import java.util.List;

/**
 * Unlike MediaPipe's result, this holds no world landmarks or timestamp.
 */
public class GestureRecognizerResult {
    private final List<List<NormalizedLandmark>> landmarks;
    private final List<List<Category>> gestures, handednesses;

    GestureRecognizerResult(List<List<NormalizedLandmark>> landmarks, List<List<Category>> gestures, List<List<Category>> handednesses) {
        this.landmarks = landmarks;
        this.gestures = gestures;
        this.handednesses = handednesses;
    }

    public List<List<NormalizedLandmark>> landmarks() { return landmarks; }

    public List<List<Category>> gestures() { return gestures; }

    public List<List<Category>> handednesses() { return handednesses; }
}
