/*
 * Converts an ErrorResponseItem to and from a JSON object whose only known key is a required
 * "message" string. Reading skips unknown keys, and fails when "message" is JSON null or absent.
 * Writing rejects a null item and otherwise emits exactly that one field.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ErrorResponseItemJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponseItem>() {
    /**
     * selectName returns 0 for "message" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")
    override fun toString(): String = "GeneratedJsonAdapter(ErrorResponseItem)"
    override fun fromJson(reader: JsonReader): ErrorResponseItem {
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = stringAdapter.fromJson(reader)
                    // A JSON null here is rejected at once, apart from the missing-key check
                    // below.
                    if (message == null) throw Util.unexpectedNull("message", "message", reader)
                }
                -1 -> {
                    // Both the unknown name and its whole value are consumed, so nested objects
                    // under other keys are skipped too.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ErrorResponseItem(
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }
    override fun toJson(writer: JsonWriter, value_: ErrorResponseItem?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
