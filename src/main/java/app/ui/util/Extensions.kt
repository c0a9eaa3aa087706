package app.ui.util

import android.view.View

/** True when the number is there and greater than [other]. */
fun Int?.isGreaterThan(other: Int): Boolean = this != null && this > other

/** VISIBLE for true, GONE for false. */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE
