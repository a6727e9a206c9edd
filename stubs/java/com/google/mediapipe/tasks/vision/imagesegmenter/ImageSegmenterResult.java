// Stand-in for MediaPipe Tasks' ImageSegmenterResult: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.vision.imagesegmenter;

import com.google.mediapipe.framework.image.MPImage;
import java.util.Optional;

public class ImageSegmenterResult {
    private final Optional<MPImage> categoryMask;

    ImageSegmenterResult(Optional<MPImage> categoryMask) { this.categoryMask = categoryMask; }

    public Optional<MPImage> categoryMask() { return categoryMask; }
}
