// Stand-in for MediaPipe Tasks' Delegate: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.core;

public enum Delegate { CPU, GPU }
