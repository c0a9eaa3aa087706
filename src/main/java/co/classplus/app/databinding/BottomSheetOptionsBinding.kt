/*
 * Finds the four views of the options bottom sheet by id once, when the binding is built, so
 * callers use typed fields instead of lookups.
 */
package co.classplus.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.lynde.ukfcw.R

/** The views of bottom_sheet_options.xml (written by hand; aapt makes no bindings). */
class BottomSheetOptionsBinding private constructor(val root: View) {
    val llHeader: LinearLayout = root.findViewById(R.id.llHeader)
    val tvOption1: TextView = root.findViewById(R.id.tvOption1)
    val tvOption2: TextView = root.findViewById(R.id.tvOption2)
    val tvCancel: TextView = root.findViewById(R.id.tvCancel)

    companion object {
        // Inflates with no parent, so no parent supplies layout params for the root here; the
        // private constructor leaves this method as the only way to build the binding.
        fun inflate(inflater: LayoutInflater) = BottomSheetOptionsBinding(inflater.inflate(R.layout.bottom_sheet_options, null, false))
    }
}
