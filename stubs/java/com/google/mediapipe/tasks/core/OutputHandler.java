// Stand-in for MediaPipe Tasks' OutputHandler: MediaPipe is not served for the JVM; only its
// ResultListener, which live-stream tasks call with each result and its input image.
package com.google.mediapipe.tasks.core;

public class OutputHandler {
    public interface ResultListener<OutputT, InputT> {
        void run(OutputT result, InputT input);
    }
}
