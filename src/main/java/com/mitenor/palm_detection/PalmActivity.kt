/*
 * Hosts the palm screen. It inflates the layout, gets the activity-scoped PalmViewModel and
 * observes its capture result string. It forwards each result to the PalmDetectionModule instance
 * and then closes itself.
 */
package com.mitenor.palm_detection

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.mitenor.PalmDetectionModule
import com.mitenor.databinding.ActivityPalmBinding

class PalmActivity : AppCompatActivity() {
    private lateinit var activityPalmBinding: ActivityPalmBinding

    private lateinit var viewModel: PalmViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityPalmBinding = ActivityPalmBinding.inflate(layoutInflater)
        setContentView(activityPalmBinding.root)

        viewModel = ViewModelProvider(this).get(PalmViewModel::class.java)

        // Observe the image capture result
        viewModel.imageCaptureResult.observe(this) { message ->
            Log.d("View model result", message)
            val prefix = "Palm detected. Image saved at:"
            // A message counts as success only if it starts with this exact prefix, and any other
            // text goes to onError. Both branches finish the activity, even when getInstance
            // returns null.
            if (message.startsWith(prefix)) {
                PalmDetectionModule.getInstance()?.onPalmDetected(message)
                finish()

            } else {
                PalmDetectionModule.getInstance()?.onError(message)
                finish()
            }
        }
    }

}
