/*
 * LinearLayoutManager whose smoothScrollToPosition does nothing, so the list moves only by pixel
 * scrolls such as smoothScrollBy or by direct jumps such as scrollToPosition.
 */
package io.ixdalor.core.UI.helpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class NoFastScrollLinearLayoutManager extends LinearLayoutManager {

    public NoFastScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout, float speedFactor) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Smooth scrolling to a position is disabled.
    }
}
