/*
 * Tests the plug-in end to end against a local HTTP prediction server on a free port, checking the
 * downloaded libraries, the cached predictions asset, API error reporting, the Android-plugin
 * requirement and the Prediction JSON adapters.
 */
package ai.fxn.fxn.gradle

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.io.File
import java.util.Date

import org.gradle.api.GradleException
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FunctionGradlePluginTest {

    companion object {
        @TempDir @JvmStatic lateinit var predictors: File
        /**
         * Lazy so the predictors folder is injected before first use: it lays out fxn/a and fxn/b
         * for two ABIs, e.g. `fxn/a/arm64-v8a/liba.so` holding `fxn/a arm64-v8a`, then starts the
         * server on port 0, which binds any free port.
         */
        private val api by lazy {
            for (tag in listOf("fxn/a", "fxn/b"))
                for (abi in listOf("arm64-v8a", "x86_64"))
                    predictors.resolve("$tag/$abi/lib${tag.last()}.so").apply { parentFile.mkdirs() }.writeText("$tag $abi")
            stubs.startPredictionApi(0, predictors)
        }
        private val url get() = "http://localhost:${api.address.port}"
        @AfterAll @JvmStatic fun stop () = api.stop(0)
    }

    @Test
    fun embedsEachPredictorForEachAbi (@TempDir dir: File) {
        // @fxn/b carries its own key `own` while @fxn/a falls back to the project key; both are
        // non-blank, so the server accepts them.
        val task = embedPredictors(dir, url, "key", listOf(FunctionEmbed("@fxn/a"), FunctionEmbed("@fxn/b", accessKey = "own")))
        for (tag in listOf("fxn/a", "fxn/b"))
            for (abi in listOf("arm64-v8a", "x86_64"))
                assertEquals("$tag $abi", task.libDir.get().file("$abi/lib${tag.last()}.so").asFile.readText())
        val type = Types.newParameterizedType(List::class.java, CachedPrediction::class.java)
        val cache = task.moshi.get().adapter<List<CachedPrediction>>(type)
            .fromJson(task.assetDir.get().file("predictions.json").asFile.readText())!!
        // Records come embed by embed, each with its ABIs in turn, matching the task's loop order.
        assertEquals(
            listOf("android-arm64-v8a @fxn/a", "android-x86_64 @fxn/a", "android-arm64-v8a @fxn/b", "android-x86_64 @fxn/b"),
            cache.map { "${it.clientId} ${it.prediction.tag}" }
        )
    }

    @Test
    fun unknownTagFailsWithTheApiMessage (@TempDir dir: File) {
        val error = assertThrows(GradleException::class.java) { embedPredictors(dir, url, "key", listOf(FunctionEmbed("@fxn/missing"))) }
        assertTrue(error.message!!.contains("Predictor @fxn/missing was not found"), error.message)
    }

    @Test
    fun applyFailsWithoutAndroidAppPlugin () {
        val project = ProjectBuilder.builder().build()
        val error = assertThrows(Exception::class.java) { project.pluginManager.apply("ai.fxn.fxn") }
        // Plug-in application wraps the failure, so the message is read from its cause.
        assertEquals("Android plugin is not applied to the project '${project.name}'.", error.cause?.message)
    }

    @Test
    fun adaptersReadWriteAndRejectMissingOrNullRequiredFields () {
        val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build()
        val adapter = moshi.adapter(Prediction::class.java)
        val json = """{"id":"p","tag":"@fxn/a","configuration":null,"resources":[{"type":"dso","url":"u","name":"n"}],"created":"2026-12-17T10:00:00.000Z"}"""
        // An unknown `extra` key is inserted ahead of id to show that it is skipped.
        val prediction = adapter.fromJson(json.replace("{\"id\"", "{\"extra\":[1],\"id\""))!!
        assertArrayEquals(arrayOf(PredictionResource("dso", "u", "n")), prediction.resources)
        // The exact round trip needs serializeNulls() to keep `configuration:null` and the RFC
        // 3339 adapter to write the date with milliseconds as given.
        assertEquals(json, adapter.serializeNulls().toJson(prediction))
        assertThrows(JsonDataException::class.java) { adapter.fromJson(json.replace("\"id\":\"p\",", "")) }
        assertThrows(JsonDataException::class.java) { adapter.fromJson(json.replace("\"p\"", "null")) }
    }
}
