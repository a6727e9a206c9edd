/*
 * Drives the face flow under Robolectric. A React call to FaceNetModule.navigateToCamera opens
 * QRScanner, a decoded code opens FaceActivity, and a frame with landmarks lets a capture whose
 * vector resolves the module's promise. Other tests cover the camera permission screen when
 * granted, denied and revoked; the camera screen's lens, HDR and exposure buttons; and a capture
 * without landmarks, which rejects the promise. Private fragment members are reached by
 * reflection. Results are set on FaceViewModel directly where Robolectric's camera cannot produce
 * a picture.
 */
package com.mitenor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.facebook.react.bridge.ReactApplicationContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.mitenor.databinding.ActivityPermissionBinding
import com.mitenor.databinding.FragmentCameraFaceBinding
import com.mitenor.face_detection.FaceActivity
import com.mitenor.face_detection.FaceSegmenterHelper
import com.mitenor.face_detection.FaceViewModel
import com.mitenor.face_detection.fragments.FaceCameraFragment
import com.mitenor.face_detection.fragments.FacePermissionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ExecutorService

@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    /**
     * Each test gets a fresh folder, deleted afterwards, for the pictures it saves.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * A getter, so each use reads the current test's application; Robolectric builds a new one for
     * every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Robolectric's MediaPlayer plays any source; the capture beep is one.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /**
     * Opens FaceActivity the way the scanner does, with "user-42" as the scanned text, runs it to
     * resumed, then drains the main looper so pending fragment work is done.
     */
    private fun faceScreen() = Robolectric.buildActivity(
        FaceActivity::class.java,
        Intent(app, FaceActivity::class.java).putExtra(FaceActivity.EXTRA_SCAN_RESULT, "user-42")
    ).setup().also { ShadowLooper.idleMainLooper() }

    private fun faceActivity() = faceScreen().get()

    /**
     * Calls the fragment's private detectFace(String) by reflection. Anything it throws arrives
     * wrapped in InvocationTargetException.
     */
    private fun detectFace(fragment: FaceCameraFragment, path: String?): Any =
        FaceCameraFragment::class.java.getDeclaredMethod("detectFace", String::class.java)
            .apply { isAccessible = true }.invoke(fragment, path)

    /** Hands a frame to the fragment's landmarker, as CameraX's analyzer does, and draws the overlay. */
    private fun showFrame(fragment: FaceCameraFragment, frame: Bitmap) {
        // On the fragment's one background thread, where the helper is made and frames are analysed.
        field<ExecutorService>(fragment, "backgroundExecutor").submit {
            // false means no mirroring, so the landmarker sees the frame as drawn.
            field<FaceSegmenterHelper>(fragment, "faceLandmarkerHelper").detectLiveStream(BitmapImageProxy(frame), false)
        }.get()
        val binding = field<FragmentCameraFaceBinding>(fragment, "_fragmentCameraBinding")
        // The result reaches the view on the UI thread alone.
        assertNull(binding.overlayView.results)
        // Draining the main looper delivers the posted result to the overlay.
        ShadowLooper.idleMainLooper()
        // An off-screen 320×240 canvas is enough to run the overlay's drawing with those results.
        binding.overlayView.draw(Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun qrScanThenFaceCaptureResolvesTheModulePromise() {
        // Granted up front, so the face screen skips its permission step.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val context = ReactApplicationContext(app)
        val modules = MitenorPackage().createNativeModules(context)
        val faceNet = modules.first { it.name == "FaceNetModule" } as FaceNetModule
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Makes the host the current activity, so navigateToCamera has something to start from.
        context.onHostResume(host)
        val promise = RecordingPromise()

        faceNet.navigateToCamera(promise)
        val toScanner = shadowOf(host).nextStartedActivity
        assertEquals(QRScanner::class.java.name, toScanner.component!!.className)

        // The scanner: the torch button's text follows the torch, and a decoded code opens the face screen.
        val scanner = Robolectric.buildActivity(QRScanner::class.java, toScanner).setup().get()
        val torch = scanner.findViewById<android.widget.Button>(R.id.switch_flashlight)!!
        // Each click flips the torch, and the assertion checks the label the listener set.
        torch.performClick()
        assertEquals(app.getString(R.string.turn_off_flashlight), torch.text.toString())
        torch.performClick()
        assertEquals(app.getString(R.string.turn_on_flashlight), torch.text.toString())
        val barcodeView = scanner.findViewById<BarcodeView>(R.id.zxing_barcode_surface)
        // Pulls out the callback that decodeSingle installed on the surface; calling it follows
        // the same path as a camera decode.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
            .get(barcodeView) as BarcodeCallback
        // The result only needs its text, so no source image is given.
        callback.barcodeResult(BarcodeResult(decodeQr("user-42"), null))
        val toFace = shadowOf(scanner).nextStartedActivity
        assertEquals(FaceActivity::class.java.name, toFace.component!!.className)
        assertEquals("user-42", toFace.getStringExtra(FaceActivity.EXTRA_SCAN_RESULT))
        // The scanner called finish() right after starting the face screen.
        assertTrue(scanner.isFinishing)

        val activity = Robolectric.buildActivity(FaceActivity::class.java, toFace).setup().get()
        ShadowLooper.idleMainLooper()
        // With the camera already granted, the face screen opens on its camera fragment.
        val fragment = current(activity) as FaceCameraFragment
        val binding = field<FragmentCameraFaceBinding>(fragment, "_fragmentCameraBinding")

        // No face seen yet: the capture is refused.
        binding.btnTakePicture.performClick()
        // Until a frame with a face has been analysed, a capture is refused with this toast.
        assertEquals("Please center your face", ShadowToast.getTextOfLatestToast())

        val frame = TestImages.face()
        showFrame(fragment, frame)
        // processAble turns true only after a frame with landmarks reaches the overlay.
        assertTrue(binding.overlayView.processAble)
        // Robolectric's camera gives the preview no picture, so the capture stops there...
        binding.btnTakePicture.performClick()
        assertEquals("Photo capture failed: Please try again", ShadowToast.getTextOfLatestToast())
        // ...and its processing runs on the picture saved as the capture would.
        val vector = detectFace(fragment, TestImages.save(frame, tmp.newFile("capture.png"))) as String
        // 128 parsed values, matching FACENET's outputDims.
        assertEquals(128, vector.removeSurrounding("[", "]").split(", ").map { it.toFloat() }.size)
        // FaceActivity observes this activity-scoped view model; setting the value is what answers
        // the promise.
        ViewModelProvider(activity)[FaceViewModel::class.java].setImageCaptureResult(vector)

        // Example: a vector "[0.1, ...]" resolves as {"face":"[0.1, ...]","qr":"user-42"}, with
        // the QR text taken from the intent.
        assertEquals("{\"face\":\"$vector\",\"qr\":\"user-42\"}", promise.resolved)
        assertTrue(activity.isFinishing)
    }

    /**
     * Encodes the text as a 200×200 QR matrix (index it gives x = it % 200 and y = it / 200),
     * paints set modules opaque black and the rest white (-1), and decodes the picture back into a
     * zxing Result.
     */
    private fun decodeQr(text: String): com.google.zxing.Result {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) 0xFF000000.toInt() else -1 }
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(200, 200, pixels))))
    }

    /** Clicks the screen's button and answers the camera request with [grant]. */
    private fun answerCameraRequest(activity: FaceActivity, grant: Boolean) {
        // Binds to the fragment's existing view instead of inflating a new one.
        val binding = ActivityPermissionBinding.bind((current(activity) as FacePermissionFragment).requireView())
        assertEquals(View.VISIBLE, binding.tvCameraPermission.visibility)
        binding.btnRequestPermission.performClick()
        // The request goes through the activity, whose shadow records it.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric does not answer permission requests, so the result is fed back by hand: 0 is
        // PERMISSION_GRANTED and -1 PERMISSION_DENIED. The grant is also set beforehand, because
        // hasPermissions reads checkSelfPermission rather than this result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(if (grant) 0 else -1))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun withoutTheCameraThePermissionScreenShowsAndAGrantMovesOn() {
        val screen = faceScreen()
        val activity = screen.get()
        answerCameraRequest(activity, grant = true)
        assertTrue(current(activity) is FaceCameraFragment)

        // Taken back while away: the camera screen returns to the permission screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // A pause and resume replays onResume with the camera now denied.
        screen.pause().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(current(activity) is FacePermissionFragment)
    }

    @Test
    fun aDeniedRequestKeepsThePermissionScreen() {
        val activity = faceActivity()
        answerCameraRequest(activity, grant = false)
        // PermissionsFragment's text for a request that was not fully granted.
        assertEquals("Permission request denied", ShadowToast.getTextOfLatestToast())
        assertTrue(current(activity) is FacePermissionFragment)
    }

    @Test
    fun cameraButtonsSwitchTheLensKeepHdrAndShowTheExposurePanel() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = faceScreen()
        val activity = screen.get()
        val fragment = current(activity) as FaceCameraFragment
        val binding = field<FragmentCameraFaceBinding>(fragment, "_fragmentCameraBinding")

        binding.btnSwitchCamera.performClick()
        // One click selects the front lens, and the icon then offers the rear one.
        assertEquals(androidx.camera.core.CameraSelector.DEFAULT_FRONT_CAMERA, field(fragment, "cameraFacing"))
        assertEquals(R.drawable.ic_outline_camera_rear, shadowOf(binding.btnSwitchCamera.drawable).createdFromResId)
        binding.btnSwitchCamera.performClick()
        assertEquals(androidx.camera.core.CameraSelector.DEFAULT_BACK_CAMERA, field(fragment, "cameraFacing"))

        // Mode 0 is MODE_PRIVATE; "camera_prefs" is the file SharedPrefsManager opens.
        val prefs = app.getSharedPreferences("camera_prefs", 0)
        binding.btnHdr.performClick()
        assertTrue(prefs.getBoolean(FaceCameraFragment.KEY_HDR, false))
        assertEquals(R.drawable.ic_hdr_on, shadowOf(binding.btnHdr.drawable).createdFromResId)
        binding.btnHdr.performClick()
        // The default here is true, so reading false shows that false was stored.
        assertFalse(prefs.getBoolean(FaceCameraFragment.KEY_HDR, true))

        binding.btnExposure.performClick()
        assertEquals(View.VISIBLE, binding.flExposure.visibility)
        // Clicking the panel itself hides it again.
        binding.flExposure.performClick()
        assertEquals(View.GONE, binding.flExposure.visibility)

        // Left while CameraX still has to answer HDR's check and a lens switch: the answers touch no view.
        settle()
        // Keeps the current preview; after the HDR click, main-looper tasks run one at a time
        // until the fragment holds a different preview, that is, until rebinding is done.
        val preview = field<Any?>(fragment, "preview")
        binding.btnHdr.performClick()
        while (field<Any?>(fragment, "preview") === preview) shadowOf(Looper.getMainLooper()).runOneTask() // bound
        // A lens switch started just before destruction leaves CameraX answers still pending.
        binding.btnSwitchCamera.performClick()
        screen.pause().stop().destroy()
        // Lets the pending answers run after destruction; the test passes only if none of them
        // throws.
        settle()
    }

    @Test
    fun aFailedCaptureReachesOnFaceError() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val context = ReactApplicationContext(app)
        // Built directly; the module does not need the package to work.
        val faceNet = FaceNetModule(context)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(host)
        val promise = RecordingPromise()
        faceNet.navigateToCamera(promise)

        val activity = faceActivity()
        val fragment = current(activity) as FaceCameraFragment
        // A frame without a face leaves the overlay with no landmarks to crop by.
        showFrame(fragment, TestImages.plain(320, 240, android.graphics.Color.BLUE))
        assertFalse(field<FragmentCameraFaceBinding>(fragment, "_fragmentCameraBinding").overlayView.processAble)
        // The result is typed Any here: an error string beginning "Face Error: ", which the
        // assertion message prints if the check fails.
        val result = detectFace(fragment, TestImages.save(TestImages.face(), tmp.newFile("c.png")))
        assertTrue(result.toString(), result.toString().startsWith("Face Error: "))
        ViewModelProvider(activity)[FaceViewModel::class.java].setImageCaptureResult(result)
        // An error result rejects with this code and the error text as the message, and nothing is
        // resolved.
        assertEquals("Face detection failed", promise.rejected)
        assertEquals(result, promise.message)
        assertNull(promise.resolved)
        assertTrue(activity.isFinishing)
    }
}
