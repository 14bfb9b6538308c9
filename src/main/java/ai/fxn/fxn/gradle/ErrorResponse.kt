package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonClass

/** What the API answers when it refuses a request. */
@JsonClass(generateAdapter = true)
internal data class ErrorResponse (
    val errors: Array<ErrorResponseItem>
)
