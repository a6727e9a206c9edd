/*
 * Runs a live face-landmark camera screen and, when the user captures, saves the shown frame and
 * turns the first detected face into an embedding string that it posts to a shared view model.
 * onViewCreated creates one single-thread executor, builds the FaceSegmenterHelper on it, and then
 * posts setUpCamera, which gets the CameraX provider and calls bindCameraUseCases. Each analysis
 * frame goes through segment into the helper, and results come back through onResults to the
 * overlay. captureImage saves the viewfinder bitmap with the overlay drawn on it, then detectFace
 * reads that file back, crops it with the overlay's latest landmarks and embeds it. onPause copies
 * the helper's settings into the view model and closes it, onResume reopens it, and onDestroyView
 * shuts the executor down.
 */
package com.mitenor.face_detection.fragments

import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.speech.SpeechRecognizer
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import android.app.Activity

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.extensions.ExtensionMode
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer
import com.mitenor.R
import com.mitenor.databinding.FragmentCameraFaceBinding
import com.mitenor.face_detection.FaceSegmenterHelper
import com.mitenor.face_detection.FaceViewModel
import com.mitenor.model.FaceNetModel
import com.mitenor.model.Models
import com.mitenor.palm_detection.utils.toggleButton

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Rect

/**
 * The fragment passes itself to FaceSegmenterHelper as its listener, so the helper reports through
 * onResults and onError.
 */
