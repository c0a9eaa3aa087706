package app.ui.common.ext

/** True when the text has something to show: not null, empty or blank. */
fun String?.isValid(): Boolean = !isNullOrBlank()
