package edu.school.app.ui.screens.dialogs.datepicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/** A date picker dialog with a title, a shown date, bounds, and a listener for the picked date. */
class DatePickerDialogFragment : DialogFragment() {
    private var title: String? = null
    /**
     * Defaults to now, so a picker opened without setDate shows today.
     */
    private val calendar = Calendar.getInstance()
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private var listener: ((Int, Int, Int) -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    /** The date shown first; [month] counts from 0, as Calendar's does. */
    fun setDate(year: Int, month: Int, day: Int) {
        // Call this before the dialog is shown; onCreateDialog reads the date only once.
        calendar.set(year, month, day)
    }

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setMaxDate(millis: Long) {
        maxDate = millis
    }

    /** Told the picked year, month (from 0) and day. */
    fun setOnDateSetListener(listener: (Int, Int, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, year, month, day -> listener?.invoke(year, month, day) },
            calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).apply {
            setTitle(title)
            // A bound is applied only when it was set; otherwise the picker keeps its own limits.
            minDate?.let { datePicker.minDate = it }
            maxDate?.let { datePicker.maxDate = it }
        }

    companion object {
        const val TAG = "DatePickerDialogFragment"
    }
}
