package com.mitenor

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.camera.core.CameraSelector
import androidx.lifecycle.ViewModelProvider
import com.facebook.react.bridge.ReactApplicationContext
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer
import com.mitenor.databinding.ActivityPermissionBinding
import com.mitenor.databinding.FragmentCameraBinding
import com.mitenor.palm_detection.ImageSegmenterHelper
import com.mitenor.palm_detection.PalmActivity
import com.mitenor.palm_detection.PalmViewModel
import com.mitenor.palm_detection.fragments.CameraFragment
import com.mitenor.palm_detection.fragments.PermissionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ExecutorService

@RunWith(RobolectricTestRunner::class)
class PalmCaptureTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Robolectric's MediaPlayer plays any source; the capture beep is one.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private fun palmActivity(): PalmActivity =
        Robolectric.buildActivity(PalmActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun camera(): Pair<PalmActivity, CameraFragment> {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val activity = palmActivity()
        return activity to current(activity) as CameraFragment
    }

    private fun detectPalm(fragment: CameraFragment, image: Bitmap): String =
        CameraFragment::class.java.getDeclaredMethod("detectPalm", Bitmap::class.java)
            .apply { isAccessible = true }.invoke(fragment, image) as String

    @Test
    fun palmModuleOpensTheCameraAndACaptureResolvesThePromise() {
        val context = ReactApplicationContext(app)
        val palm = MitenorPackage().createNativeModules(context)
            .first { it.name == "PalmDetectionModule" } as PalmDetectionModule
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(host)
        val promise = RecordingPromise()
        palm.navigateToPalmCamera(promise)
        assertEquals(PalmActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        val (activity, fragment) = camera()
        val binding = field<FragmentCameraBinding>(fragment, "_fragmentCameraBinding")
        binding.btnSwitchCamera.performClick()
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, field(fragment, "cameraFacing"))

        // A frame from the analyzer, on the thread where the helper is made: its category mask
        // reaches the overlay on the UI thread, the hand see-through.
        val hand = TestImages.hand()
        field<ExecutorService>(fragment, "backgroundExecutor").submit {
            field<ImageSegmenterHelper>(fragment, "imageSegmenterHelper")
                .segmentLiveStreamFrame(BitmapImageProxy(hand), false)
        }.get()
        assertNull(field<Bitmap?>(binding.overlayView, "scaleBitmap"))
        ShadowLooper.idleMainLooper()
        val mask = field<Bitmap>(binding.overlayView, "scaleBitmap")
        val scale = mask.width / 400f
        assertEquals(Color.TRANSPARENT, mask.getPixel((200 * scale).toInt(), (250 * scale).toInt()))
        assertEquals(Color.WHITE, mask.getPixel((20 * scale).toInt(), (20 * scale).toInt()))

        // "capture it" takes a picture as the button does; Robolectric's preview has none to give.
        val speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        shadowOf(speech).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("hello", "Capture it"))
        })
        assertEquals("Photo capture failed: Please try again", ShadowToast.getTextOfLatestToast())

        // The capture's processing, on the frame it would have taken.
        val result = detectPalm(fragment, hand)
        assertTrue(result, Regex("""Palm detected\. Image saved at: \[\d.*\]""").matches(result))
        ViewModelProvider(activity)[PalmViewModel::class.java].setImageCaptureResult(result)
        assertEquals(result, promise.resolved)
        assertTrue(activity.isFinishing)

        // The voice loop ends with the view that it captures into, and CameraX's answer to the
        // lens switch comes too late to touch it.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        assertTrue(shadowOf(speech).isDestroyed)
        settle()
    }

    @Test
    fun theSideFacingTheCameraDecides() {
        val (_, fragment) = camera()
        assertTrue(detectPalm(fragment, TestImages.hand(thumbLeft = false)).startsWith("Palm detected."))
        // Each capture makes its own recognizer and closes the one before.
        val first = field<GestureRecognizer>(fragment, "gestureRecognizer")
        assertEquals(
            "No palm detected. Left Hand Back Side",
            detectPalm(fragment, TestImages.hand(TestImages.BACK_OF_HAND))
        )
        assertThrows(IllegalStateException::class.java) { first.recognize(BitmapImageBuilder(TestImages.hand()).build()) }
        assertEquals(
            "No palm detected. Right Hand Back Side",
            detectPalm(fragment, TestImages.hand(TestImages.BACK_OF_HAND, thumbLeft = false))
        )
    }

    @Test
    fun noHandIsReportedToOnError() {
        val context = ReactApplicationContext(app)
        val palm = PalmDetectionModule(context)
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        val promise = RecordingPromise()
        palm.navigateToPalmCamera(promise)

        val (activity, fragment) = camera()
        val result = detectPalm(fragment, TestImages.plain(400, 400, Color.rgb(30, 60, 200)))
        assertTrue(result, result.startsWith("No palm detected in image: ["))
        ViewModelProvider(activity)[PalmViewModel::class.java].setImageCaptureResult(result)
        assertEquals(result, promise.resolved)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePermissionScreenAsksForCameraAndMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = palmActivity()
        val permission = current(activity) as PermissionsFragment
        ActivityPermissionBinding.bind(permission.requireView()).btnRequestPermission.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            request.requestedPermissions.toList()
        )
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        ShadowLooper.idleMainLooper()
        assertNotNull(current(activity) as? CameraFragment)
    }
}
