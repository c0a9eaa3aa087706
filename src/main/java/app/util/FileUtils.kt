package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import co.lynde.ukfcw.R
import java.io.File

/** Files the app keeps. */
object FileUtils {

    /** Opens a file from the app's storage in an app that can show its type. */
    fun openFile(context: Context, file: File) {
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in one of its paths, or this throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        // The read grant lets the receiving app open the content uri.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app can open this type, so the user is told instead of the screen crashing.
            Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show()
        }
    }
}
