/*
 * Converts an ErrorResponse to and from a JSON object holding a required "errors" array of
 * ErrorResponseItem. The array adapter comes from the Moshi instance, so each element goes through
 * whatever ErrorResponseItem adapter that instance resolves. Parsing ignores other keys and fails
 * on a null or absent array. Writing rejects a null response.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("errors")
    /**
     * The array type is built with Types.arrayOf so Moshi resolves an adapter for
     * Array<ErrorResponseItem> rather than a raw list.
     */
    private val arrayOfErrorResponseItemAdapter: JsonAdapter<Array<ErrorResponseItem>> =
        moshi.adapter(Types.arrayOf(ErrorResponseItem::class.java), emptySet(), "errors")
    override fun toString(): String = "GeneratedJsonAdapter(ErrorResponse)"
    override fun fromJson(reader: JsonReader): ErrorResponse {
        var errors: Array<ErrorResponseItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    errors = arrayOfErrorResponseItemAdapter.fromJson(reader)
                    // An empty array passes this check; only JSON null fails.
                    if (errors == null) throw Util.unexpectedNull("errors", "errors", reader)
                }
                -1 -> {
                    // For example, in {"errors":[],"code":5} the "code" pair is skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "errors" appeared several times, the last value read is kept.
        return ErrorResponse(
            errors = errors ?: throw Util.missingProperty("errors", "errors", reader)
        )
    }
    override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
        // Callers that may hold null must use nullSafe() on this adapter.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("errors")
        arrayOfErrorResponseItemAdapter.toJson(writer, value_.errors)
        writer.endObject()
    }
}
