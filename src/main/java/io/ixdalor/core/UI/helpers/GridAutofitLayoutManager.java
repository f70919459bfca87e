package io.ixdalor.core.UI.helpers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid with as many columns of the given pixel width as the list's width holds, at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int mColumnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        mColumnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int totalSpace = getWidth() - getPaddingLeft() - getPaddingRight();
        setSpanCount(Math.max(1, totalSpace / mColumnWidth));
        super.onLayoutChildren(recycler, state);
    }
}
