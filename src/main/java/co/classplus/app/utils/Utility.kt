package co.classplus.app.utils

/** Kinds of values the backend names with strings. */
object Utility {
    /** The kinds of a video; a video-site video has one of the youtube types. */
    enum class VIDEO_TYPE(val type: String) {
        /**
         * type is the backend's string; all three count as video-site videos.
         */
        YOUTUBE("youtube"),
        YOUTUBE_HTML("youtube_html"),
        YOUTUBE_LIVE("youtube_live")
    }
}
