package co.classplus.app.data.model.antmedia

/** Where the backend places the device for the speed test: latitude and longitude. */
class SpeedTestConfig(val lat: String = "", val lon: String = "")

/** The speed-test servers the backend offers for a locality, nearest first. */
class SpeedTestServers(val servers: List<URLInfo> = emptyList())
