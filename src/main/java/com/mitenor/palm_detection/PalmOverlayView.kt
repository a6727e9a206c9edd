/*
 * Draws a white mask with transparent holes over the view. setResults maps each category byte to a
 * pixel, builds a bitmap of the output size, scales it to the view and invalidates. draw paints
 * that bitmap at the top-left corner. Call setRunningMode before setResults, since the mode picks
 * the scaling rule.
 */
package com.mitenor.palm_detection

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.CameraSelector
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min

class PalmOverlayView(context: Context, attrs: AttributeSet) : View(context, attrs) {

  private var scaleBitmap: Bitmap? = null
  private var runningMode: RunningMode = RunningMode.IMAGE

  fun clear() {
    scaleBitmap = null
    invalidate()
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    scaleBitmap?.let {
      canvas.drawBitmap(it, 0f, 0f, null)
    }
  }

  fun setRunningMode(runningMode: RunningMode) {
    this.runningMode = runningMode
  }

  fun setResults(
    cameraFacing: CameraSelector,
    byteBuffer: ByteBuffer,
    outputWidth: Int,
    outputHeight: Int
  ) {
    // One pixel per byte is read by absolute index, so the buffer position is untouched. Capacity
    // must be at least outputWidth * outputHeight for createBitmap.
    val pixels = IntArray(byteBuffer.capacity())
    for (i in 0 until byteBuffer.capacity()) {
      val categoryVal = byteBuffer.get(i).toUInt().mod(20u).toInt()
      // Front camera makes categories 2 and 3 see-through, while back camera does so only for 2.
      // For example, byte 23 gives 3, which is transparent on front and white on back.
      if(cameraFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
        if(categoryVal == 2 || categoryVal == 3){
          pixels[i] = Color.TRANSPARENT
        } else {
          pixels[i] = Color.WHITE
        }
      } else {
        if(categoryVal == 2){
          pixels[i] = Color.TRANSPARENT
        } else {
          pixels[i] = Color.WHITE
        }
      }
    }

    val bitmap = Bitmap.createBitmap(
      pixels, outputWidth, outputHeight, Bitmap.Config.ARGB_8888
    )

    val scaleFactor = when (runningMode) {
      RunningMode.IMAGE,
      RunningMode.VIDEO -> {
        // The mask fits fully inside the view. For example, a 1080x1920 view with 256x256 output
        // uses min(4.22, 7.5) = 4.22, while live stream takes 7.5 and crops.
        min(width * 1f / outputWidth, height * 1f / outputHeight)
      }

      RunningMode.LIVE_STREAM -> {
        // Scale up the bitmap so it fills the whole overlay view.
        max(width * 1f / outputWidth, height * 1f / outputHeight)
      }
    }

    scaleBitmap = Bitmap.createScaledBitmap(
      bitmap,
      (outputWidth * scaleFactor).toInt(),
      (outputHeight * scaleFactor).toInt(),
      false
    )

    // Indicate to the system that this View needs to be redrawn to reflect any changes in its state
    invalidate()
  }

  companion object {
    const val ALPHA_COLOR = 128
  }
}

/**
 * Keeps this colour's RGB and sets alpha to 128 of 255, roughly half opaque.
 */
fun Int.toAlphaColor() = Color.argb(
  PalmOverlayView.ALPHA_COLOR,
  Color.red(this),
  Color.green(this),
  Color.blue(this)
)
