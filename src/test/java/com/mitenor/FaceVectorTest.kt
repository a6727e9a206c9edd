package com.mitenor

import android.graphics.Bitmap
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FaceVectorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val module by lazy { FaceNetModule(ReactApplicationContext(RuntimeEnvironment.getApplication())) }
    private val face by lazy { TestImages.save(TestImages.face(), tmp.newFile("face.png")) }

    /** The same picture with every colour inverted: as unlike it as a picture gets. */
    private val negative by lazy {
        val bitmap = TestImages.face()
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            val p = bitmap.getPixel(x, y)
            bitmap.setPixel(x, y, Color.rgb(255 - Color.red(p), 255 - Color.green(p), 255 - Color.blue(p)))
        }
        TestImages.save(bitmap, tmp.newFile("negative.png"))
    }

    private fun call(block: (RecordingPromise) -> Unit) = RecordingPromise().also(block)

    private fun compare(a: String, b: String): Pair<Float, String> {
        val answer = call { module.compareFaces(a, b, it) }.resolved as String
        return answer.substringBefore("(").toFloat() to answer.substringAfter("(").removeSuffix(")")
    }

    @Test
    fun getFaceVectorResolvesTheImagesVector() {
        val answer = call { module.getFaceVector(face, it) }.resolved.toString()
        val vector = Regex("""\{"data":"\[(.*)]"}""").matchEntire(answer)!!.groupValues[1]
        assertEquals(128, vector.split(", ").map { it.toFloat() }.size)
        assertEquals(answer, call { module.getFaceVector(face, it) }.resolved.toString())
        assertNotEquals(answer, call { module.getFaceVector(negative, it) }.resolved.toString())
    }

    @Test
    fun compareFacesByCosineSimilarity() {
        val (same, sameVerdict) = compare(face, face)
        assertEquals(1f, same, 1e-4f)
        assertEquals("Match", sameVerdict)
        val (other, otherVerdict) = compare(face, negative)
        assertTrue(other < 0.4f)
        assertEquals("Not-Match", otherVerdict)
    }

    @Test
    fun compareFacesByL2Distance() {
        FaceNetModule::class.java.getDeclaredField("metricToBeUsed").apply { isAccessible = true }.set(module, "l2")
        assertEquals(0f to "Match", compare(face, face))
        val (distance, verdict) = compare(face, negative)
        assertTrue(distance > 10f)
        assertEquals("Not Match", verdict)
    }

    @Test
    fun aMissingFileIsRejected() {
        val missing = tmp.root.resolve("none.png").path
        assertEquals("Face detection failed", call { module.getFaceVector(missing, it) }.rejected)
        assertEquals("Face detection failed", call { module.compareFaces(face, missing, it) }.rejected)
    }

    @Test
    fun anImageTheExifSaysIsTurnedIsTurnedBack() {
        // Stored a quarter turn anticlockwise, with EXIF orientation "rotate 90" to set it upright.
        val upright = TestImages.face()
        val stored = Bitmap.createBitmap(upright.height, upright.width, Bitmap.Config.ARGB_8888)
        for (y in 0 until upright.height) for (x in 0 until upright.width) {
            stored.setPixel(y, upright.width - 1 - x, upright.getPixel(x, y))
        }
        val file = tmp.newFile("turned.jpg")
        file.outputStream().use { stored.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val plainCopy = tmp.newFile("plain.jpg").also { file.copyTo(it, overwrite = true) }.path
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }

        assertTrue(compare(face, file.path).first > 0.95f)
        assertTrue(compare(face, plainCopy).first < 0.95f)
    }
}
