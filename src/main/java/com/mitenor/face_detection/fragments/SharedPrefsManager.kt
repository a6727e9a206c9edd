/*
 * Wraps the private "camera_prefs" preferences file with a boolean get and put; newInstance is the
 * only way to build one.
 */
package com.mitenor.face_detection.fragments

import android.content.Context
import android.content.SharedPreferences

/** Keeps the camera screen's choices, such as HDR, across runs. */
class SharedPrefsManager private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        // apply() makes the value readable at once and writes it to disk in the background.
        prefs.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "camera_prefs"

        fun newInstance(context: Context) =
            SharedPrefsManager(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
}
