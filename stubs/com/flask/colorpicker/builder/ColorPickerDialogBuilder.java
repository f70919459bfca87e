// Stand-in for the colour picker library (com.flask.colorpicker), not served here.
// The dialog lists `density` colours: the initial one first (checked), then hues spread around
// the colour wheel with the initial colour's alpha.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private int mDensity = 10;
    private int mInitialColor = Color.WHITE;
    private int mPositiveTextId;
    private ColorPickerClickListener mPositiveListener;

    private ColorPickerDialogBuilder(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        mInitialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener onClickListener) {
        mPositiveTextId = textId;
        mPositiveListener = onClickListener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setNegativeButton(textId, onClickListener);
        return this;
    }

    /**
     * Builds a plain single-choice list dialog, whereas the library's dialog holds a colour wheel
     * view and no list.
     */
    public AlertDialog build() {
        final Integer[] colors = new Integer[mDensity];
        String[] labels = new String[mDensity];
        colors[0] = mInitialColor;
        for (int i = 1; i < mDensity; i++) {
            float[] hsv = {360f * (i - 1) / (mDensity - 1), 1f, 1f};
            colors[i] = Color.HSVToColor(Color.alpha(mInitialColor), hsv);
        }
        for (int i = 0; i < mDensity; i++) {
            labels[i] = String.format("#%08X", colors[i]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.select_dialog_singlechoice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int size = (int) (view.getTextSize() * 1.5f);
                ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
                swatch.getPaint().setColor(colors[position]);
                swatch.setIntrinsicWidth(size);
                swatch.setIntrinsicHeight(size);
                view.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
                view.setCompoundDrawablePadding(size / 2);
                return view;
            }
        };

        // A tap only checks a colour; OK hands the checked one over.
        mBuilder.setSingleChoiceItems(adapter, 0, null);
        mBuilder.setPositiveButton(mPositiveTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                mPositiveListener.onClick(dialog, colors[checked], colors);
            }
        });
        return mBuilder.create();
    }
}
