package app.util

import android.widget.ImageView
import co.lynde.ukfcw.R
import com.bumptech.glide.Glide

/** Shows people's pictures. */
object DisplayUtils {

    /** Loads a user's picture into [view], with a plain placeholder while it loads or when there is none. */
    fun loadAvatar(view: ImageView, imageUrl: String?, name: String?) {
        // The name serves as the accessibility description, so the view is described even before
        // the picture loads.
        view.contentDescription = name
        Glide.with(view).load(imageUrl).placeholder(R.drawable.shape_avatar_placeholder).into(view)
    }
}
