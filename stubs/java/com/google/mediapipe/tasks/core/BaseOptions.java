// Stand-in for MediaPipe Tasks' BaseOptions: MediaPipe is not served for the JVM; the model file
// can't be had here and the stand-in tasks compute from pixels, so nothing opens the asset.
package com.google.mediapipe.tasks.core;

public class BaseOptions {
    public static Builder builder() { return new Builder(); }

    public static class Builder {
        public Builder setDelegate(Delegate delegate) { return this; }

        public Builder setModelAssetPath(String modelAssetPath) { return this; }

        public BaseOptions build() { return new BaseOptions(); }
    }
}
