package ai.fxn.fxn.gradle

/** Description of a predictor embedded in an app build. */
internal data class FunctionEmbed (
    var tag: String,
    var accessKey: String? = null,
    var apiUrl: String? = null
)