class FaceCameraFragment :

    Fragment(), FaceSegmenterHelper.LandmarkerListener{
    companion object {
        /**
         * This tag is used only when binding the camera use cases fails.
         */
        private const val TAG = "HGID"
        /**
         * The two reference ratios that aspectRatio measures the screen against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        private const val MP_GESTURE_RECOGNIZER_TASK = "gesture_recognizer.task"
        /**
         * The preference key for the HDR setting: onViewCreated reads it and toggleHdr writes it.
         */
        const val KEY_HDR = "sPrefHDR"

        /**
         * This runs once, when the companion is first loaded, so it comes before any Mat is
         * created here; a failure is only logged and does not stop the fragment.
         */
        init {
            if (!OpenCVLoader.initDebug()) {
                // Handle initialization error
                Log.d("OpenCV","Open CV initializing fail")
            } else {
                // OpenCV initialized successfully
                Log.d("OpenCV","Open CV initializing successful")
            }
        }
    }

    /**
     * This is lazy because requireContext needs an attached fragment; the first access happens in
     * onViewCreated.
     */
    private val prefs: SharedPrefsManager by lazy {
        SharedPrefsManager.newInstance(requireContext())
    }


    /**
     * Set in onViewCreated and then replaced on every getFaceVector call.
     */
    private var faceNetModel: FaceNetModel? = null
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Assigned in onViewCreated; on API 30 and above, bindCameraUseCases reads the window bounds
     * from it.
     */
    private lateinit var windowManager: WindowManager

    /**
     * Non-null only between onCreateView and onDestroyView. Async callbacks test this field
     * directly, because the fragmentCameraBinding getter throws when it is null.
     */
    private var _fragmentCameraBinding: FragmentCameraFaceBinding? = null
    private var hasHdr = false
    private var hasGrid = false
    /**
     * Assigned inside a task on backgroundExecutor, not on the main thread, so code that runs on
     * the main thread has to check isInitialized first.
     */
    private lateinit var faceLandmarkerHelper: FaceSegmenterHelper
    private val viewModel: FaceViewModel by activityViewModels()
    /**
     * Always one of the two DEFAULT selectors, so equality against DEFAULT_FRONT_CAMERA picks the
     * lens, the crop padding and the mirror flag.
     */
    private var cameraFacing = CameraSelector.DEFAULT_BACK_CAMERA

    /** Blocking ML operations are performed using this executor */
    private var backgroundExecutor: ExecutorService? = null
    private val useGpu = true
    private val useXNNPack = true
    private val modelInfo = Models.FACENET
    private val metricToBeUsed = "cosine"
    /**
     * Throws a NullPointerException if it is read before onCreateView or after onDestroyView.
     */
    private val fragmentCameraBinding
        get() = _fragmentCameraBinding!!
    var currentDelegate: Int = FaceSegmenterHelper.DELEGATE_CPU

    private var imageCapture: ImageCapture? = null

    // Extension-enabled camera selector, used when HDR is on
    private var hdrCameraSelector: CameraSelector? = null
    private var gestureRecognizer: GestureRecognizer? = null
    private var runningMode: RunningMode = RunningMode.IMAGE

    override fun onResume() {
        super.onResume()

        // Make sure that all permissions are still present, since the
        // user could have removed them while the app was in paused state.
        if (!FacePermissionFragment.hasPermissions(requireContext())) {
            // If a permission was revoked, the screen goes back to the permissions destination,
            // but the helper restart below is still queued.
            Navigation.findNavController(
                requireActivity(), R.id.fragment_container_face
            ).navigate(R.id.action_camera_to_permissions_face)
        }

        // Start the FaceLandmarkerHelper again when users come back
        // to the foreground.
        backgroundExecutor!!.execute {
            // The executor is single-threaded, so the creation task queued in onViewCreated has
            // already run and the lateinit is set. This reopens the landmarker that onPause
            // closed.
            if (faceLandmarkerHelper.isClose()) {
                faceLandmarkerHelper.setupFaceLandmarker()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // A pause that comes before the executor has built the helper would otherwise throw on the
        // uninitialized lateinit.
        if(this::faceLandmarkerHelper.isInitialized) {
            // The view model is scoped to the activity, so a recreated fragment builds its helper
            // at onViewCreated with these same thresholds and delegate.
            viewModel.setMaxFaces(faceLandmarkerHelper.maxNumFaces)
            viewModel.setMinFaceDetectionConfidence(faceLandmarkerHelper.minFaceDetectionConfidence)
            viewModel.setMinFaceTrackingConfidence(faceLandmarkerHelper.minFaceTrackingConfidence)
            viewModel.setMinFacePresenceConfidence(faceLandmarkerHelper.minFacePresenceConfidence)
            viewModel.setDelegate(faceLandmarkerHelper.currentDelegate)

            // Close the FaceLandmarkerHelper and release resources
            backgroundExecutor!!.execute { faceLandmarkerHelper.clearFaceLandmarker() }
        }
    }

    override fun onDestroyView() {
        // The binding is cleared first, so camera, HDR and result callbacks that are still pending
        // see null and return.
        _fragmentCameraBinding = null
        super.onDestroyView()
        // The window's own brightness comes back for the activity's other screens.
        setBrightnessInFragment(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)

        // Shut down our background executor
        backgroundExecutor!!.shutdown()
        // This blocks the main thread until queued analysis and clear tasks finish; a wait of
        // Long.MAX_VALUE nanoseconds is in effect unbounded.
        backgroundExecutor!!.awaitTermination(
            Long.MAX_VALUE, TimeUnit.NANOSECONDS
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _fragmentCameraBinding =
            FragmentCameraFaceBinding.inflate(inflater, container, false)

        return fragmentCameraBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the camera is set up, so the first HDR check already knows whether to build
        // the HDR selector.
        hasHdr = prefs.getBoolean(KEY_HDR, false)
        // Built once here with the GPU and XNNPack flags; getFaceVector builds a new one for each
        // capture.
        faceNetModel = FaceNetModel(requireContext(), modelInfo, useGpu, useXNNPack)
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        windowManager =
            context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Initialize our background executor
        backgroundExecutor = Executors.newSingleThreadExecutor()

        // Create the FaceSegmenterHelper that runs the face landmarker
        backgroundExecutor?.execute {
            // The helper runs in LIVE_STREAM mode with the settings kept in the view model and
            // reports back to this fragment. Its creation is queued on the executor before any
            // analysis frame can reach segment.
            faceLandmarkerHelper = FaceSegmenterHelper(
                minFaceDetectionConfidence = viewModel.currentMinFaceDetectionConfidence,
                minFaceTrackingConfidence = viewModel.currentMinFaceTrackingConfidence,
                minFacePresenceConfidence = viewModel.currentMinFacePresenceConfidence,
                maxNumFaces = viewModel.currentMaxFaces,
                currentDelegate = viewModel.currentDelegate,
                runningMode = RunningMode.LIVE_STREAM,
                context = requireContext(),
                faceLandmarkerHelperListener = this
            )
            // Wait for the views to be properly laid out
            _fragmentCameraBinding?.viewFinder?.post {
                // Set up the camera and its use cases
                setUpCamera()
            }
        }

        // Set the button click listeners
        fragmentCameraBinding.btnTakePicture.setOnClickListener {
            // Only the capture path calls detectFace and posts a result to the view model.
            captureImage()
        }

        fragmentCameraBinding.btnSwitchCamera.setOnClickListener {
            toggleCamera()
        }

        fragmentCameraBinding.btnHdr.setOnClickListener {
            toggleHdr()
        }

        fragmentCameraBinding.btnExposure.setOnClickListener {
            // The exposure panel opens here; tapping the panel itself closes it again.
            fragmentCameraBinding.flExposure.visibility = View.VISIBLE
        }

        fragmentCameraBinding.flExposure.setOnClickListener {
            fragmentCameraBinding.flExposure.visibility = View.GONE
        }
    }

    /**
     * The callback gets the new HDR state, stores it and persists it. Clearing the selector makes
     * the next HDR check decide again: with HDR off no extension selector is built, so the plain
     * lens selector is bound.
     */
    private fun toggleHdr() {
        val btn = fragmentCameraBinding.btnHdr
        btn.toggleButton(hasHdr, 360f, R.drawable.ic_hdr_off, R.drawable.ic_hdr_on) {
            hasHdr = it
            prefs.putBoolean(KEY_HDR, it)
            hdrCameraSelector = null
            setUpCamera()
        }
    }

    /**
     * The first argument tells whether the back camera is active now. The overlay is cleared so
     * the old lens's landmarks are not drawn over the new feed, and the HDR selector is dropped
     * because it was built for the previous lens.
     */
    private fun toggleCamera() {
        val btn = fragmentCameraBinding.btnSwitchCamera

        btn.toggleButton(cameraFacing == CameraSelector.DEFAULT_BACK_CAMERA, 180f, R.drawable.ic_outline_camera_rear, R.drawable.ic_outline_camera_front ) {
            fragmentCameraBinding.overlayView.clear()
            cameraFacing = if(it) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
            hdrCameraSelector = null
            setUpCamera()
        }
    }

    /**
     * Plays an asset file once. If openFd fails, afd stays null and the !! at setDataSource throws
     * a NullPointerException, which the IOException handlers do not catch.
     */
    private fun startSound(filePath: String) {
        //open music file
        var afd: AssetFileDescriptor? = null
        try {
            afd = resources.assets.openFd(filePath)
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        val player = MediaPlayer()
        try {
            player.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try { //prepare music
            player.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The player is held only in this local, so it frees itself when playback ends.
        player.setOnCompletionListener { it.release() }
        player.start()
    }


    //Function to load an image from a file path as a Bitmap
    private fun getBitmapFromImagePath(imagePath: String): Bitmap? {
        // BitmapFactory.decodeFile returns null when the file can't be decoded.
        return BitmapFactory.decodeFile(imagePath)
    }

    /**
     * Takes the bounding box of normalized landmarks scaled to the Mat's pixel size, widens it by
     * a fraction of the whole frame on each side and clamps it to the frame. It returns an OpenCV
     * region that shares pixels with initMat, so the caller converts that region, not the local
     * bitmap.
     */
    private fun cropLandMarks(initMat: Mat, landmarks: List<NormalizedLandmark>): Mat {
        // The padding is 10% of the frame width and height for the front camera and 5% for the
        // back camera.
        val padding = if (cameraFacing == CameraSelector.DEFAULT_FRONT_CAMERA)0.1f else 0.05f

        // The extremes start inverted, so the first landmark sets all four edges.
        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = 0f
        var bottom = 0f

        for (landmark in landmarks) {
            val x = landmark.x() * initMat.cols()
            val y = landmark.y() * initMat.rows()
            if (x < left) left = x
            if (y < top) top = y
            if (x > right) right = x
            if (y > bottom) bottom = y
        }

        val paddingX = initMat.cols() * padding
        val paddingY = initMat.rows() * padding

        // The clamps keep the region inside the Mat, which the Mat(Mat, Rect) region constructor
        // requires.
        left = max(0f, left - paddingX)
        top = max(0f, top - paddingY)
        right = min(initMat.cols().toFloat(), right + paddingX)
        bottom = min(initMat.rows().toFloat(), bottom + paddingY)

        // OpenCV Rect takes (x, y, width, height). Example on a 640x480 back-camera frame with
        // landmark x in 0.3..0.6: left 192-32=160 and right 384+32=416, so the width is 256.
        val rect = Rect(left.toInt(), top.toInt(), (right - left).toInt(), (bottom - top).toInt())
        val croppedFace = Mat(initMat, rect)


        //Convert Mat to Bitmap
        // Create a bitmap with the same dimensions as the Mat
        val bitmap = Bitmap.createBitmap(croppedFace.cols(), croppedFace.rows(), Bitmap.Config.ARGB_8888)

        // Convert Mat to Bitmap
        Utils.matToBitmap(croppedFace, bitmap)
        return croppedFace
    }

    /**
     * Returns the embedding array formatted by contentToString, such as "[0.1, -0.2, ...]". An
     * IOException gives the sentinel string that detectFace compares against, so every path
     * returns a String despite the Any type.
     */
    private fun getFaceVector(alignedBitmap: Bitmap): Any {
        return try {
            val model = FaceNetModel(requireContext(), modelInfo, useGpu, useXNNPack)
            faceNetModel = model
            model.getFaceEmbedding(alignedBitmap).contentToString()
        } catch (e: IOException) {
            return "Face detection failed"
        }
    }

    /**
     * Does nothing while the fragment is detached from its activity.
     */
    private fun setBrightnessInFragment(brightness: Float) {
        activity?.let { setWindowBrightness(it, brightness) }
    }

    private fun setWindowBrightness(activity: Activity, brightness: Float) {
        val window = activity.window
        val layoutParams = window.attributes
        layoutParams.screenBrightness = brightness
        // Assigning the attributes back to the window is what makes it apply the new brightness.
        window.attributes = layoutParams
    }

    /**
     * Every path returns a String: a null-path message, an error text starting with "Face Error:",
     * or the embedding text. The landmarks come from the overlay's latest live result, not from
     * the saved image. They are normalized, so cropLandMarks scales them to the saved image's
     * size.
     */
    private fun detectFace(imagePath: String?): Any {
        if(imagePath == null) return "Failed to load image. Empty Image"
        return try {
            Log.d("detectFace--", imagePath)
            val bitmap = getBitmapFromImagePath(imagePath)
            val matImage = Mat()
            Utils.bitmapToMat(bitmap, matImage)

            // If no live result has arrived yet, results!! throws, and the catch below turns that
            // into a "Face Error:" string.
            if(fragmentCameraBinding.overlayView.results!!.faceLandmarks().isNotEmpty()){
                // Only the first detected face is cropped and embedded.
                val alignedMat = cropLandMarks(matImage, fragmentCameraBinding.overlayView.results!!.faceLandmarks()[0])
                val croppedBitmap = Bitmap.createBitmap(alignedMat.cols(), alignedMat.rows(), Bitmap.Config.ARGB_8888)

                Utils.matToBitmap(alignedMat, croppedBitmap )
                val faceVector = getFaceVector(croppedBitmap)
                // The sentinel from getFaceVector is mapped to the same "Face Error:" prefix that
                // the other failures use.
                if(faceVector == "Face detection failed") "Face Error: Face detection failed" else faceVector
            } else "Face Error: Face landmarks not found"

        } catch (e: Exception) {
            "Face Error: Face Detection Error, " + e.message
        }
    }

    /** Initialize CameraX, and prepare to bind the camera use cases  */
    private fun setUpCamera() {
        // The provider future finishes asynchronously; its listener runs on the main executor, so
        // binding and view access happen on the UI thread.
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
     * max/min makes this independent of orientation. A 1080x2400 window gives 2.22, which is 0.89
     * from 4:3 and 0.44 from 16:9, so 16:9 is chosen; 1440x1080 gives 1.33, so 4:3 is chosen. A
     * tie goes to 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    // Declare a CameraProvider variable
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Both are rebuilt on every bindCameraUseCases call; the analyzer is kept so a rotation change
     * can update it.
     */
    private var preview: Preview? = null
    private var imageAnalyzer: ImageAnalysis? = null


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the analysis target rotation follows the display here; preview and capture keep the
        // rotation they were built with.
        imageAnalyzer?.targetRotation =
            fragmentCameraBinding.viewFinder.display.rotation
    }

    /**
     * Returns null when the query gives no cursor or no rows; otherwise it returns the first row's
     * DATA column.
     */
    private fun getFileFromUri(contentUri: Uri, context: Context): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(contentUri, projection, null, null, null)

        var filePath: String? = null
        cursor?.let {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                filePath = it.getString(columnIndex)
            }
            it.close()
        }

        return filePath
    }

    /**
     * Runs only when the overlay reports processAble; otherwise a toast asks the user to center
     * their face. The saved PNG is what detectFace reads back, so the overlay drawing ends up in
     * the image that is cropped.
     */
    private fun captureImage() {
        if(fragmentCameraBinding.overlayView.processAble) {
            startSound("beep.mp3")
            // PreviewView.getBitmap returns null when no preview frame is available yet.
            val combinedBitmap = fragmentCameraBinding.viewFinder.bitmap
            if (combinedBitmap != null) {

                // Draw the second bitmap onto the original bitmap
                val canvas = Canvas(combinedBitmap)
                // Drawing the overlay onto the frame copy puts the landmarks into the saved image.
                fragmentCameraBinding.overlayView.draw(canvas)
                // Save the combined bitmap to MediaStore
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // For Android 10 and above, use MediaStore API
                    saveImageWithMediaStore(combinedBitmap)
                } else {
                    // For Android 9 and below, use legacy storage
                    val path =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .toString() + "/" + System.currentTimeMillis() + ".png"
                    // On API 28 and below the file goes directly into the public Pictures folder,
                    // named by its millisecond timestamp.
                    val file = File(path)
                    FileOutputStream(file).use { out ->
                        combinedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                    // The embedding is computed from the file just written, not from the bitmap in
                    // memory.
                    val imageVector = detectFace(file.absolutePath)
                    viewModel.setImageCaptureResult(imageVector)
                }
            } else {
                // Handle capture failure
                Toast.makeText(requireContext(), "Photo capture failed: Please try again", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(requireContext(), "Please center your face", Toast.LENGTH_SHORT).show()

        }


    }
    /**
     * Inserts a Pictures row, writes the PNG through the content resolver, then looks up the DATA
     * path, because detectFace decodes from a file path. If insert returns null, nothing is saved
     * and no result is posted.
     */
    private fun saveImageWithMediaStore(bitmap: Bitmap) {
        val fileName = System.currentTimeMillis().toString() + ".png"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }

        val uri = requireContext().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        uri?.let {
            requireContext().contentResolver.openOutputStream(uri)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            val absolutePath = getRealPathFromURI(uri)
            val imageVector = detectFace(absolutePath)
            viewModel.setImageCaptureResult(imageVector)
        }
    }

    /**
     * Returns an empty string when the query gives no cursor; the finally closes the cursor on
     * every path.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = requireContext().contentResolver.query(contentUri, proj, null, null, null)
            val columnIndex = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor?.moveToFirst()
            return cursor?.getString(columnIndex ?: 0) ?: ""
        } finally {
            cursor?.close()
        }
    }

    private fun bindCameraUseCases() {

        // API 30 and above reads the current window bounds; older versions fill DisplayMetrics
        // from the default display.
        val screenAspectRatio = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics.bounds
            aspectRatio(metrics.width(), metrics.height())
        } else {
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            aspectRatio(dm.widthPixels, dm.heightPixels)
        }
        // Both callers, the setUpCamera listener and the HDR check callback, run only after the
        // provider field has been set.
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // A fresh selector is built from the lens facing; the HDR selector, when present, replaces
        // it at bind time.
        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(if (cameraFacing == CameraSelector.DEFAULT_FRONT_CAMERA) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK).build()

        // Preview
        preview =
            Preview.Builder().setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(fragmentCameraBinding.viewFinder.display.rotation)
                .build()
        imageCapture = ImageCapture.Builder().setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(fragmentCameraBinding.viewFinder.display.rotation)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).build()
        // The check finishes later, on the main executor, and not during this bind. When it
        // assigns hdrCameraSelector, it binds again with it.
        checkForHdrExtensionAvailability()

        // ImageAnalysis. Using RGBA 8888 to match how our models work
        imageAnalyzer =
            ImageAnalysis.Builder().setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(fragmentCameraBinding.viewFinder.display.rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888).build()
                // The analyzer can then be assigned to the instance
                .also { analysis ->
                    analysis.setAnalyzer(backgroundExecutor!!) { image ->
                        segment(image) // Call segment function on image frame
                        Handler(Looper.getMainLooper()).postDelayed({
                        }, 3000)
                    }
                }

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            val camera = cameraProvider.bindToLifecycle(
                this, hdrCameraSelector ?: cameraSelector, preview, imageCapture, imageAnalyzer,
            )
            val cameraInfo = camera.cameraInfo
            val exposureState = cameraInfo.exposureState
            // The slider covers the integer compensation index range, so its step is 1.
            val minExposure = exposureState.exposureCompensationRange.lower
            val maxExposure = exposureState.exposureCompensationRange.upper

            val exposureSlider = fragmentCameraBinding.sliderExposure
            exposureSlider.valueFrom = minExposure.toFloat()
            exposureSlider.valueTo = maxExposure.toFloat()
            exposureSlider.stepSize = 1.0f
            exposureSlider.value = exposureState.exposureCompensationIndex.toFloat()

            // Old listeners are removed so that after a rebind the slider drives only the newly
            // bound camera.
            exposureSlider.clearOnChangeListeners()
            exposureSlider.addOnChangeListener { _, value, _ ->
                camera.cameraControl.setExposureCompensationIndex(value.toInt())
            }
            // Full brightness for this window only.
            setBrightnessInFragment(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(fragmentCameraBinding.viewFinder.surfaceProvider)
        } catch (exc: Exception) {
            // A failed bind is only logged, and the preview stays empty.
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    /**
     * Returns early when no provider is set yet. When HDR is available and on, it builds the
     * extension selector and binds again; that bind calls this method once more, but the selector
     * is now non-null, so no further rebind follows.
     */
    private fun checkForHdrExtensionAvailability() {
        val context = requireContext()
        val cameraProvider = cameraProvider ?: return
        val extensionsManagerFuture = ExtensionsManager.getInstanceAsync(context, cameraProvider)
        extensionsManagerFuture.addListener({
            val extensionsManager = extensionsManagerFuture.get() ?: return@addListener
            // This rechecks the fields, because the provider may have changed, or the view gone,
            // while the extensions future was pending.
            if (this.cameraProvider == null || _fragmentCameraBinding == null) return@addListener
            // cameraFacing is a CameraSelector, which is the form isExtensionAvailable takes.
            val hdrAvailable = extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.HDR)
            // These prints only report which extension modes the current lens offers; they change
            // no state.
            System.out.println("AUTO " + extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.AUTO))
            System.out.println("HDR " + extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.HDR))
            System.out.println("FACE RETOUCH " + extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.FACE_RETOUCH))
            System.out.println("BOKEH " + extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.BOKEH))
            System.out.println("NIGHT " + extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.NIGHT))
            System.out.println("NONE " + extensionsManager.isExtensionAvailable(cameraFacing, ExtensionMode.NONE))
            if (!hdrAvailable) {
                // When HDR is unavailable on this lens, the toggle is hidden.
                fragmentCameraBinding.btnHdr.visibility = View.GONE
            } else {
                // HDR is available. toggleCamera and toggleHdr clear the selector, so it is made
                // and bound once for the lens and setting in use.
                if (hasHdr && hdrCameraSelector == null) {
                    fragmentCameraBinding.btnHdr.visibility = View.VISIBLE
                    hdrCameraSelector = extensionsManager.getExtensionEnabledCameraSelector(
                        cameraFacing,
                        ExtensionMode.HDR
                    )
                    bindCameraUseCases()
                }
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun segment(imageProxy: ImageProxy) {
        // The front-camera flag goes to the helper with each frame.
        val isFrontCamera = cameraFacing == CameraSelector.DEFAULT_FRONT_CAMERA
        faceLandmarkerHelper.detectLiveStream(imageProxy, isFrontCamera)
    }

    // Update UI after faces have been detected. Extracts original
    // image height/width to scale and place the landmarks properly through
    // OverlayView
    override fun onResults(
        resultBundle: FaceSegmenterHelper.ResultBundle
    ) {
        // Results arrive on a background thread, so the view is updated on the UI thread, where
        // onDestroyView may already have cleared the binding.
        activity?.runOnUiThread {
            if (_fragmentCameraBinding != null) {
                // Height is passed before width, in the argument order that setResults takes.
                fragmentCameraBinding.overlayView.setResults(

                    resultBundle.result,
                    resultBundle.inputImageHeight,
                    resultBundle.inputImageWidth,
                    RunningMode.LIVE_STREAM,
                )

                // Force a redraw
                fragmentCameraBinding.overlayView.invalidate()
            }
        }
    }

    override fun onError(error: String, errorCode: Int) {
        // Errors from the helper arrive off the main thread, so the toast is posted to the UI
        // thread.
        activity?.runOnUiThread {
            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
        }
    }
}
