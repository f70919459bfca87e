/*
 * Inflates a layout holding a RecyclerView and fills it with the same fallingObjects array that
 * FallingObjectsPreview animates, taken from the shared Data instance and laid out by a grid
 * manager sized from a dp value.
 */
package io.ixdalor.core.UI.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.R;
import io.ixdalor.core.Utils;

public class PreviewObjectsFragment extends Fragment {
    public PreviewObjectsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_preview_objects, container, false);
        RecyclerView imagesList = mainView.findViewById(R.id.imageList);

        ItemsAdapter adapter = new ItemsAdapter(true);
        adapter.setData(Data.getInstance(getActivity()).fallingObjects);

        // The 200 dp figure is converted to pixels for the current screen before the layout
        // manager gets it, so the grid scales with screen density.
        imagesList.setLayoutManager(new GridAutofitLayoutManager(getContext(),
                Utils.convertDipToPix(getContext(), 200.0F)));
        imagesList.setItemAnimator(new DefaultItemAnimator());
        imagesList.setAdapter(adapter);
        return mainView;
    }
}
