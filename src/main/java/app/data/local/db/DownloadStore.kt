package app.data.local.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson

/**
 * The app's local store of download records: one row per content, with its download status and
 * file path as columns and the whole record beside them.
 */
class DownloadStore(context: Context) : SQLiteOpenHelper(context, "downloads.db", null, 1) {

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        // contentId is the primary key, which is what lets save replace a record instead of adding
        // a second row.
        db.execSQL("CREATE TABLE downloads (contentId TEXT PRIMARY KEY, downloadStatus INTEGER, filePath TEXT, record TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** Keeps [content], replacing any record of the same content. */
    fun save(content: DownloadContent) {
        val values = ContentValues().apply {
            put("contentId", content.contentId)
            put("downloadStatus", content.downloadStatus)
            put("filePath", content.filePath)
            // The record also holds downloadStatus and filePath as they were at save time.
            put("record", gson.toJson(content))
        }
        writableDatabase.insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun get(contentId: String): DownloadContent? =
        readableDatabase.rawQuery("SELECT record, downloadStatus, filePath FROM downloads WHERE contentId = ?", arrayOf(contentId)).use {
            if (!it.moveToFirst()) null
            else gson.fromJson(it.getString(0), DownloadContent::class.java).apply {
                // The columns win over the record's copies, because setResult updates only the
                // columns.
                downloadStatus = it.getInt(1)
                filePath = it.getString(2)
            }
        }

    /** The content's download status, or [NONE] when it has no record. */
    fun status(contentId: String): Int = get(contentId)?.downloadStatus ?: NONE

    /** Records where the content's download ended: its status and the file it wrote. */
    fun setResult(contentId: String, status: Int, filePath: String?) {
        val values = ContentValues().apply {
            put("downloadStatus", status)
            put("filePath", filePath)
        }
        // This updates only an existing row. For a content that was never saved, it changes
        // nothing.
        writableDatabase.update("downloads", values, "contentId = ?", arrayOf(contentId))
    }

    fun remove(contentId: String) {
        writableDatabase.delete("downloads", "contentId = ?", arrayOf(contentId))
    }

    companion object {
        /**
         * These are the values of the downloadStatus column. NONE also equals the default of
         * DownloadContent.downloadStatus, so a record saved without a status reads as NONE.
         */
        const val NONE = 0
        const val QUEUED = 1
        const val DOWNLOADED = 2
        const val FAILED = 3
    }
}
