// Stand-in for the prediction API, which can't be had here: not the real service. It serves the
// predictors laid out as <folder>/<owner>/<name>/<abi>/<files>, on loopback only.
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID

private val json = Moshi.Builder().build().adapter(Any::class.java)

fun startPredictionApi (port: Int, predictors: File): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { exchange ->
        val (status, body) = answer(exchange, predictors)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

private fun error (status: Int, message: String) =
    status to json.toJson(mapOf("errors" to listOf(mapOf("message" to message)))).toByteArray()

private fun answer (exchange: HttpExchange, predictors: File): Pair<Int, ByteArray> {
    val path = exchange.requestURI.path
    if (exchange.requestMethod == "GET" && path.startsWith("/resources/")) {
        val file = predictors.resolve(path.removePrefix("/resources/"))
        return if (file.isFile) 200 to file.readBytes() else error(404, "No resource at $path.")
    }
    if (exchange.requestMethod != "POST" || path != "/predictions")
        return error(404, "No route for ${exchange.requestMethod} $path.")
    val authorization = exchange.requestHeaders.getFirst("Authorization").orEmpty()
    // Any non-blank bearer token passes here because the key is never checked against an account,
    // unlike the real prediction API, which refuses access keys it does not recognize.
    if (!authorization.startsWith("Bearer ") || authorization.removePrefix("Bearer ").isBlank())
        return error(401, "An access key is required.")
    val request = json.fromJson(exchange.requestBody.readBytes().decodeToString()) as Map<*, *>
    val tag = request["tag"] as? String ?: ""
    val clientId = request["clientId"] as? String ?: ""
    val folder = "${tag.removePrefix("@")}/${clientId.removePrefix("android-")}"
    val files = predictors.resolve(folder).listFiles()
    if (!tag.startsWith("@") || !clientId.startsWith("android-") || files == null)
        return error(404, "Predictor $tag was not found for client $clientId.")
    val base = "http://${exchange.localAddress.hostString}:${exchange.localAddress.port}/resources/$folder"
    val resources = files.sorted().map { mapOf("type" to "dso", "url" to "$base/${it.name}", "name" to it.name) }
    val prediction = mapOf(
        "id" to UUID.randomUUID().toString(),
        "tag" to tag,
        "configuration" to UUID.randomUUID().toString(),
        "resources" to resources,
        "created" to Instant.now().toString()
    )
    return 200 to json.toJson(prediction).toByteArray()
}

/** Arguments: port, predictors folder. */
fun main (args: Array<String>) {
    val server = startPredictionApi(args[0].toInt(), File(args[1]))
    println("Prediction API stand-in at http://localhost:${server.address.port}")
}
