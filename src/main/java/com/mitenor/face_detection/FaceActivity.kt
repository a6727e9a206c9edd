/*
 * Shows a face-capture screen, then reports the view model's capture result and closes. The
 * activity reads a QR string from its launching intent, observes imageCaptureResult, and routes
 * each event by its text. Text starting with "Face Error:" goes to onFaceError. Any other text is
 * put with the QR text into a map, and the map's string form goes to onFaceDetected. Both branches
 * call finish().
 */
package com.mitenor.face_detection

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.mitenor.FaceNetModule
import com.mitenor.databinding.ActivityFaceBinding

class FaceActivity : AppCompatActivity() {

    private  lateinit var activityFaceBinding: ActivityFaceBinding
    private lateinit var viewModel: FaceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        activityFaceBinding= ActivityFaceBinding.inflate(layoutInflater)
        setContentView(activityFaceBinding.root)
        // A missing extra is null, and toString() turns it into the text "null", which is then
        // sent as the qr value.
        val qrResult = intent.getStringExtra(EXTRA_SCAN_RESULT).toString()

        viewModel= ViewModelProvider(this).get(FaceViewModel::class.java)

        viewModel.imageCaptureResult.observe(this,{ event->

                val success = !event.toString().startsWith("Face Error:")


                    // getInstance() may return null; the safe calls then skip reporting, but the
                    // activity still finishes.
                    if (!success) {
                        Log.d("error--","$event")
                        FaceNetModule.getInstance()?.onFaceError(event.toString())
                        finish()
                    } else {

                        val payload: WritableMap = WritableNativeMap()
                        payload.putString("face", event.toString())
                        payload.putString("qr", qrResult)
                        Log.d("success--","$payload")

                        FaceNetModule.getInstance()?.onFaceDetected(payload.toString())
                        finish()
                    }
            })

    }

    companion object {
        const val EXTRA_SCAN_RESULT: String = "EXTRA_SCAN_RESULT"
    }

}
