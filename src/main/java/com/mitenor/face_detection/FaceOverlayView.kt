/*
 * Draws a box around each face in a MediaPipe face landmarker result and colors it by the eye
 * blendshape scores. setResults stores a result and the source image size, computes a scale from
 * the view size, and requests a redraw. draw then maps the normalized landmark bounds to view
 * pixels. Boxes turn green, and processAble becomes true, only when both inward eye-look scores
 * exceed 0.01; otherwise they are red and the flag is false.
 */
package com.mitenor.face_detection

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facedetector.FaceDetectorResult
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import kotlin.math.max
import kotlin.math.min

class FaceOverlayView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    var results: FaceLandmarkerResult? = null
    private var detectorResults: FaceDetectorResult? = null
    private var linePaint = Paint()
    private var pointPaint = Paint()

    private var scaleFactor: Float = 1f
    private var imageWidth: Int = 1
    private var imageHeight: Int = 1
    /**
     * Written only inside draw, so it holds the outcome of the last blendshape check; clear()
     * leaves it unchanged, and it also keeps its value when no blendshapes are present.
     */
    var processAble: Boolean = false
    init {
        initPaints()
    }

    /**
     * Paint.reset() also wipes color, width and style, so initPaints runs afterwards to restore
     * them; invalidate schedules a redraw.
     */
    fun clear() {
        detectorResults = null
        results = null
        linePaint.reset()
        pointPaint.reset()
        invalidate()
        initPaints()
    }

    private fun initPaints() {
        linePaint.color = Color.RED
        linePaint.strokeWidth = LANDMARK_STROKE_WIDTH
        linePaint.style = Paint.Style.STROKE

        pointPaint.color = Color.YELLOW
        pointPaint.strokeWidth = LANDMARK_STROKE_WIDTH
        pointPaint.style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // With no result or no faces, the overlay drops both stored results and draws nothing.
        if (results == null || results!!.faceLandmarks().isEmpty()) {
            clear()
            return
        }

        results?.let { faceLandmarkerResult ->
            for (landmark in faceLandmarkerResult.faceLandmarks()) {
                if (faceLandmarkerResult.faceBlendshapes().isPresent) {
                    val blendShapeCategory = faceLandmarkerResult.faceBlendshapes().get()
                    for (category in blendShapeCategory) {
                        // These flags restart for each category list, so when several lists are
                        // present only the last one decides the color and processAble.
                        var eyeLookLeftOn = false
                        var eyeLookRightOn = false
                        for (item in category) {
                            if (item.categoryName().contains("eyeLookInLeft") && item.score() > 0.01) {
                                eyeLookLeftOn = true
                            }
                            if (item.categoryName().contains("eyeLookInRight") && item.score() > 0.01) {
                                eyeLookRightOn = true
                            }
                        }
                        if (eyeLookLeftOn && eyeLookRightOn) {
                            linePaint.color = Color.GREEN
                            processAble=true
                        } else {
                            linePaint.color = Color.RED
                            processAble=false

                        }
                    }
                }


                // Left and top start at the float maximum and right and bottom start at zero, so
                // the first landmark sets every edge; the coordinates are normalized to the image.
                var left = Float.MAX_VALUE
                var right = 0f
                var top = Float.MAX_VALUE
                var bottom = 0f

                for (normalizedLandmark in landmark) {
                    left = min(left, normalizedLandmark.x())
                    right = max(right, normalizedLandmark.x())
                    top = min(top, normalizedLandmark.y())
                    bottom = max(bottom, normalizedLandmark.y())
                }

                val boxWidth = right - left
                val boxHeight = bottom - top

                // Each edge is a normalized coordinate times the image size and scale, pushed
                // outward by the normalized box size. For example, x from 0.3 to 0.7 gives
                // boxWidth 0.4, and with imageWidth 480 and scaleFactor 2 the left edge is
                // 0.3*480*2-0.4 = 287.6.
                canvas.drawRect(
                    left *  imageWidth * scaleFactor-boxWidth,
                    top *  imageHeight * this.scaleFactor-boxHeight,
                    right * imageWidth * this.scaleFactor + boxWidth,
                    bottom * imageHeight * this.scaleFactor + boxHeight,
                    this.linePaint
                )

            }


        }
    }

    fun setResults(
        faceLandmarkerResults: FaceLandmarkerResult,
        imageHeight: Int,
        imageWidth: Int,
        runningMode: RunningMode = RunningMode.IMAGE
    ) {
        results = faceLandmarkerResults

        this.imageHeight = imageHeight
        this.imageWidth = imageWidth

        // Uses the view's current width and height. For example, a 1080x1920 view and a 480x640
        // image give ratios 2.25 and 3, so IMAGE and VIDEO use 2.25 to fit, while LIVE_STREAM uses
        // 3.
        scaleFactor = when (runningMode) {
            RunningMode.IMAGE,
            RunningMode.VIDEO -> {
                min(width * 1f / imageWidth, height * 1f / imageHeight)
            }

            RunningMode.LIVE_STREAM -> {
                // Scale so the image covers the view rather than fitting inside it.
                max(width * 1f / imageWidth, height * 1f / imageHeight)
            }
        }
        invalidate()
    }

    fun setResultsDetector(
        detectionResults: FaceDetectorResult,
        imageHeight: Int,
        imageWidth: Int,

    ) {
        detectorResults = detectionResults
    }


    companion object {
        private const val LANDMARK_STROKE_WIDTH = 8F
        private const val TAG = "Face Landmarker Overlay"
    }
}
