// Stand-in for the GridDividerItemDecoration of the simple-item-decoration library, which no
// registry here serves: draws the two divider drawables between the cells of a grid.
package com.dgreenhalgh.android.simpleitemdecoration.grid;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mHorizontalDivider;
    private final Drawable mVerticalDivider;
    private final int mNumColumns;

    public GridDividerItemDecoration(Drawable horizontalDivider, Drawable verticalDivider, int numColumns) {
        mHorizontalDivider = horizontalDivider;
        mVerticalDivider = verticalDivider;
        mNumColumns = numColumns;
    }

    private boolean isLastColumn(int position) {
        return position % mNumColumns == mNumColumns - 1;
    }

    private boolean isLastRow(int position, int itemCount) {
        return position / mNumColumns == (itemCount - 1) / mNumColumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.set(0, 0, isLastColumn(position) ? 0 : mVerticalDivider.getIntrinsicWidth(),
                isLastRow(position, state.getItemCount()) ? 0 : mHorizontalDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (!isLastColumn(position)) {
                mVerticalDivider.setBounds(child.getRight(), child.getTop(),
                        child.getRight() + mVerticalDivider.getIntrinsicWidth(), child.getBottom());
                mVerticalDivider.draw(c);
            }
            if (!isLastRow(position, state.getItemCount())) {
                mHorizontalDivider.setBounds(child.getLeft(), child.getBottom(),
                        child.getRight() + (isLastColumn(position) ? 0 : mVerticalDivider.getIntrinsicWidth()),
                        child.getBottom() + mHorizontalDivider.getIntrinsicHeight());
                mHorizontalDivider.draw(c);
            }
        }
    }
}
