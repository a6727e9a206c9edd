// Stand-in for MediaPipe Tasks' FaceDetectorResult: MediaPipe is not served for the JVM; the
// project only names the type.
package com.google.mediapipe.tasks.vision.facedetector;

public abstract class FaceDetectorResult {}
