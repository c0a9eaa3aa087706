package testutil

import android.os.Looper
import app.client.core.inject.module.AppModule
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds; backend calls answer on other threads. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Main-thread callbacks posted by backend answers run only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a condition met on the last pass still counts.
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in ${timeoutMs}ms")
        Thread.sleep(10)
    }
}

/** Starts the backend stand-in with [dataJson] and points the app at it. */
fun backend(dataJson: String): BackendStandIn =
    BackendStandIn(dataJson).also { System.setProperty(AppModule.BASE_URL, it.url) }

/** One answer of a data file. */
fun answer(method: String, path: String, status: Int = 200, body: String = "{}", query: Map<String, String> = emptyMap()): JsonObject =
    JsonObject().apply {
        addProperty("method", method)
        addProperty("path", path)
        addProperty("status", status)
        // body must be JSON text; a plain string body needs its own quotes.
        add("body", JsonParser.parseString(body))
        // Left out when empty, so the answer matches any query parameters.
        if (query.isNotEmpty()) add("query", JsonObject().apply { query.forEach { (k, v) -> addProperty(k, v) } })
    }

fun backend(vararg answers: JsonObject): BackendStandIn =
    BackendStandIn.of(*answers).also { System.setProperty(AppModule.BASE_URL, it.url) }
