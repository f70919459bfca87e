/*
 * Shows the endless photo strip and keeps it drifting sideways: a timer started in onResume and
 * stopped in onPause calls smoothScrollBy on each tick. The list starts near the middle of the
 * adapter's Integer.MAX_VALUE range, so there is room to scroll both ways, and any touch hides the
 * scroll indicator.
 */
package io.ixdalor.core.UI.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.ixdalor.core.R;

public class PreviewBackgroundFragment extends Fragment {

    private RecyclerView mList;
    private PreviewAdapter mAdapter;
    private View mScrollIndicator;

    private Timer mUpdateTimer = new Timer(100) {
        @Override
        public void onTick(Timer timer) {
            // mList stays null until onCreateView has run.
            if (mList != null){
                mList.smoothScrollBy(1, 0);
                mList.smoothScrollBy(1, 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_preview_background, container, false);

        mList = mainView.findViewById(R.id.preview);
        mScrollIndicator = mainView.findViewById(R.id.scroll_indicator);

        mAdapter = new PreviewAdapter(getActivity());

        NoFastScrollLinearLayoutManager layoutManager = new NoFastScrollLinearLayoutManager(getActivity(), NoFastScrollLinearLayoutManager.HORIZONTAL, false, 100.0f);

        mList.setLayoutManager(layoutManager);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.setAdapter(mAdapter);

        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScrollIndicator.setVisibility(View.GONE);
                // Returns false so the list still handles the touch itself.
                return false;
            }
        });

        // Rounds the midpoint down to a multiple of the photo count, so the first position shown
        // maps to photo 0; e.g. with 10 photos, 1073741823 becomes 1073741820.
        mList.getLayoutManager().scrollToPosition(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % mAdapter.getRealItemCount());

        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        mUpdateTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUpdateTimer.stop();
    }
}
