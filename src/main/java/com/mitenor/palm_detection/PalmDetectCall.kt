/*
 * Callbacks for reporting a palm detection result or error text.
 */
package com.mitenor.palm_detection

interface PalmDetectCall {
    fun onPalmDetected(result: String)
    fun onError(error: String)
}
