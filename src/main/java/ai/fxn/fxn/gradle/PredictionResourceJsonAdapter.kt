/*
 * Reads and writes PredictionResource JSON; all three string fields are required, and unknown keys
 * are skipped.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PredictionResourceJsonAdapter(moshi: Moshi) : JsonAdapter<PredictionResource>() {
    /**
     * Index order here is the order of the 0–2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "url", "name")
    /**
     * One String adapter serves all three fields; it gives null for a JSON null, which the
     * branches below turn into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    override fun toString(): String = "GeneratedJsonAdapter(PredictionResource)"
    override fun fromJson(reader: JsonReader): PredictionResource {
        var type: String? = null
        var url: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here right away, while a key that never appears fails below
                // after the object is read, e.g. `{"type":"dso","url":"u"}` fails on name.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PredictionResource(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }
    /**
     * A null resource is refused; since the three fields are non-null, every written object has
     * all three keys.
     */
    override fun toJson(writer: JsonWriter, value_: PredictionResource?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
