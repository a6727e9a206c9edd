package com.mitenor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Promise
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/** The screen that a navigation host of the activity shows. */
fun current(activity: FragmentActivity): Fragment =
    activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0]

@Suppress("UNCHECKED_CAST")
fun <T> field(target: Any, name: String): T =
    target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target) as T

/** Lets CameraX's futures, which finish as time passes, answer on the main thread. */
fun settle() = repeat(20) { Thread.sleep(50); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }

/** Records what a module hands back to JavaScript. */
class RecordingPromise : Promise {
    var resolved: Any? = null
    var rejected: String? = null
    var message: String? = null

    override fun resolve(value: Any?) {
        resolved = value
    }

    override fun reject(code: String?, throwable: Throwable?) {
        rejected = code
    }

    override fun reject(code: String?, message: String?) {
        rejected = code
        this.message = message
    }
}

/** A CameraX RGBA 8888 frame holding the bitmap's pixels, as ImageAnalysis hands it on. */
class BitmapImageProxy(private val bitmap: Bitmap) : ImageProxy {
    private val bytes = ByteBuffer.allocate(bitmap.width * bitmap.height * 4).apply {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        pixels.forEach { put(Color.red(it).toByte()); put(Color.green(it).toByte()); put(Color.blue(it).toByte()); put(Color.alpha(it).toByte()) }
        rewind()
    }
    var closed = false

    override fun close() {
        closed = true
    }

    override fun getCropRect() = Rect(0, 0, bitmap.width, bitmap.height)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = 1 // PixelFormat.RGBA_8888
    override fun getHeight() = bitmap.height
    override fun getWidth() = bitmap.width
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = bitmap.width * 4
        override fun getPixelStride() = 4
        override fun getBuffer(): ByteBuffer = bytes
    })

    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun getSensorToBufferTransformMatrix() = Matrix()
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }

    override fun getImage() = null
}

object TestImages {
    val SKIN = Color.rgb(224, 172, 140)
    val DARK = Color.rgb(20, 20, 20)

    /** A face: a skin-coloured oval on blue, with dark eyes when [eyes]. */
    fun face(eyes: Boolean = true): Bitmap {
        val bitmap = plain(320, 240, Color.rgb(40, 90, 200))
        fill(bitmap, 110, 40, 210, 200, SKIN) { x, y -> sq((x - 160) / 50.0) + sq((y - 120) / 80.0) <= 1 }
        if (eyes) {
            fill(bitmap, 130, 80, 150, 95, DARK)
            fill(bitmap, 170, 80, 190, 95, DARK)
        }
        return bitmap
    }

    val PALM = Color.rgb(240, 195, 175)
    val BACK_OF_HAND = Color.rgb(160, 100, 80)

    /** An open hand on blue: palm, four fingers up and the thumb out to the left (or the right). */
    fun hand(color: Int = PALM, thumbLeft: Boolean = true): Bitmap {
        val bitmap = plain(400, 400, Color.rgb(30, 60, 200))
        fill(bitmap, 120, 180, 280, 330, color)
        // Creases: a palm's own texture, for SIFT to find.
        val crease = Color.rgb(Color.red(color) - 40, Color.green(color) - 50, Color.blue(color) - 50)
        for (y in 196 until 320 step 22) for (x in 134 until 270 step 22) fill(bitmap, x, y, x + 7, y + 7, crease)
        for (f in 0 until 4) fill(bitmap, 128 + 38 * f, 70, 154 + 38 * f, 190, color)
        if (thumbLeft) fill(bitmap, 70, 200, 125, 240, color) else fill(bitmap, 275, 200, 330, 240, color)
        return bitmap
    }

    fun plain(width: Int, height: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    fun fill(bitmap: Bitmap, l: Int, t: Int, r: Int, b: Int, color: Int, inside: (Int, Int) -> Boolean = { _, _ -> true }) {
        for (y in t until b) for (x in l until r) if (inside(x, y)) bitmap.setPixel(x, y, color)
    }

    private fun sq(v: Double) = v * v

    fun save(bitmap: Bitmap, file: File): String {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
