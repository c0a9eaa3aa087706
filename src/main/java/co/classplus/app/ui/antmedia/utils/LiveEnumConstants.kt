package co.classplus.app.ui.antmedia.utils

/** The speed test's steps (fetch the config, fetch the servers) and the two directions it measures. */
enum class LiveEnumConstants {
    SPEED_TEST_CONFIG,
    SPEED_TEST_SERVERS,
    /**
     * DOWNLOAD and UPLOAD are directions, not steps like the two before.
     */
    DOWNLOAD,
    UPLOAD
}
