package app.common.extensions

import android.view.View

/** True when the number is there and equals [other]. */
fun Int?.isEqualTo(other: Int): Boolean = this != null && this == other

/** VISIBLE for true, GONE for false. */
fun Boolean.visibilityOf(): Int = if (this) View.VISIBLE else View.GONE
