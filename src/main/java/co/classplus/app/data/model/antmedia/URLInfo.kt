package co.classplus.app.data.model.antmedia

/** A speed-test server: the address of its test file and its name. */
class URLInfo(val url: String = "", val name: String? = null)
