// Stand-in for TensorFlow Lite: it is served only as Android native code, which does not load on the JVM.
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {
}
