/*
 * A prediction as the API returns it; configuration and resources may be null.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
data class Prediction (
    val id: String,
    val tag: String,
    val configuration: String?,
    val resources: Array<PredictionResource>?,
    val created: Date
)
