/*
 * Holds the face landmarker settings and the latest capture result in a ViewModel, so they outlive
 * the recreation of the activity or fragment that owns it. The settings change only through their
 * setters.
 */
package com.mitenor.face_detection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FaceViewModel : ViewModel() {

    // Face landmarker settings, kept while the camera screen is rebuilt
    var currentMaxFaces: Int = 1
        private set

    var currentMinFaceDetectionConfidence: Float = 0.5f
        private set

    var currentMinFaceTrackingConfidence: Float = 0.5f
        private set

    var currentMinFacePresenceConfidence: Float = 0.5f
        private set

    /**
     * 0 equals FaceSegmenterHelper.DELEGATE_CPU.
     */
    var currentDelegate: Int = 0
        private set

    // The face vector, or a "Face Error: ..." text; FaceActivity observes it
    private val _imageCaptureResult = MutableLiveData<Any>()

    /**
     * Observers get the value read-only; only setImageCaptureResult changes it.
     */
    val imageCaptureResult: LiveData<Any> = _imageCaptureResult

    fun setImageCaptureResult(result: Any) {
        // LiveData.setValue must be called on the main thread.
        _imageCaptureResult.value = result
    }

    fun setMaxFaces(maxResults: Int) {
        currentMaxFaces = maxResults
    }

    fun setMinFaceDetectionConfidence(confidence: Float) {
        currentMinFaceDetectionConfidence = confidence
    }

    fun setMinFaceTrackingConfidence(confidence: Float) {
        currentMinFaceTrackingConfidence = confidence
    }

    fun setMinFacePresenceConfidence(confidence: Float) {
        currentMinFacePresenceConfidence = confidence
    }

    fun setDelegate(delegate: Int) {
        currentDelegate = delegate
    }
}
