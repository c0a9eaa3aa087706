package f.n.d

import com.google.gson.JsonObject

/** Gson's JsonObject (final), under the name the code imports it by: t/s add properties, q an array. */
class m_2 {
    val json = JsonObject()

    fun t(key: String, value: String?) = json.addProperty(key, value)

    fun s(key: String, value: Int) = json.addProperty(key, value)

    fun q(key: String, value: h_2) = json.add(key, value.json)
}
