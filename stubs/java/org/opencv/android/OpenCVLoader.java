// Stand-in for OpenCV's Android loader: org.opencv.android is Android-only; here the desktop
// OpenCV (org.openpnp:opencv) loads its own natives.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
