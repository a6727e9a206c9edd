/*
 * Names a model asset together with its thresholds and its input and output sizes.
 */
package com.mitenor.model

class ModelInfo(
    val name: String,
    val assetsFilename: String,
    val cosineThreshold: Float,
    val l2Threshold: Float,
    val outputDims: Int,
    val inputDims: Int
)
