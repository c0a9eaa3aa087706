package app.common.download

/** Hears how a file download ended: the path of the finished file, or why it failed. */
interface DownloadListener {
    /**
     * onError and onDownloadFailed both carry a message; only completion carries a file path.
     */
    fun onError(errorMessage: String)
    fun onDownloadFailed(errorMessage: String)
    fun onDownloadComplete(downloadFilePath: String)
}
