package app.util

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/** Loads the image at [url] into this view, showing [placeholder] until it comes or when it fails. */
fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int) {
    // The same drawable covers loading and failure, so the view is never left blank.
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

/** Logs a failure that the screen goes on without. */
fun Exception.logException() = DrawableHelper.logException(this)

/** Paints the background in the colour [color] names, else in [fallback]; a bad name throws. */
fun View.setBackgroundColor(color: String?, fallback: String) {
    // Null, "" or spaces fall back. The chosen string must parse as a colour, or parseColor
    // throws.
    setBackgroundColor(Color.parseColor(if (color.isNullOrBlank()) fallback else color))
}

/** Sets the text colour that [color] names, else [fallback]; a bad name throws. */
fun TextView.setTextColor(color: String?, fallback: String) {
    // The same fallback rule as the background colour applies.
    setTextColor(Color.parseColor(if (color.isNullOrBlank()) fallback else color))
}
