/*
 * Contract for deriving a file name, extension and optional title from attachment strings.
 */
package app.base

interface AttachmentInfo {
    fun getFileName(attachment: String): String
    fun getTitle(): String?
    fun getFileExtension(attachment: String): String
}
