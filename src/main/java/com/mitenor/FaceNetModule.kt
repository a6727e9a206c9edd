/*
 * A React Native bridge module that turns image files into FaceNet embeddings and compares two
 * faces. getFaceVector and compareFaces each rebuild the FaceNetModel, load the file as a bitmap,
 * rotate it upright from its EXIF orientation, run the model, and answer through the caller's
 * promise. The camera path stores a promise and starts the QRScanner activity; onFaceDetected and
 * onFaceError later settle that stored promise. The companion exposes the most recently built
 * module, so these callbacks can be reached from outside the bridge.
 */
package com.mitenor

import android.content.Intent
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.mitenor.model.FaceNetModel
import com.mitenor.model.ModelInfo
import com.mitenor.model.Models
import java.io.File
import java.io.IOException
import java.util.Arrays
import kotlin.math.pow

class FaceNetModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Holds only the promise from the latest navigateToCamera call. A second call replaces it, and
     * the callbacks settle whichever one is stored.
     */
    private var promise: Promise? = null
    /**
     * Set in init, then reassigned at the start of every getFaceVector and compareFaces call, so
     * those calls always work with a freshly built model.
     */
    private var faceNetModel: FaceNetModel
    private val useGpu = true
    private val useXNNPack = true
    private val modelInfo: ModelInfo = Models.FACENET
    /**
     * Chooses the metric in compareFaces. Any value other than "cosine" falls back to L2 distance.
     */
    private val metricToBeUsed = "cosine"


    override fun getName(): String {
        return "FaceNetModule"
    }

    /**
     * This method makes a call to native android QRScanner to open the camera.
     * A promise is declared so that the value can be returned to React-Native.
     *
     * @param promise passed from React-Native to Android
     */
    @ReactMethod
    fun navigateToCamera(promise: Promise) {
        this.promise = promise
        // currentActivity can be null. In that case no activity starts and the stored promise
        // stays pending.
        val activity = currentActivity
        activity?.startActivity(Intent(activity, QRScanner::class.java))
    }

    /**
     * This method returns the result to React-Native by resolving the promise
     * declared in navigateToCamera.
     *
     * @param result the value handed back to React-Native.
     */
    fun onFaceDetected(result: Any) {
        if (promise != null) {
            promise!!.resolve(result)
        }
    }

    fun onFaceError(error: String) {
        Log.d("Promise error", error)
        if (promise != null) {
            promise!!.reject("Face detection failed", error)
        }
    }

    /**
     * Get the Orientation of the received image and correct the position.
     *
     * @param imageFileUri uri of the image file to read
     */
    private fun getFixedBitmap(imageFileUri: Uri): Bitmap {
        //Getting the Bitmap from the Uri
        var myBitmap = BitmapUtils.getBitmapFromUri(
            reactApplicationContext.contentResolver,
            imageFileUri
        )

        //Getting the orientation of the image
        val inputStream = reactApplicationContext.contentResolver.openInputStream(imageFileUri)!!
        // use closes the stream once the EXIF header is read. The bitmap itself was decoded
        // separately above.
        val ei = inputStream.use { ExifInterface(it) }
        // A file without an orientation tag defaults to ORIENTATION_UNDEFINED and is left as is.
        // Mirrored or transposed values fall into else and are not rotated.
        when (ei.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> myBitmap = BitmapUtils.rotateBitmap(
                myBitmap, 90f
            )

            ExifInterface.ORIENTATION_ROTATE_180 -> myBitmap = BitmapUtils.rotateBitmap(
                myBitmap, 180f
            )

            ExifInterface.ORIENTATION_ROTATE_270 -> myBitmap = BitmapUtils.rotateBitmap(
                myBitmap, 270f
            )

            ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_UNDEFINED -> {}
            else -> {}
        }
        return myBitmap
    }

    @ReactMethod
    fun getFaceVector(image: String, promise: Promise) {
        try {
            // Creating FaceNetModel
            faceNetModel = FaceNetModel(
                reactApplicationContext.applicationContext,
                modelInfo,
                useGpu,
                useXNNPack
            )
            val inputImage = Uri.fromFile(File(image))
            val fixedBitmap = getFixedBitmap(inputImage)

            val embeddings = faceNetModel.getFaceEmbedding(fixedBitmap)
            val returnData: WritableMap = WritableNativeMap()
            // The embedding is sent as a bracketed text list such as "[0.12, -0.5, ...]", which
            // the caller must parse.
            returnData.putString("data", Arrays.toString(embeddings))
            promise.resolve(returnData)
        } catch (e: IOException) {
            promise.reject("Face detection failed", e)
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun compareFaces(image1: String, image2: String, promise: Promise) {
        try {
            // Creating FaceNetModel
            faceNetModel = FaceNetModel(
                reactApplicationContext.applicationContext,
                modelInfo,
                useGpu,
                useXNNPack
            )
            val inputImage1 = Uri.fromFile(File(image1))
            val inputImage2 = Uri.fromFile(File(image2))

            val e1 = faceNetModel.getFaceEmbedding(getFixedBitmap(inputImage1))
            val e2 = faceNetModel.getFaceEmbedding(getFixedBitmap(inputImage2))

            // With cosine, higher means more alike. With L2, lower means more alike.
            val distance = if (metricToBeUsed == "cosine") cosineSimilarity(e1, e2) else L2Norm(e1, e2)
            Log.i("FaceNet", distance.toString())
            var verified = "Match"
            if (metricToBeUsed == "cosine") {
                Log.i("FaceNet", faceNetModel.model.cosineThreshold.toString())
                // A match needs similarity strictly above the threshold. If cosineThreshold were
                // 0.4, then 0.4 gives Not-Match and 0.41 gives Match. A NaN similarity fails the
                // comparison and also gives Not-Match.
                if (!(distance > faceNetModel.model.cosineThreshold)) {
                    verified = "Not-Match"
                }
            } else {
                Log.i("FaceNet", faceNetModel.model.l2Threshold.toString())
                if (distance > faceNetModel.model.l2Threshold) {
                    verified = "Not Match"
                }
            }
            // Resolves one string, for example "0.83(Match)", rather than a map.
            promise.resolve("${distance}($verified)")
        } catch (e: IOException) {
            promise.reject("Face detection failed", e)
            e.printStackTrace()
        }
    }

    // Compute L2 distance between two vectors
    private fun L2Norm(x1: FloatArray, x2: FloatArray): Float {
        // Example: [1,2] and [4,6] give sqrt(9+16)=5. x2 must be at least as long as x1, or
        // indexing throws.
        return Math.sqrt((x1.mapIndexed { i, xi -> (xi - x2[i]).pow(2.0f) }.sum()).toDouble())
            .toFloat()
    }

    // Compute cosine similarity between two vectors
    private fun cosineSimilarity(x1: FloatArray, x2: FloatArray): Float {
        val mag1 = Math.sqrt(x1.map { it * it }.sum().toDouble()).toFloat()
        val mag2 = Math.sqrt(x2.map { it * it }.sum().toDouble()).toFloat()
        val dot = x1.mapIndexed { i, xi -> xi * x2[i] }.sum()
        // Example: [1,2] and [2,4] give 10/(√5·√20)=1, and [1,0] and [0,1] give 0. A zero vector
        // makes this 0/0, which is NaN.
        return dot / (mag1 * mag2)
    }

    companion object {
        // Set to the last created module.
        private var instance: FaceNetModule? = null

        //  To get the instance of the module.
        fun getInstance(): FaceNetModule? {
            // Returns null until a module has been constructed.
            return instance
        }
    }

    /**
     * Runs after the property initializers, so modelInfo, useGpu and useXNNPack are already set
     * when the first model is built.
     */
    init {
        instance = this
        val applicationContext = reactContext.applicationContext
        faceNetModel = FaceNetModel(applicationContext, modelInfo, useGpu, useXNNPack)
    }
}
