// Stand-in for the app's backend: an okhttp MockWebServer on this machine that answers each request
// from a JSON data file handed to it, and keeps every request it received. It holds no answers of
// its own.
//
// The data file is a JSON array of answers:
//   {"method": "DELETE", "path": "/notifications/5", "status": 200, "body": {"message": "Deleted"}}
// "query" (an object) narrows an answer to requests with those query parameters, where one path
// serves several things. Several answers that match one request are given in turn, the last one
// again and again. A request that no answer matches gets 404.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class BackendStandIn(dataJson: String) : Closeable {

    /** A request as the stand-in received it. */
    class Received(val method: String, val path: String, val url: HttpUrl, val headers: Map<String, String>, val body: String) {
        fun query(name: String): String? = url.queryParameter(name)

        fun json(): JsonObject = JsonParser.parseString(body).asJsonObject
    }

    private val answers: List<JsonObject> = JsonParser.parseString(dataJson).asJsonArray.map { it.asJsonObject }
    private val timesGiven = HashMap<Int, Int>()
    private val server = MockWebServer()

    /** Every request received, in order. */
    val requests: MutableList<Received> = CopyOnWriteArrayList()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
    }

    /** The address the app is pointed at, on this machine. */
    val url: String
        get() = server.url("/").toString()

    fun requestsTo(method: String, path: String): List<Received> = requests.filter { it.method == method && it.path == path }

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val received = Received(request.method ?: "", url.encodedPath(), url,
            request.headers.names().associateWith { request.getHeader(it) ?: "" }, request.body.readUtf8())
        requests.add(received)
        val matching = answers.indices.filter { matches(answers[it], received) }
        if (matching.isEmpty()) {
            return MockResponse().setResponseCode(404).setBody("{\"message\":\"no answer for ${received.method} ${received.path}\"}")
        }
        val turn = timesGiven.merge(matching.first(), 1, Int::plus)!! - 1
        val chosen = answers[matching[minOf(turn, matching.size - 1)]]
        val body: JsonElement? = chosen.get("body")
        return MockResponse()
            .setResponseCode(chosen.get("status")?.asInt ?: 200)
            .setHeader("Content-Type", "application/json")
            .setBody(if (body == null || body.isJsonNull) "" else if (body.isJsonPrimitive) body.asString else body.toString())
    }

    private fun matches(answer: JsonObject, request: Received): Boolean {
        if (!answer.get("method").asString.equals(request.method, ignoreCase = true)) return false
        if (answer.get("path").asString != request.path) return false
        val query = answer.getAsJsonObject("query") ?: return true
        return query.entrySet().all { (name, value) -> request.query(name) == value.asString }
    }

    override fun close() {
        server.shutdown()
    }

    companion object {
        fun fromFile(file: File) = BackendStandIn(file.readText())

        /** Answers from a data file on the class path, such as one kept beside the tests. */
        fun fromResource(name: String) = BackendStandIn(
            (BackendStandIn::class.java.classLoader!!.getResourceAsStream(name) ?: error("no data file $name")).reader().readText())

        /** A data file built in code: each answer is method, path, status and body. */
        fun of(vararg answers: JsonObject) = BackendStandIn(JsonArray().apply { answers.forEach { add(it) } }.toString())
    }
}
