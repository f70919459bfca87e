/*
 * Shows the whole FontManager font list in a vertical list, each row drawn in its own typeface,
 * through FontsAdapter and a plain LinearLayoutManager.
 */
package io.ixdalor.core.UI.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixdalor.core.R;

public class PreviewFontsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_preview_fonts, container, false);

        RecyclerView list = mainView.findViewById(R.id.fonts);
        // The adapter reads the FontManager singleton, so the font list is built here on first use
        // if no other code has built it yet.
        FontsAdapter adapter = new FontsAdapter(getActivity());

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);

        return mainView;
    }
}
