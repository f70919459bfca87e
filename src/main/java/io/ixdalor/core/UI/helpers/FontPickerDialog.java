package io.ixdalor.core.UI.helpers;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lists FontManager's fonts. A tap makes that font the selected one and hands this dialog to the
 * hosting activity's FontPickerDialogListener, which decides whether to take it and dismiss.
 */
public class FontPickerDialog extends DialogFragment {

    public interface FontPickerDialogListener {
        void onFontSelected(FontPickerDialog dialog, String requestCode);
    }

    private FontManager.Font mSelectedFont;

    /** Kept in the arguments, so that a dialog the system rebuilds still has it. */
    public void setRequestCode(String requestCode) {
        Bundle arguments = new Bundle();
        arguments.putString("requestCode", requestCode);
        setArguments(arguments);
    }

    public FontManager.Font getSelectedFont() {
        return mSelectedFont;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new FontsAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(final FontViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectedFont = FontManager.getInstance(getActivity()).fonts[holder.getAdapterPosition()];
                        ((FontPickerDialogListener) getActivity()).onFontSelected(FontPickerDialog.this, getArguments().getString("requestCode"));
                    }
                });
            }
        });
        return list;
    }
}
