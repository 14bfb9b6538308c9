/*
 * Reads and writes Prediction JSON by hand: reading matches each key against a fixed name list,
 * keeps the last value seen for a field, skips unknown keys and builds the Prediction only once
 * the whole object is read. id, tag and created are required; configuration and resources may be
 * null or absent.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.util.Date

class PredictionJsonAdapter(moshi: Moshi) : JsonAdapter<Prediction>() {
    /**
     * selectName returns an index into this list, so its order must match the 0–4 branches in
     * fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "tag", "configuration", "resources", "created")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val arrayOfPredictionResourceAdapter: JsonAdapter<Array<PredictionResource>> =
        moshi.adapter(Types.arrayOf(PredictionResource::class.java), emptySet(), "resources")
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "created")
    override fun toString(): String = "GeneratedJsonAdapter(Prediction)"
    override fun fromJson(reader: JsonReader): Prediction {
        var id: String? = null
        var tag: String? = null
        var configuration: String? = null
        var resources: Array<PredictionResource>? = null
        var created: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails here at once with a JsonDataException,
                // while an absent field fails only after endObject.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
                2 -> configuration = stringAdapter.fromJson(reader)
                3 -> resources = arrayOfPredictionResourceAdapter.fromJson(reader)
                4 -> created = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Prediction(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
            configuration = configuration,
            resources = resources,
            created = created ?: throw Util.missingProperty("created", "created", reader)
        )
    }
    override fun toJson(writer: JsonWriter, value_: Prediction?) {
        // A null Prediction is refused; wrapping the adapter with nullSafe() writes it as JSON
        // null instead.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("tag")
        stringAdapter.toJson(writer, value_.tag)
        writer.name("configuration")
        // A null configuration or resources is dropped with its name unless the writer serializes
        // nulls, which the test's serializeNulls() round trip depends on.
        stringAdapter.toJson(writer, value_.configuration)
        writer.name("resources")
        arrayOfPredictionResourceAdapter.toJson(writer, value_.resources)
        writer.name("created")
        dateAdapter.toJson(writer, value_.created)
        writer.endObject()
    }
}
