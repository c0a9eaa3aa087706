/*
 * Builds the count texts for selected courses and batches from string resources, with the count as
 * the format argument.
 */
package edu.school.app.utils

import android.content.Context
import co.lynde.ukfcw.R

/** Texts that count things for the screens. */
object FormatUtils {
    fun selectedCoursesText(context: Context, count: Int): String = context.getString(R.string.selected_courses_count, count)

    fun selectedBatchesText(context: Context, count: Int): String = context.getString(R.string.selected_batches_count, count)
}
