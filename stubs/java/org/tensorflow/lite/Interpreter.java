// Stand-in for TensorFlow Lite: it is served only as Android native code, which does not load on the JVM.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

/**
 * Does not parse the model. run() computes a fixed random projection of the input floats onto
 * the output length (weights hashed from a fixed seed), so equal inputs give equal vectors and
 * the cosine of two outputs approximates that of the two inputs.
 */
public class Interpreter {
    /** Settings the stand-in accepts and does not need. */
    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }

        public Options setUseXNNPACK(boolean useXNNPACK) {
            return this;
        }

        public Options addDelegate(Delegate delegate) {
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
    }

    /** input: float32 ByteBuffer; output: float[1][n]. */
    public void run(Object input, Object output) {
        ByteBuffer in = (ByteBuffer) input;
        float[] out = ((float[][]) output)[0];
        int n = in.capacity() / 4;
        double[] acc = new double[out.length];
        for (int i = 0; i < n; i++) {
            float x = in.getFloat(4 * i);
            for (int j = 0; j < out.length; j++) acc[j] += x * weight(i, j);
        }
        for (int j = 0; j < out.length; j++) out[j] = (float) (acc[j] / Math.sqrt(n));
    }

    // Uniform in [-1, 1) from a hash of (i, j) and a fixed seed.
    private static float weight(int i, int j) {
        long h = (i * 0x9E3779B97F4A7C15L) ^ (j * 0xC2B2AE3D27D4EB4FL) ^ 0x5EEDL;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        return ((h >>> 40) / (float) (1L << 23)) - 1f;
    }
}
