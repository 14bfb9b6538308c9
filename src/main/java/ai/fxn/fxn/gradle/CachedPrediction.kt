/*
 * Pairs a client identifier with a prediction, serialized through Moshi.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CachedPrediction (
    val clientId: String,
    val prediction: Prediction
)
