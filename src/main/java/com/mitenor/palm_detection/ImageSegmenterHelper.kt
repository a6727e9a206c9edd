/*
 * Pairs a MediaPipe ImageSegmenter with a listener that can be swapped, and holds the
 * frame-to-bitmap conversion both helpers use. A frame enters segmentLiveStreamFrame, is turned
 * upright by toUprightBitmap and goes to segmentAsync. MediaPipe answers through
 * returnSegmentationResult or returnSegmentationHelperError, which forward to whichever listener
 * is set at that moment. setupImageSegmenter runs at construction and can run again with another
 * running mode. clearImageSegmenter closes the segmenter and keeps isClosed true until the next
 * successful setup.
 */
package com.mitenor.palm_detection

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import androidx.camera.core.ImageProxy
import com.mitenor.BitmapUtils
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult
import java.nio.ByteBuffer

/**
 * Runs a MediaPipe image segmenter (category mask) on camera frames and hands each mask, one byte
 * a pixel, to the listener.
 */
class ImageSegmenterHelper(
    val context: Context,
    var currentDelegate: Int,
    var runningMode: RunningMode,
    var currentModel: Int,
    var imageSegmenterListener: SegmenterListener?
) {
    /**
     * Null before a successful setup and after clearing; frames are then skipped by the ?. call.
     */
    private var imageSegmenter: ImageSegmenter? = null

    init {
        setupImageSegmenter(runningMode)
    }

    fun isClosed(): Boolean = imageSegmenter == null

    /**
     * The listener can be swapped or cleared at any time; results that arrive while none is set
     * are dropped.
     */
    fun setListener(listener: SegmenterListener) {
        imageSegmenterListener = listener
    }

    fun clearListener() {
        imageSegmenterListener = null
    }

    fun clearImageSegmenter() {
        imageSegmenter?.close()
        imageSegmenter = null
    }

    fun setupImageSegmenter(runningMode: RunningMode) {
        // Stores the mode, so the property always reflects the latest setup.
        this.runningMode = runningMode
        val baseOptionsBuilder = BaseOptions.builder()
        // Any other delegate value leaves the library default.
        when (currentDelegate) {
            DELEGATE_CPU -> baseOptionsBuilder.setDelegate(Delegate.CPU)
            DELEGATE_GPU -> baseOptionsBuilder.setDelegate(Delegate.GPU)
        }
        // currentModel indexes MODELS: 0 picks deeplab_v3.tflite and 3 the multiclass selfie
        // model. A value outside 0..3 throws IndexOutOfBoundsException here, outside the try, so
        // it reaches the caller instead of the listener.
        baseOptionsBuilder.setModelAssetPath(MODELS[currentModel])
        try {
            val optionsBuilder = ImageSegmenter.ImageSegmenterOptions.builder()
                .setBaseOptions(baseOptionsBuilder.build())
                .setRunningMode(runningMode)
                .setOutputCategoryMask(true)
                .setOutputConfidenceMasks(false)
            // Result and error listeners are set only for live-stream mode.
            if (runningMode == RunningMode.LIVE_STREAM) {
                optionsBuilder.setResultListener(this::returnSegmentationResult)
                    .setErrorListener(this::returnSegmentationHelperError)
            }
            imageSegmenter = ImageSegmenter.createFromOptions(context, optionsBuilder.build())
        } catch (e: RuntimeException) {
            // The segmenter stays as it was (null on the first setup); the listener gets a fixed
            // text, and the cause goes to the log.
            Log.e(TAG, "Image segmenter failed to load model with error: " + e.message)
            imageSegmenterListener?.onError("Image segmenter failed to initialize. See error logs for details")
        }
    }

    // Called on each RGBA 8888 frame of CameraX's ImageAnalysis; closes the frame.
    fun segmentLiveStreamFrame(imageProxy: ImageProxy, isFrontCamera: Boolean) {
        // Uptime milliseconds are the timestamps, which segmentAsync expects to increase from call
        // to call.
        val frameTime = SystemClock.uptimeMillis()
        // The frame is closed during conversion, even when no segmenter exists.
        val bitmap = imageProxy.toUprightBitmap(isFrontCamera)
        imageSegmenter?.segmentAsync(BitmapImageBuilder(bitmap).build(), frameTime)
    }

    private fun returnSegmentationResult(result: ImageSegmenterResult, image: MPImage) {
        // A result without a category mask is dropped without telling the listener.
        val mask = result.categoryMask().orElse(null) ?: return
        // The bundle carries width before height, the reverse of the face helper's order.
        imageSegmenterListener?.onResults(ResultBundle(ByteBufferExtractor.extract(mask), mask.width, mask.height))
    }

    private fun returnSegmentationHelperError(error: RuntimeException) {
        imageSegmenterListener?.onError(error.message ?: "An unknown error has occurred")
    }

    interface SegmenterListener {
        fun onError(error: String, errorCode: Int = OTHER_ERROR)
        fun onResults(resultBundle: ResultBundle)
    }

    data class ResultBundle(val results: ByteBuffer, val width: Int, val height: Int)

    companion object {
        const val DELEGATE_CPU = 0
        const val DELEGATE_GPU = 1
        const val OTHER_ERROR = 0
        private val MODELS = listOf(
            "deeplab_v3.tflite", "hair_segmenter.tflite", "selfie_segmenter.tflite", "selfie_multiclass_256x256.tflite"
        )
        private const val TAG = "ImageSegmenterHelper"
    }
}

/**
 * Copies a CameraX RGBA 8888 frame (plane 0, by its row and pixel stride) into a bitmap turned
 * upright by the frame's rotation and mirrored for the front lens, then closes the frame. Done by
 * hand: ImageProxy.toBitmap needs native code.
 */
fun ImageProxy.toUprightBitmap(mirror: Boolean): Bitmap {
    // CameraX's RGBA 8888 output has a single plane holding all four channels.
    val plane = planes[0]
    val buffer = plane.buffer
    val w = width
    val h = height
    // CameraX gives the frame's rotation in multiples of 90; it drives both the mirror axis and
    // the final turn.
    val r = imageInfo.rotationDegrees
    val pixels = IntArray(w * h)
    for (y in 0 until h) for (x in 0 until w) {
        // The byte offset of pixel (x, y). Rows may be padded past w * 4 bytes, so rowStride is
        // used instead of the width.
        val i = y * plane.rowStride + x * plane.pixelStride
        // Flipped across the axis that becomes the upright picture's vertical one.
        val nx = if (mirror && r % 180 == 0) w - 1 - x else x
        val ny = if (mirror && r % 180 != 0) h - 1 - y else y
        // Memory order is R, G, B, A; the bytes are packed into Android's ARGB int, with alpha in
        // the top byte. Each "and 255" drops the sign a byte gets when widened, before shifting.
        pixels[ny * w + nx] = (buffer.get(i + 3).toInt() and 255 shl 24) or (buffer.get(i).toInt() and 255 shl 16) or
            (buffer.get(i + 1).toInt() and 255 shl 8) or (buffer.get(i + 2).toInt() and 255)
    }
    // Closing hands the buffer back to CameraX, which then can deliver the next frame; it comes
    // only after the last read of the buffer.
    close()
    // rotateBitmap turns the picture clockwise by r; for example, a 640×480 frame with r = 90
    // becomes 480×640.
    return BitmapUtils.rotateBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), r.toFloat())
}
