package com.mitenor.palm_detection.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.mitenor.R
import com.mitenor.databinding.ActivityPermissionBinding

/**
 * Asks for what the camera screen needs and moves on to it once granted. The palm screen needs the
 * camera and the microphone ("capture it"); FacePermissionFragment reuses this with its own set.
 */
open class PermissionsFragment(
    private val permissions: Array<String> = PERMISSIONS_REQUIRED,
    private val actionToCamera: Int = R.id.action_permissions_to_camera
) : Fragment() {

    private val requestPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.isNotEmpty() && result.values.all { it }) {
                navigateToCamera()
            } else {
                Toast.makeText(requireContext(), "Permission request denied", Toast.LENGTH_LONG).show()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ActivityPermissionBinding.inflate(inflater, container, false)
        binding.btnRequestPermission.setOnClickListener {
            requestPermissionsLauncher.launch(permissions)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (hasPermissions(requireContext(), permissions)) {
            navigateToCamera()
        }
    }

    // Both the grant and the next resume may ask; only the first one, still on this screen, goes.
    private fun navigateToCamera() {
        val navController = NavHostFragment.findNavController(this)
        if (navController.currentDestination?.getAction(actionToCamera) != null) {
            navController.navigate(actionToCamera)
        }
    }

    companion object {
        private val PERMISSIONS_REQUIRED =
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        /** Convenience method used to check if all permissions required by this app are granted */
        fun hasPermissions(context: Context) = hasPermissions(context, PERMISSIONS_REQUIRED)

        internal fun hasPermissions(context: Context, permissions: Array<String>) =
            permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
    }
}
