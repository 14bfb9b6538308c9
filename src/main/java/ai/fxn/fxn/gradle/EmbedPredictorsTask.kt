/*
 * Bundles remote predictors into an Android build: for each embed and each target ABI it asks
 * `<apiUrl>/predictions` to create a prediction, downloads that prediction's `dso` resources into
 * `libDir/<abi>/`, and records the prediction with its client id. The records collect in one list
 * that is written to `assetDir/predictions.json` only after every request and download has
 * succeeded, so any exception stops the task before the asset is written.
 */
package ai.fxn.fxn.gradle

import com.android.build.gradle.AppExtension
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

/** Fetches each embedded predictor for each app ABI into the variant's jniLibs and assets. */
internal abstract class EmbedPredictorsTask : DefaultTask() {

    /**
     * Internal means these are not declared as task inputs, so Gradle's up-to-date check ignores
     * them; only the two output folders are tracked.
     */
    @get:Internal abstract val extension: Property<FunctionExtension>
    @get:Internal abstract val androidExtension: Property<AppExtension>
    @get:Internal abstract val moshi: Property<Moshi>
    @get:OutputDirectory abstract val assetDir: DirectoryProperty
    @get:OutputDirectory abstract val libDir: DirectoryProperty

    @TaskAction
    fun embedPredictors () {
        val extension = extension.get()
        val moshi = moshi.get()
        // An empty abiFilters set means all four ABIs below; with arm64-v8a and x86_64 set, each
        // embed makes two requests.
        val abis = androidExtension.get().defaultConfig.ndk.abiFilters
            .ifEmpty { setOf("arm64-v8a", "armeabi-v7a", "x86", "x86_64") }
        val client = HttpClient.newHttpClient()
        val cache = mutableListOf<CachedPrediction>()
        for (embed in extension.embeds.get()) {
            // Per-embed settings win over the extension's; a null access key just omits the
            // Authorization header, but a missing API URL fails the build.
            val accessKey = embed.accessKey ?: extension.accessKey.orNull
            val apiUrl = embed.apiUrl ?: extension.apiUrl.orNull
                ?: throw GradleException("No API URL is set for predictor ${embed.tag}.")
            for (abi in abis) {
                val clientId = "android-$abi"
                val body = moshi.adapter(Any::class.java).toJson(mapOf("tag" to embed.tag, "clientId" to clientId))
                val request = HttpRequest.newBuilder(URI.create("$apiUrl/predictions"))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                if (accessKey != null)
                    request.header("Authorization", "Bearer $accessKey")
                val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
                if (response.statusCode() !in 200..299) {
                    val error = moshi.adapter(ErrorResponse::class.java).fromJson(response.body())
                    throw GradleException("Failed to create prediction for ${embed.tag}: ${error?.errors?.joinToString { it.message }}")
                }
                val prediction = moshi.adapter(Prediction::class.java).fromJson(response.body())!!
                // Created before the downloads, since writing a response into a file needs its
                // folder to exist.
                val abiDir = libDir.get().dir(abi).asFile.apply { mkdirs() }
                // Only `dso` resources are downloaded, and null resources download nothing though
                // the prediction is still recorded; a same-named file from a later embed goes to
                // the same path.
                for (resource in prediction.resources.orEmpty().filter { it.type == "dso" }) {
                    val file = abiDir.resolve(resource.name).toPath()
                    // The body is written to the file before the status is checked, so a failed
                    // download can leave the error body there as the build stops.
                    val download = client.send(HttpRequest.newBuilder(URI.create(resource.url)).build(), HttpResponse.BodyHandlers.ofFile(file))
                    if (download.statusCode() !in 200..299)
                        throw GradleException("Failed to download ${resource.url}: status ${download.statusCode()}")
                }
                cache.add(CachedPrediction(clientId, prediction))
            }
        }
        val cacheType = Types.newParameterizedType(List::class.java, CachedPrediction::class.java)
        val assets = assetDir.get().asFile.apply { mkdirs() }
        assets.resolve("predictions.json").writeText(moshi.adapter<List<CachedPrediction>>(cacheType).toJson(cache))
    }
}
