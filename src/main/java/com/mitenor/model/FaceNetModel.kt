/*
 * Reads the model file whole into a direct buffer once, at construction, and builds one TensorFlow
 * Lite interpreter on four threads. XNNPACK is used as asked, and the GPU delegate is added only
 * where the device supports it. getFaceEmbedding scales a bitmap to the model's square input,
 * turns it into standardized RGB floats and returns the model's single output row.
 */
package com.mitenor.model

import android.content.Context
import android.graphics.Bitmap
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.gpu.GpuDelegate
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Runs the FaceNet model from the app's assets; throws IOException when the file can't be read.
 */
class FaceNetModel(context: Context, val model: ModelInfo, useGpu: Boolean, useXNNPack: Boolean) {
    private val interpreter: Interpreter

    init {
        val bytes = context.assets.open(model.assetsFilename).use { it.readBytes() }
        val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
        // rewind puts the position back at 0, so the interpreter sees the whole model.
        buffer.put(bytes).rewind()
        val options = Interpreter.Options().setNumThreads(4).setUseXNNPACK(useXNNPack)
        if (useGpu && CompatibilityList().isDelegateSupportedOnThisDevice) {
            options.addDelegate(GpuDelegate())
        }
        interpreter = Interpreter(buffer, options)
    }

    fun getFaceEmbedding(image: Bitmap): FloatArray {
        val size = model.inputDims
        val scaled = Bitmap.createScaledBitmap(image, size, size, true)
        val pixels = IntArray(size * size)
        scaled.getPixels(pixels, 0, size, 0, 0, size, size)
        val values = FloatArray(pixels.size * 3)
        pixels.forEachIndexed { i, p ->
            values[3 * i] = (p shr 16 and 0xFF).toFloat()
            values[3 * i + 1] = (p shr 8 and 0xFF).toFloat()
            values[3 * i + 2] = (p and 0xFF).toFloat()
        }
        // Standardize over the image: (x - mean) / std, std floored at 1/sqrt(n).
        val mean = values.average().toFloat()
        // For a 160×160 input, n is 76,800 values, so the floor is about 0.0036; it only matters
        // for near-flat images, where the plain deviation would be close to zero.
        val std = max(
            sqrt(values.map { (it - mean) * (it - mean) }.average()).toFloat(),
            1f / sqrt(values.size.toFloat())
        )
        val input = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder())
        values.forEach { input.putFloat((it - mean) / std) }
        input.rewind()
        // One row of outputDims floats; with a batch of one, the embedding is row 0.
        val output = arrayOf(FloatArray(model.outputDims))
        interpreter.run(input, output)
        return output[0]
    }
}
