package com.mitenor

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException
import kotlin.math.roundToInt

object BitmapUtils {
    /** Decodes the image at uri; FileNotFoundException when there is no file. */
    fun getBitmapFromUri(contentResolver: ContentResolver, uri: Uri): Bitmap =
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Cannot decode $uri")

    /**
     * Turns the bitmap clockwise by degrees, rounded to a multiple of 90 (as EXIF orientations
     * are), moving the pixels themselves; no turn gives the bitmap back.
     */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val turns = (degrees / 90).roundToInt().mod(4)
        if (turns == 0) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        val nw = if (turns % 2 == 0) w else h
        val dst = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            dst[when (turns) {
                1 -> x * nw + h - 1 - y
                2 -> (h - 1 - y) * nw + w - 1 - x
                else -> (w - 1 - x) * nw + y
            }] = src[y * w + x]
        }
        return Bitmap.createBitmap(dst, nw, w * h / nw, Bitmap.Config.ARGB_8888)
    }
}
