// Stand-in for TensorFlow Lite: it is served only as Android native code, which does not load on the JVM.
package org.tensorflow.lite.gpu;

public class CompatibilityList {
    /** No GPU on the JVM. */
    public boolean isDelegateSupportedOnThisDevice() {
        return false;
    }
}
