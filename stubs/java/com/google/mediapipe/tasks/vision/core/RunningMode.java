// Stand-in for MediaPipe Tasks' RunningMode: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode { IMAGE, VIDEO, LIVE_STREAM }
