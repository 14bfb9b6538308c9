/*
 * Converts a CachedPrediction to and from a JSON object with the keys clientId and prediction,
 * passing each value to an adapter obtained from Moshi. Reading accepts the keys in any order,
 * skips unknown keys, and fails if either key is absent or null. Writing always emits both keys in
 * a fixed order.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CachedPredictionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CachedPrediction>() {

    /**
     * The key order fixes the indices that selectName returns: 0 for clientId and 1 for
     * prediction.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("clientId", "prediction")

        private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "clientId")

        private val predictionAdapter: JsonAdapter<Prediction> =
            moshi.adapter(Prediction::class.java, emptySet(), "prediction")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("CachedPrediction").append(')')
    }

    override fun fromJson(reader: JsonReader): CachedPrediction {
        var clientId: String? = null
        var prediction: Prediction? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key is repeated, each read overwrites the earlier value, so the last occurrence
            // is kept.
            when (reader.selectName(options)) {
                0 -> clientId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "clientId",
                        "clientId",
                        reader
                    )

                1 -> prediction = predictionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "prediction",
                        "prediction",
                        reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        // A key that never appeared fails here, after the whole object has been consumed, while an
        // explicit JSON null fails earlier, inside the loop.
        return CachedPrediction(
            clientId = clientId ?: throw Util.missingProperty(
                "clientId",
                "clientId",
                reader
            ),

            prediction = prediction ?: throw Util.missingProperty(
                "prediction",
                "prediction",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: CachedPrediction?) {
        // A null value is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("clientId")
        stringAdapter.toJson(writer, value_.clientId)
        writer.name("prediction")
        predictionAdapter.toJson(writer, value_.prediction)
        writer.endObject()
    }
}
