/*
 * Holds FACENET: a 160-pixel square input and a 128-float output.
 */
package com.mitenor.model

object Models {
    val FACENET = ModelInfo("FaceNet", "facenet.tflite", 0.4f, 10f, 128, 160)
}
