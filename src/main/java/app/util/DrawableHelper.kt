package app.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.ContextCompat
import timber.log.Timber

/** Helpers for what screens show: toasts, progress and logged failures. */
object DrawableHelper {

    /**
     * A short toast. Nothing is logged.
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** A shown, non-cancelable progress dialog, or null when there is no live activity. */
    fun showProgressDialog(activity: Activity?): ProgressDialog? {
        // A finishing activity can no longer show a window. Callers must handle the null.
        if (activity == null || activity.isFinishing) return null
        return ProgressDialog(activity).apply {
            // The user cannot dismiss it, so the caller must dismiss it when the work ends.
            setCancelable(false)
            show()
        }
    }

    /**
     * The error goes only to Timber's log; the user sees nothing.
     */
    fun logException(e: Exception) {
        Timber.e(e)
    }

    /** A duration written as "h:mm:ss" or "mm:ss" in milliseconds; throws when it is not one. */
    fun durationToMillis(duration: String?): Long =
        duration!!.split(":").map { it.trim().toLong() }.fold(0L) { total, part -> total * 60 + part } * 1000
    /**
     * Null when there is no context to resolve the resource against.
     */
    fun getDrawable(resId: Int, context: Context?): Drawable? = context?.let { ContextCompat.getDrawable(it, resId) }
}
