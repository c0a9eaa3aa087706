package app.databinding;

import android.view.View;

/** The views of layout layout_last_item_spacer (the space under a list's last row), bound by hand. */
public final class LayoutLastItemSpacerBinding {
    private final View root;

    /**
     * Public because ItemBatchBinding builds it around a view it has already found.
     */
    public LayoutLastItemSpacerBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
