/*
 * One entry of an API error reply, holding its message text.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ErrorResponseItem (
    val message: String
)
