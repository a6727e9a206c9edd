/*
 * Runs one scan per launch. decodeSingle hands only the first decoded result to its callback,
 * which starts FaceActivity and finishes this screen. The scanner view is resumed and paused
 * together with the activity. torchOn changes only in the listener callbacks, so the button always
 * acts on the state the scanner last reported, not on its own click count.
 */
package com.mitenor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.mitenor.databinding.ActivityQrscannerBinding
import com.mitenor.face_detection.FaceActivity

/**
 * Scans one QR code, then opens FaceActivity with its text and finishes. The button switches the
 * torch; its text follows the torch through the scanner's torch listener.
 */
class QRScanner : AppCompatActivity(), DecoratedBarcodeView.TorchListener {
    private lateinit var binding: ActivityQrscannerBinding
    private var torchOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrscannerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val scanner = binding.zxingBarcodeScanner
        scanner.setTorchListener(this)
        binding.switchFlashlight.setOnClickListener {
            // A click only asks for the change; the label and torchOn update when onTorchOn or
            // onTorchOff arrives.
            if (torchOn) scanner.setTorchOff() else scanner.setTorchOn()
        }
        // The callback runs once for the first decoded result; finish() removes the scanner from
        // the back stack.
        scanner.decodeSingle { result ->
            startActivity(
                Intent(this, FaceActivity::class.java)
                    .putExtra(FaceActivity.EXTRA_SCAN_RESULT, result.text)
            )
            finish()
        }
        // The camera is requested only when it is not already granted; the scanner is set up in
        // either case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Preview and decoding run only between resume and pause, matching the activity's visible
        // life.
        binding.zxingBarcodeScanner.resume()
    }

    override fun onPause() {
        super.onPause()
        binding.zxingBarcodeScanner.pause()
    }

    override fun onTorchOn() {
        torchOn = true
        binding.switchFlashlight.setText(R.string.turn_off_flashlight)
    }

    override fun onTorchOff() {
        torchOn = false
        binding.switchFlashlight.setText(R.string.turn_on_flashlight)
    }
}
