/*
 * Lets JavaScript open PalmActivity, then answers the stored promise with whatever string reaches
 * the PalmDetectCall callbacks. Only one promise is kept, so a second call made before an answer
 * replaces the first. The companion keeps the most recently built module, so it can be reached
 * through getInstance.
 */
package com.mitenor

import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.mitenor.palm_detection.PalmActivity
import com.mitenor.palm_detection.PalmDetectCall

class PalmDetectionModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), PalmDetectCall {
    private var promise: Promise? = null

    override fun getName(): String {
        return "PalmDetectionModule"
    }

    /**
     * Opens PalmActivity; the promise is answered by onPalmDetected or onError.
     *
     * @param promise passed from React-Native to Android
     */
    @ReactMethod
    fun navigateToPalmCamera(promise: Promise) {
        this.promise = promise
        val activity = currentActivity
        // With no current activity nothing opens, and the promise stays unanswered.
        activity?.startActivity(Intent(activity, PalmActivity::class.java))
    }

    override fun onPalmDetected(result: String) {
        promise?.resolve(result)
    }

    override fun onError(error: String) {
        Log.d("Promise error", error)
        // Errors resolve rather than reject, so JavaScript receives the error text as an ordinary
        // result.
        promise?.resolve(error)
    }

    companion object {
        // Set to the last created module.
        private var instance: PalmDetectionModule? = null

        fun getInstance(): PalmDetectionModule? {
            return instance
        }
    }

    init {
        // Each construction overwrites the shared instance.
        instance = this
    }
}
