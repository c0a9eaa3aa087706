package f.n.d

import com.google.gson.JsonArray

/** Gson's JsonArray (final), under the name the code imports it by; r adds a number. */
class h_2 {
    val json = JsonArray()

    fun r(value: Int) = json.add(value)
}
