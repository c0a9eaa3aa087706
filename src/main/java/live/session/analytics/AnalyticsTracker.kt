package live.session.analytics

/** The app's live-session tracking. */
class AnalyticsTracker private constructor() {
    /** Holds the one session logger of the app. */
    object SessionRepository {
        /**
         * One logger for the process: every caller of logger() shares its state and its event bus.
         */
        private val logger = SessionLogger()

        fun logger(): SessionLogger = logger
    }
}
