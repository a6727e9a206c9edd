// Stand-in for MediaPipe Tasks' FaceLandmarkerResult: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.vision.facelandmarker;

import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import java.util.List;
import java.util.Optional;

/**
 * Unlike MediaPipe's result, this holds no facial transformation matrixes or timestamp.
 */
public class FaceLandmarkerResult {
    private final List<List<NormalizedLandmark>> faceLandmarks;
    private final Optional<List<List<Category>>> faceBlendshapes;

    FaceLandmarkerResult(List<List<NormalizedLandmark>> faceLandmarks, Optional<List<List<Category>>> faceBlendshapes) {
        this.faceLandmarks = faceLandmarks;
        this.faceBlendshapes = faceBlendshapes;
    }

    public List<List<NormalizedLandmark>> faceLandmarks() { return faceLandmarks; }

    public Optional<List<List<Category>>> faceBlendshapes() { return faceBlendshapes; }
}
