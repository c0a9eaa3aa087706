package app.config

import co.classplus.app.ClassplusApplication

/** The app's own settings. */
object AppConfigHelper {
    /** The id the app is installed under. */
    fun appId(): String = ClassplusApplication.context.packageName
}
