package app.databinding

import android.view.View

/** Binding of layout_loading.xml, the view shown while a list cannot be shown. */
class LayoutLoadingBinding(val root: View)
