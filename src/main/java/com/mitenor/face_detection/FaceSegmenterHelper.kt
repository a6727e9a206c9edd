/*
 * Builds a MediaPipe FaceLandmarker from the face_landmarker.task asset, using the confidences,
 * face count, delegate and running mode held in the constructor's properties. It reports failures
 * and results only through the listener. In live-stream mode each frame goes from detectLiveStream
 * through toUprightBitmap to detectAsync. MediaPipe later calls returnLivestreamResult or
 * returnLivestreamError, which wrap the outcome for the listener. Setup runs once at construction.
 * After clearFaceLandmarker, changed properties take effect only when setupFaceLandmarker is
 * called again.
 */
package com.mitenor.face_detection

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.camera.core.ImageProxy
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import com.mitenor.palm_detection.toUprightBitmap

/**
 * Runs a MediaPipe face landmarker, with face blendshapes, on camera frames and hands each result
 * to the listener.
 */
class FaceSegmenterHelper(
    var minFaceDetectionConfidence: Float,
    var minFaceTrackingConfidence: Float,
    var minFacePresenceConfidence: Float,
    var maxNumFaces: Int,
    var currentDelegate: Int,
    var runningMode: RunningMode,
    val context: Context,
    val faceLandmarkerHelperListener: LandmarkerListener? = null
) {
    /**
     * Null before a successful setup and after clearing; detectLiveStream then skips detection.
     */
    private var faceLandmarker: FaceLandmarker? = null

    init {
        setupFaceLandmarker()
    }

    fun isClose(): Boolean = faceLandmarker == null

    /**
     * Closing frees the native landmarker; setting the field to null makes isClose true and stops
     * further frames from reaching it.
     */
    fun clearFaceLandmarker() {
        faceLandmarker?.close()
        faceLandmarker = null
    }

    fun setupFaceLandmarker() {
        val baseOptionBuilder = BaseOptions.builder()
        // Any other value leaves the delegate unset, so the library default applies.
        when (currentDelegate) {
            DELEGATE_CPU -> baseOptionBuilder.setDelegate(Delegate.CPU)
            DELEGATE_GPU -> baseOptionBuilder.setDelegate(Delegate.GPU)
        }
        baseOptionBuilder.setModelAssetPath(MP_FACE_LANDMARKER_TASK)
        try {
            val optionsBuilder = FaceLandmarker.FaceLandmarkerOptions.builder()
                .setBaseOptions(baseOptionBuilder.build())
                .setMinFaceDetectionConfidence(minFaceDetectionConfidence)
                .setMinTrackingConfidence(minFaceTrackingConfidence)
                .setMinFacePresenceConfidence(minFacePresenceConfidence)
                .setNumFaces(maxNumFaces)
                .setOutputFaceBlendshapes(true)
                .setRunningMode(runningMode)
            // Result and error listeners belong to live-stream mode only; in other modes the
            // detect calls return their results directly.
            if (runningMode == RunningMode.LIVE_STREAM) {
                optionsBuilder.setResultListener(this::returnLivestreamResult)
                    .setErrorListener(this::returnLivestreamError)
            }
            faceLandmarker = FaceLandmarker.createFromOptions(context, optionsBuilder.build())
        } catch (e: RuntimeException) {
            // On failure faceLandmarker is left as it was (null on the first setup), and the
            // listener gets a fixed message while the cause goes to the log.
            Log.e(TAG, "MediaPipe failed to load the task with error: " + e.message)
            faceLandmarkerHelperListener?.onError("Face Landmarker failed to initialize. See error logs for details")
        }
    }

    // Called on each RGBA 8888 frame of CameraX's ImageAnalysis; closes the frame.
    fun detectLiveStream(imageProxy: ImageProxy, isFrontCamera: Boolean) {
        // Uptime milliseconds serve as the timestamp; detectAsync expects the timestamps to
        // increase from call to call.
        val frameTime = SystemClock.uptimeMillis()
        // The frame is closed inside toUprightBitmap, even when no landmarker exists.
        val bitmap = imageProxy.toUprightBitmap(isFrontCamera)
        faceLandmarker?.detectAsync(BitmapImageBuilder(bitmap).build(), frameTime)
    }

    private fun returnLivestreamResult(result: FaceLandmarkerResult, input: MPImage) {
        // The bundle takes height first, then width.
        faceLandmarkerHelperListener?.onResults(ResultBundle(result, input.height, input.width))
    }

    private fun returnLivestreamError(error: RuntimeException) {
        faceLandmarkerHelperListener?.onError(error.message ?: "An unknown error has occurred")
    }

    interface LandmarkerListener {
        /**
         * Callers may omit the code; it defaults to OTHER_ERROR, the only code defined here.
         */
        fun onError(error: String, errorCode: Int = OTHER_ERROR)
        fun onResults(resultBundle: ResultBundle)
    }

    /**
     * The input's size travels with the result; MediaPipe gives landmark coordinates normalized to
     * that size.
     */
    data class ResultBundle(val result: FaceLandmarkerResult, val inputImageHeight: Int, val inputImageWidth: Int)

    companion object {
        const val DELEGATE_CPU = 0
        const val DELEGATE_GPU = 1
        const val OTHER_ERROR = 0
        private const val MP_FACE_LANDMARKER_TASK = "face_landmarker.task"
        private const val TAG = "FaceSegmenterHelper"
    }
}
