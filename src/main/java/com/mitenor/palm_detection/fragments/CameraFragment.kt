/*
 * Runs a camera screen that shows a live CameraX preview with continuous segmentation drawn on an
 * overlay, and lets the user take a shot with a button or by saying "capture it". Each shot is
 * taken from the preview, saved to the gallery and passed to a MediaPipe gesture recognizer. An
 * open palm seen from the front is cropped and reduced to SIFT keypoint coordinates, and the
 * result string goes to the shared view model. One single-thread executor creates and tears down
 * the segmenter helper and also runs every analysis frame. onViewCreated creates the helper on
 * that executor before it posts setUpCamera, so the helper exists before the first frame reaches
 * segment.
 */
package com.mitenor.palm_detection.fragments

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation

import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizerResult
import com.mitenor.R
import com.mitenor.databinding.FragmentCameraBinding
import com.mitenor.palm_detection.ImageSegmenterHelper
import com.mitenor.palm_detection.PalmViewModel
import com.mitenor.palm_detection.utils.toggleButton

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.MatOfKeyPoint
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.features2d.SIFT
import org.opencv.imgproc.Imgproc

/**
 * Implements the segmenter listener, so the helper sends live-stream results back through
 * onResults and failures through onError.
 */
class CameraFragment : Fragment(),
    ImageSegmenterHelper.SegmenterListener        {

    /**
     * The static init loads the OpenCV native libraries once, when the class is first used and
     * before any Mat is built. A failure is only logged, and nothing here stops later OpenCV
     * calls.
     */
    companion object {
        private const val TAG = "HGID"
        /**
         * Asset name handed to setModelAssetPath, so it is resolved from the app's assets.
         */
        private const val MP_GESTURE_RECOGNIZER_TASK = "gesture_recognizer.task"
        /**
         * Reference ratios that aspectRatio compares the screen's long-to-short ratio against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        init {
            if (!OpenCVLoader.initDebug()) {
                // Handle initialization error
                Log.d("OpenCV", "Open CV initializing fail")
            } else {
                Log.d("OpenCV", "Open CV initializing successful")
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; code that may run outside that window
     * checks this field rather than the getter below.
     */
    private var _fragmentCameraBinding: FragmentCameraBinding? = null

    /**
     * Throws if read while the view is destroyed, because of the non-null assertion.
     */
    private val fragmentCameraBinding
        get() = _fragmentCameraBinding!!

    /**
     * Scoped to the activity, so its delegate, model and capture result outlive this fragment and
     * are shared with other fragments of the same activity.
     */
    private val viewModel: PalmViewModel by activityViewModels()

    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Assigned only the DEFAULT_FRONT_CAMERA or DEFAULT_BACK_CAMERA constants, because several
     * methods compare it against those constants to choose the lens, toggle icon and mirroring
     * flag.
     */
    private var cameraFacing = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * On Android Q and later this is a path relative to shared storage; on older versions it is an
     * absolute path inside the app's external files DCIM folder.
     */
    private val outputDirectory: String by lazy {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Environment.DIRECTORY_DCIM + "/HGID/"
            } else {
                requireContext().getExternalFilesDir(
                    Environment.DIRECTORY_DCIM
                ).toString() + "/HGID/"
            }
        }

    /**
     * A separate recognizer in IMAGE mode, rebuilt by setupHandLandMarker on every capture and
     * independent of the live segmenter.
     */
    private var gestureRecognizer: GestureRecognizer? = null
    /**
     * Assigned on backgroundExecutor in onViewCreated, so main-thread readers depend on that task
     * having run.
     */
    private lateinit var imageSegmenterHelper: ImageSegmenterHelper

    /**
     * 0 selects the CPU delegate and 1 the GPU; any other value leaves BaseOptions at its default
     * delegate.
     */
    var currentDelegate: Int = ImageSegmenterHelper.DELEGATE_CPU
    /**
     * Single-threaded, so helper creation, setup, teardown and analysis frames run one at a time
     * in submission order.
     */
    private var backgroundExecutor: ExecutorService? = null
    private lateinit var speechRecognizer: SpeechRecognizer
    private lateinit var windowManager: WindowManager

    /**
     * Keeps the screen on and forces maximum window brightness, lighting the subject from the
     * front camera.
     */
    private fun setScreenBrightnessFull() {
        // Set screen brightness to full
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val layoutParams = requireActivity().window.attributes
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        requireActivity().window.attributes = layoutParams
    }

    /**
     * Re-checks permissions on every resume and rebuilds the segmenter if onPause closed it.
     */
    override fun onResume() {
        super.onResume()
        // Make sure that all permissions are still present, since the
        // user could have removed them while the app was in paused state.
        if (!PermissionsFragment.hasPermissions(requireContext())) {
            Navigation.findNavController(
                requireActivity(),
                R.id.fragment_container_palm
            ).navigate(R.id.action_camera_to_permissions)
        }

        // Start the ImageSegmenterHelper again when users come back
        // to the foreground.
        backgroundExecutor?.execute {
            // Queued on the same single thread as onPause's teardown, so this check runs after any
            // pending clear and sees the closed state.
            if (imageSegmenterHelper.isClosed()) {
                imageSegmenterHelper.setListener(this)
                imageSegmenterHelper.setupImageSegmenter(RunningMode.LIVE_STREAM)
            }
        }
    }

    /**
     * Stores the helper's delegate and model in the view model before teardown, so a helper
     * created later in onViewCreated starts with the same settings.
     */
    override fun onPause() {
        // save the settings, once the helper that onViewCreated queued has been made
        if (::imageSegmenterHelper.isInitialized) {
            viewModel.setDelegate(imageSegmenterHelper.currentDelegate)
            viewModel.setModel(imageSegmenterHelper.currentModel)
        }

        super.onPause()

        backgroundExecutor?.execute {
            // The listener is cleared before the segmenter is closed, so no result arrives after
            // teardown starts.
            imageSegmenterHelper.clearListener()
            imageSegmenterHelper.clearImageSegmenter()
        }
    }

    /**
     * Waits for every queued task to finish before dropping the executor; Long.MAX_VALUE
     * nanoseconds means the wait has no practical limit.
     */
    override fun onDestroyView() {
        _fragmentCameraBinding = null
        // The voice loop captures into this view, and onViewCreated makes a new recognizer.
        speechRecognizer.destroy()
        // The window's own brightness comes back for the activity's other screens.
        setBrightnessInFragment(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
        backgroundExecutor?.shutdown()
        backgroundExecutor?.awaitTermination(
            Long.MAX_VALUE, TimeUnit.NANOSECONDS
        )
        backgroundExecutor = null
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _fragmentCameraBinding =
            FragmentCameraBinding.inflate(inflater, container, false)
        return fragmentCameraBinding.root
    }

    /**
     * The isInitialized guard is needed because speechRecognizer is assigned only in
     * onViewCreated, which may never have run.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::speechRecognizer.isInitialized) {
            speechRecognizer.destroy()
        }
    }
    /**
     * Starts one recognition session using the free-form model and the device locale. Each session
     * ends in onResults or onError, and those callbacks call this again, which keeps listening
     * running as a loop.
     */
    private fun startListening() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        }

        speechRecognizer.startListening(intent)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager

        setScreenBrightnessFull()
        // The helper is built off the main thread. setUpCamera is then posted to the viewfinder's
        // queue, so binding happens after layout and only once the helper that segment() needs
        // exists.
        backgroundExecutor = Executors.newSingleThreadExecutor()
        backgroundExecutor?.execute {
            imageSegmenterHelper =
                ImageSegmenterHelper(
                    context = requireContext(),
                    currentDelegate = viewModel.currentDelegate,
                    runningMode = RunningMode.LIVE_STREAM,
                    currentModel = viewModel.currentModel,
                    imageSegmenterListener = this
                )
            // Wait for the views to be properly laid out
            _fragmentCameraBinding?.viewFinder?.post {
                // Set up the camera and its use cases
                setUpCamera()
            }
        }
        // Puts the overlay in live-stream mode to match the helper's running mode.
        fragmentCameraBinding.overlayView.setRunningMode(RunningMode.LIVE_STREAM)


        // Button click listeners for camera controls
        fragmentCameraBinding.btnTakePicture.setOnClickListener {
            captureImage()
        }

        fragmentCameraBinding.btnSwitchCamera.setOnClickListener {
            toggleCamera()
        }

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        }

        // The listener drives the voice-capture loop. Only the final results and the error
        // callbacks are acted on.
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {
                Log.d("speech result", "listening")
            }
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}

            // Only no-match and speech-timeout restart listening; any other error code ends the
            // loop until startListening is called again.
            override fun onError(error: Int) {
                Log.d("speech result error", error.toString())
                when (error) {
                    SpeechRecognizer.ERROR_NO_MATCH -> startListening()
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> startListening()
                }
            }

            // Scans the candidate transcriptions in order and captures only on an exact,
            // case-insensitive "capture it". The break stops alternative transcriptions of the
            // same utterance from triggering a second capture.
            override fun onResults(results: Bundle?) {
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.let { matches ->
                    // Capture once on the first matching phrase
                    for (it in matches) {
                        Log.d("speech result", it)
                        if (it.equals("capture it", ignoreCase = true)) {
                            captureImage()
                            break
                        }
                    }
                }
                // Runs whether or not a match was found, so the loop continues after each
                // utterance.
                startListening()
            }

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        // Starts the first session; every later one is started from the listener callbacks.
        startListening()
    }

    /**
     * toggleState is true when the back camera is active. The callback's enabled flag picks the
     * back camera when true and the front camera when false. setUpCamera then rebinds all use
     * cases with the new facing.
     */
    private fun toggleCamera() {
        val switchCameraButton = fragmentCameraBinding.btnSwitchCamera
        val toggleState = cameraFacing == CameraSelector.DEFAULT_BACK_CAMERA

        switchCameraButton.toggleButton(
            isActive = toggleState,
            rotation = 180f,
            onIcon = R.drawable.ic_outline_camera_rear,
            offIcon = R.drawable.ic_outline_camera_front
        ) { enabled ->
            cameraFacing = if (enabled) {
                 CameraSelector.DEFAULT_BACK_CAMERA
            }else{
                CameraSelector.DEFAULT_FRONT_CAMERA
            }
            setUpCamera()
        }
    }

    /**
     * Plays an asset clip. The descriptor's start offset and length are passed because an asset
     * can sit inside the APK at an offset rather than in a file of its own.
     */
    private fun startSound(soundName: String) {
        var afd: AssetFileDescriptor? = null
        try {
            afd = resources.assets.openFd(soundName)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            mediaPlayer.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    // Function to get Bitmap from image path
    private fun getBitmapFromImagePath(imagePath: String): Bitmap? {
        return BitmapFactory.decodeFile(imagePath)
    }
    // Function to calculate distance between two points
    private fun calculateDistance(point1: Point, point2: Point): Double {
        return Math.sqrt(Math.pow(point1.x - point2.x, 2.0) + Math.pow(point1.y - point2.y, 2.0))
    }

    // Function to draw a vertical line from pinky finger
    private fun drawVerticalLine(initMat: Mat, pointPinkyFinger: Point, length: Double): Mat {
        val point1 = Point(pointPinkyFinger.x, pointPinkyFinger.y)
        val point2 = Point(pointPinkyFinger.x, pointPinkyFinger.y + length)
        Imgproc.line(initMat, point1, point2, Scalar(255.0, 0.0, 0.0), 2)
        return initMat
    }
    // Function to calculate bounding rectangle of a contour
    private fun calculateBoundingRectangle(points: List<Point>): Rect {
        val minX = points.minOf { it.x }.toInt()
        val minY = points.minOf { it.y }.toInt()
        val maxX = points.maxOf { it.x }.toInt()
        val maxY = points.maxOf { it.y }.toInt()

        return Rect(minX, minY, (maxX - minX), (maxY - minY))
    }
    /**
     * Landmarks are normalized from 0 to 1, so each is scaled by the column and row counts. An
     * empty list returns initMat unchanged. Otherwise the crop is a submatrix that shares
     * initMat's pixel data.
     */
    private fun cropLandmarks(initMat: Mat, landmarks: List<NormalizedLandmark>): Mat {
        // Calculate the bounding box of the hand with margins
        var minX = Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxX = 0f
        var maxY = 0f

        // Loop through the landmarks to find the bounding box
        landmarks.forEach { landmark ->
            val x = landmark.x() * initMat.cols()
            val y = landmark.y() * initMat.rows()

            if (x < minX) minX = x
            if (y < minY) minY = y
            if (x > maxX) maxX = x
            if (y > maxY) maxY = y
        }

        // Add a small margin around the bounding box
        val margin = 0.05f
        val marginYLow = 0.035f
        val marginX = initMat.cols() * margin
        val marginY = initMat.rows() * marginYLow
        val left = max(0f, minX - marginX)
        val top = max(0f, minY - marginY)
        val right = min(initMat.cols().toFloat(), maxX + marginX)
        val bottom = min(initMat.rows().toFloat(), maxY + marginY)

        if (landmarks.isNotEmpty()) {
            val paddingPercentage = 0.0

            // Uses MediaPipe hand landmarks 5, 17 and 1 (index base, pinky base and thumb base).
            // On a 640x480 frame, landmark 5 at (0.5,0.4) becomes (320-16, 192-8.4) = (304,
            // 183.6).
            val point1 = Point(landmarks[5].x() * initMat.cols() - marginX * 0.5, landmarks[5].y() * initMat.rows() - marginY * 0.5)

            val pointPinkyFinger = Point(landmarks[17].x() * initMat.cols() - marginX * 0.30, landmarks[17].y() * initMat.rows() - marginY * 0.30)
            val pointThumbFinger = Point(landmarks[1].x() * initMat.cols() - marginX * 1.8, landmarks[1].y() * initMat.rows() - marginY * 1.8)

            // With paddingPercentage at 0, the extended points equal the originals.
            val extendedPoint1 = Point(point1.x + (point1.x * paddingPercentage), point1.y)
            val extendedPoint2 = Point(pointThumbFinger.x + (pointThumbFinger.x * paddingPercentage), pointThumbFinger.y)

            // The index-to-thumb distance sets how far the fourth point drops below the pinky
            // point. For example, (304,183.6) to (326.4,257.76) is about 77.5, and the box then
            // becomes about Rect(246,183,80,105).
            val distance = calculateDistance(extendedPoint1, extendedPoint2)

            // Calculate the bounding rectangle of the palm landmarks
            val boundingRect = calculateBoundingRectangle(listOf(extendedPoint1, extendedPoint2, pointPinkyFinger, Point(pointPinkyFinger.x, pointPinkyFinger.y + distance)))

            // Kept inside initMat, as the submatrix constructor requires.
            val x = max(0, boundingRect.x)
            val y = max(0, boundingRect.y)
            return Mat(initMat, Rect(x, y, min(initMat.cols(), boundingRect.x + boundingRect.width) - x, min(initMat.rows(), boundingRect.y + boundingRect.height) - y))
        }
        return initMat
    }

    // Function to detect palm using MediaPipe
    private fun detectPalm(capturedBitmap: Bitmap?): String {
        return try {
            if (capturedBitmap == null) {
                return "Failed to load image. Empty Image"
            }
            val image = Mat()
            Utils.bitmapToMat(capturedBitmap, image)

            // Convert Mat back to Bitmap
            val bitmap = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(image, bitmap)
            // Rebuilds the recognizer in IMAGE mode on each call, so recognize below runs
            // synchronously on the calling thread.
            if (!setupHandLandMarker(requireContext())){
                return "Media pipe setup fail"
            }
            if (gestureRecognizer == null){
                return "Gesture Recognizer is null, not setup"
            }

            // Convert Bitmap to MPImage
            val mpImage = BitmapImageBuilder(bitmap).build()

            // Detect hand landmarks from the input image.
            val result = this.gestureRecognizer!!.recognize(mpImage)
            Log.d("result1-", result.handednesses().toString())
            Log.d("result2-", result.gestures().toString())
            // Only the top gesture of the first hand decides the outcome. A non-palm gesture, or
            // no hand at all, still runs SIFT on the full frame and reports the keypoint list
            // after "No palm detected".
            if (result.handednesses().isNotEmpty() &&
                result.gestures().isNotEmpty() &&
                result.landmarks().isNotEmpty() &&
                result.gestures()[0].isNotEmpty()) {

                val gesture = result.gestures()[0][0]
                if (gesture.categoryName() != "Open_Palm") {
                    val featureVector = processWithSIFTAndSave(image, requireContext())
                    Log.d("namer", gesture.index().toString())

                    return "No palm detected in image: $featureVector"
                }
                return processPalmDetection(result, image, requireContext())
            }
           Log.d("empty", "is empty")
            return "No palm detected in image: ${processWithSIFTAndSave(image, requireContext())}"
        } catch (e: Exception) {
            "Palm Detection Error, " + e.message
        }
    }

    /**
     * Uses the first hand's handedness label to decide whether the palm faces the camera. For
     * "Right", the front side means the thumb tip (landmark 4) lies left of the pinky tip
     * (landmark 20): for example, thumb x 0.3 and pinky x 0.7 pass. "Left" needs the opposite.
     */
    private fun processPalmDetection(result: GestureRecognizerResult, image: Mat, context: Context): String {
        val handedness = result.handednesses()[0][0]
        val handLandmarks = result.landmarks()[0]

        val currentSide = if (handedness.categoryName() == "Right") "Right" else "Left"
        val isFrontSide = if (currentSide == "Right") {
            handLandmarks[4].x() < handLandmarks[20].x()
        } else {
            handLandmarks[4].x() > handLandmarks[20].x()
        }

        if (!isFrontSide) {
            return "No palm detected. $currentSide Hand Back Side"
        }

        // Collect all landmark coordinates as points
        val features = ArrayList<Point>()
        for (i in 0..<handLandmarks.size) {
            features.add(Point(handLandmarks[i].x().toDouble(), handLandmarks[i].y().toDouble()))
        }

        // The SIFT coordinates are relative to the crop's own top-left corner, not the full frame.
        val cropImage = cropLandmarks(image, handLandmarks)
        val featureVector = processWithSIFTAndSave(cropImage, context)
        // An empty list means SIFT found no keypoints in the crop.
        if (featureVector.isEmpty())
            return "Cannot generate resultant image"
        return "Palm detected. Image saved at: $featureVector"
    }

    /**
     * Converts to grey and equalizes the histogram, which spreads contrast before detection. It
     * returns the keypoints flattened as [x0, y0, x1, y1, ...], so the length is always twice the
     * keypoint count.
     */
    private fun processWithSIFTAndSave(image: Mat, context: Context): ArrayList<Double> {
        val gray = Mat()
        Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGB2GRAY)

        val equalizedImage = Mat()
        Imgproc.equalizeHist(gray, equalizedImage)

        val sift = SIFT.create()
        val keypoints = MatOfKeyPoint()

        sift.detect(equalizedImage, keypoints)
        val siftFeatures = keypoints.toList()
        val newFeatureVector = ArrayList<Double>()

        siftFeatures.forEach { keyPoint ->
            newFeatureVector.add(keyPoint.pt.x)
            newFeatureVector.add(keyPoint.pt.y)
        }

        return saveResultImage(newFeatureVector)
    }

    /**
     * Returns false when MediaPipe cannot load the task or model, and detectPalm reports that as a
     * setup failure. Up to two hands are detected, but callers read only index 0.
     */
    private fun setupHandLandMarker(context: Context): Boolean {
        val baseOptionBuilder = BaseOptions.builder()

        // Use the specified delegate
        when (currentDelegate) {
            ImageSegmenterHelper.DELEGATE_CPU -> baseOptionBuilder.setDelegate(Delegate.CPU)
            ImageSegmenterHelper.DELEGATE_GPU -> baseOptionBuilder.setDelegate(Delegate.GPU)
        }

        baseOptionBuilder.setModelAssetPath(MP_GESTURE_RECOGNIZER_TASK)

        try {
            val baseOptions = baseOptionBuilder.build()
            val optionsBuilder =
                GestureRecognizer.GestureRecognizerOptions.builder()
                    .setBaseOptions(baseOptions)
                    .setMinHandDetectionConfidence(0.5f)
                    .setMinTrackingConfidence(0.5f)
                    .setMinHandPresenceConfidence(0.5f)
                    .setNumHands(2)
                    .setRunningMode(RunningMode.IMAGE)

            val options = optionsBuilder.build()
            gestureRecognizer?.close()
            gestureRecognizer = GestureRecognizer.createFromOptions(context, options)
            return true
        } catch (e: IllegalStateException) {
            Log.e("Media Pipe", "MediaPipe failed to load the task with error: ${e.message}")
            return false
        } catch (e: RuntimeException) {
            Log.e("Media Pipe", "Image classifier failed to load model with error: ${e.message}")
            return false
        }
    }

    // Passes the feature vector through unchanged
    private fun saveResultImage(image: ArrayList<Double>): ArrayList<Double> {
        return image
    }

    /**
     * Copies in 4 KiB chunks until read returns 0 or -1. The input stream is left open, and errors
     * are logged rather than thrown.
     */
    private fun createFileFromStream(ins: InputStream, destination: File) {
        try {
            FileOutputStream(destination).use { os ->
                val buffer = ByteArray(4 * 1024) // or other buffer size
                var read: Int
                while ((ins.read(buffer).also { read = it }) > 0) {
                    os.write(buffer, 0, read)
                }
                os.flush()
            }
        } catch (ex: Exception) {
            Log.e("Save File", ex.message ?: "Error")
            ex.printStackTrace()
        }
    }

    /**
     * Reads the display name from the provider's first row; returns an empty string when the query
     * gives no cursor.
     */
    private fun queryName(context: Context, uri: Uri): String {
        val returnCursor = context.contentResolver?.query(uri, null, null, null, null)
        returnCursor?.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            return returnCursor.getString(nameIndex)
        }
        return ""
    }

    // Initialize CameraX, and prepare to bind the camera use cases
    private fun setUpCamera() {
        // The listener runs on the main executor, so bindCameraUseCases and its view access happen
        // on the main thread.
        val cameraProviderFuture =
            ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            {
                // The view may have gone while the provider was pending.
                if (_fragmentCameraBinding == null) return@addListener
                // CameraProvider
                cameraProvider = cameraProviderFuture.get()

                // Build and bind the camera use cases
                bindCameraUseCases()
            }, ContextCompat.getMainExecutor(requireContext())
        )
    }

    /**
     * Chooses the nearer of 4:3 and 16:9. For example, 1080x2340 gives 2.17, which is 0.39 from
     * 16:9 and 0.83 from 4:3, so 16:9 is chosen; 1200x1600 gives 1.33, so 4:3 is chosen.
     */
    @Suppress("DEPRECATION")
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    // Update the overlay with the latest segmentation results
    override fun onResults(resultBundle: ImageSegmenterHelper.ResultBundle) {
        // Results arrive on the background executor; the view is updated on the UI thread.
        activity?.runOnUiThread {
            if (_fragmentCameraBinding != null) {
                fragmentCameraBinding.overlayView.setResults(
                    cameraFacing,
                    resultBundle.results,
                    resultBundle.width,
                    resultBundle.height
                )

                // Force a redraw
                fragmentCameraBinding.overlayView.invalidate()
            }
        }
    }

    /**
     * Toasts must be shown on the main thread. activity?. skips the toast when the fragment is
     * detached.
     */
    override fun onError(error: String, errorCode: Int) {
        activity?.runOnUiThread {
            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the analysis use case is given the new rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotate the output to match the device orientation
        imageAnalyzer?.targetRotation =
            fragmentCameraBinding.viewFinder.display.rotation
    }

    /**
     * Takes the frame the PreviewView is currently showing, not an ImageCapture shot; the bitmap
     * is null before the preview has a frame. Saving and palm detection then run one after another
     * on the calling thread.
     */
    private fun captureImage() {
        startSound("beep.mp3") // Assuming "beep.mp3" is in the assets folder
        val bitmap = fragmentCameraBinding.viewFinder.bitmap

        // Check if the bitmap is successfully captured
        bitmap?.let {
            // Save the captured image to a file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageWithMediaStore(bitmap)
            } else {
                saveImageToFileSystem(bitmap)
            }
            val result = detectPalm(bitmap)

            viewModel.setImageCaptureResult(result)
        } ?: run {
            // Handle the case where the bitmap is not successfully captured
            Toast.makeText(
                requireContext(),
                "Photo capture failed: Please try again",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Used below Android Q: writes directly to the public Pictures folder under a millisecond
     * timestamp, at JPEG quality 100.
     */
    private fun saveImageToFileSystem(bitmap: Bitmap) {
        val imagePath =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}/${System.currentTimeMillis()}.jpg"
        val outputStream = FileOutputStream(imagePath)

        outputStream.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }

    /**
     * RELATIVE_PATH exists only from Android Q, which is why captureImage checks the version. If
     * insert returns null, nothing is written.
     */
    private fun saveImageWithMediaStore(bitmap: Bitmap) {
        val imageName = "${System.currentTimeMillis()}.jpg"

        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }

        val imageUri = requireContext().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )

        imageUri?.let { uri ->
            requireContext().contentResolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
        }
    }

    // Declare and bind preview, capture and analysis use cases
    private fun bindCameraUseCases() {
        // From Android R the bounds come from window metrics; earlier versions fall back to the
        // display metrics.
        var screenAspectRatio: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentWindowMetrics = windowManager.currentWindowMetrics
            val bounds = currentWindowMetrics.bounds
            screenAspectRatio = aspectRatio( bounds.width(), bounds.height())
        } else {
            val metrics = DisplayMetrics().also {
                activity?.windowManager?.defaultDisplay?.getMetrics(it)
            }
            screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        }

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // CameraSelector
        val cameraSelector = CameraSelector.Builder().requireLensFacing(
            if (cameraFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
        ).build()

        // Preview, using the screen's aspect ratio
        preview =
            Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(fragmentCameraBinding.viewFinder.display.rotation)
                .build()

        // All three use cases share the same aspect ratio and rotation, so their fields of view
        // match.
        imageCapture = ImageCapture.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(fragmentCameraBinding.viewFinder.display.rotation)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .build()

        // ImageAnalysis, using RGBA 8888 output
        imageAnalyzer =
            ImageAnalysis.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(fragmentCameraBinding.viewFinder.display.rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                .build()
                // The analyzer can then be assigned to the instance
                .also {
                    it.setAnalyzer(backgroundExecutor!!) { image ->
                        segment(image)
                    }
                }

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture, imageAnalyzer
            )

            setBrightnessInFragment(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(fragmentCameraBinding.viewFinder.surfaceProvider)
            // Runs after binding because toggleFlash needs the bound camera's info and controls.
            toggleFlash(true)
        } catch (exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
        }
    }
    /**
     * Does nothing without a flash unit or before the torch state LiveData holds a value.
     */
    private fun toggleFlash(enable: Boolean) {
        camera?.let {
            if (it.cameraInfo.hasFlashUnit()) {
                // Only switch the torch once its state is known
                val currentFlashState = it.cameraInfo.torchState.value
                if (currentFlashState != null) {
                    it.cameraControl.enableTorch(enable)
                }
            }
        }
    }

    // Function to set the brightness of a fragment
    private fun setBrightnessInFragment(brightnessLevel: Float) {
        // Returns when the fragment is detached; otherwise it sets the hosting activity's window
        // brightness (0 to 1).
        val activity = activity ?: return

        // Apply the brightness to the hosting activity's window
        setWindowBrightness(activity, brightnessLevel)
    }

    // Function to set the brightness of a Window
    private fun setWindowBrightness(activity: Activity, brightnessLevel: Float) {
        val window: Window = activity.window
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.screenBrightness = brightnessLevel
        window.attributes = layoutParams
    }

    /**
     * Called on backgroundExecutor for each frame; passes whether the front camera is active.
     */
    private fun segment(imageProxy: ImageProxy){
        imageSegmenterHelper.segmentLiveStreamFrame(imageProxy, cameraFacing == CameraSelector.DEFAULT_FRONT_CAMERA)
    }

}
