// Stand-in for MediaPipe Tasks' ErrorListener: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
