/*
 * Finds the views of the item_batch layout once, when the layout is inflated, and keeps them in
 * final fields. Callers reach a batch row's texts, images and sub-layouts through these fields,
 * and reach the row itself through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.lynde.ukfcw.R;

/** The views of layout item_batch, bound by hand. */
public final class ItemBatchBinding {
    private final View root;
    public final TextView tvHeader;
    public final TextView tvBatchName;
    public final TextView tvLabelDesc;
    public final TextView tvStudentsCount;
    public final ImageView ivStudentFirst;
    public final ImageView ivStudentSecond;
    public final ImageView ivStudentThird;
    public final View layoutStatus;
    public final View layoutAdd;
    public final LayoutLastItemSpacerBinding lastItemSpacer;
    public final View layoutBatchItem;

    /**
     * Looks up each id under root with findViewById. An id that the layout lacks leaves its field
     * null, and nothing here checks for that.
     */
    private ItemBatchBinding(View root) {
        this.root = root;
        tvHeader = root.findViewById(R.id.tvHeader);
        tvBatchName = root.findViewById(R.id.tvBatchName);
        tvLabelDesc = root.findViewById(R.id.tvLabelDesc);
        tvStudentsCount = root.findViewById(R.id.tvStudentsCount);
        ivStudentFirst = root.findViewById(R.id.ivStudentFirst);
        ivStudentSecond = root.findViewById(R.id.ivStudentSecond);
        ivStudentThird = root.findViewById(R.id.ivStudentThird);
        layoutStatus = root.findViewById(R.id.layoutStatus);
        layoutAdd = root.findViewById(R.id.layoutAdd);
        // The spacer is included as its own layout, so the view found under that id is wrapped in
        // its own binding instead of being stored bare.
        lastItemSpacer = new LayoutLastItemSpacerBinding(root.findViewById(R.id.lastItemSpacer));
        layoutBatchItem = root.findViewById(R.id.layoutBatchItem);
    }

    public View getRoot() {
        return root;
    }

    /**
     * When attachToParent is true, LayoutInflater.inflate returns the parent rather than the new
     * layout's root. root is then the parent, and every lookup searches the whole parent.
     */
    public static ItemBatchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemBatchBinding(inflater.inflate(R.layout.item_batch, parent, attachToParent));
    }
}
