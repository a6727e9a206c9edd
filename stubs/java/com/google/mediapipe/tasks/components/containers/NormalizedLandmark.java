// Stand-in for MediaPipe Tasks' NormalizedLandmark: MediaPipe is not served for the JVM.
// Coordinates are fractions of the image width and height.
package com.google.mediapipe.tasks.components.containers;

public class NormalizedLandmark {
    private final float x, y;

    private NormalizedLandmark(float x, float y) {
        this.x = x;
        this.y = y;
    }

    // The stand-in works in 2D: z is not kept.
    public static NormalizedLandmark create(float x, float y, float z) { return new NormalizedLandmark(x, y); }

    public float x() { return x; }

    public float y() { return y; }
}
