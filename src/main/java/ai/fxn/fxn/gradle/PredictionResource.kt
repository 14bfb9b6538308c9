package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonClass

/** A file a prediction needs; a native library has type `dso`. */
@JsonClass(generateAdapter = true)
data class PredictionResource (
    val type: String,
    val url: String,
    val name: String
)
