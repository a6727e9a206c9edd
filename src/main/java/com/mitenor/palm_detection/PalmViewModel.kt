package com.mitenor.palm_detection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PalmViewModel : ViewModel() {

    // Delegate and Model variables
    var currentDelegate: Int = ImageSegmenterHelper.DELEGATE_CPU
        private set

    var currentModel: Int = 3
        private set

    // Internal LiveData for the image capture result
    private val _imageCaptureResult = MutableLiveData<String>()

    // Public LiveData that can be observed from outside
    val imageCaptureResult: LiveData<String> = _imageCaptureResult

    // Method to update the image capture result
    fun setImageCaptureResult(result: String) {
        // Assigning value must happen on the main thread. Each result reaches PalmActivity's
        // observer, which then finishes.
        _imageCaptureResult.value = result
    }

    // Set delegate
    fun setDelegate(delegate: Int) {
        currentDelegate = delegate
    }

    // Set model
    fun setModel(model: Int) {
        currentModel = model
    }
}
