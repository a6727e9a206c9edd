/*
 * Reuses PermissionsFragment with the camera permission alone and the face graph's action, so the
 * check, request and navigation all come from the base class.
 */
package com.mitenor.face_detection.fragments

import android.Manifest
import android.content.Context
import com.mitenor.R
import com.mitenor.palm_detection.fragments.PermissionsFragment

/** The face screen's permission step: the camera alone. */
class FacePermissionFragment :
    PermissionsFragment(PERMISSIONS_REQUIRED, R.id.action_permissions_to_camera_face) {

    companion object {
        private val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)

        fun hasPermissions(context: Context) =
            PermissionsFragment.hasPermissions(context, PERMISSIONS_REQUIRED)
    }
}
