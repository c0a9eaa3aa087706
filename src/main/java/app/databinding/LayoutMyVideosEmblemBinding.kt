package app.databinding

import android.view.View

/** Binding of layout_my_videos_emblem.xml, the "My videos" emblem. */
class LayoutMyVideosEmblemBinding(val root: View)
