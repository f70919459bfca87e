/*
 * Preference that lets the user pick several items in a dialog grid and stores the chosen
 * positions as one comma-separated string such as "0,2,5". setData gives the adapter its items and
 * makes every non-pro position the default selection. Building the dialog parses the stored
 * string, or that default, into the adapter; each checkbox change returns through
 * onItemSelectionChanged, which offers the new string to the change listener and persists it.
 * Locked item taps go on to the OnLockedItemClickListener.
 */
package io.ixdalor.core.UI.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dgreenhalgh.android.simpleitemdecoration.grid.GridDividerItemDecoration;

import io.ixdalor.core.Data.Item;
import io.ixdalor.core.R;

import java.util.ArrayList;

public class MultiPhotoPreference extends DialogPreference implements ItemsAdapter.OnItemSelectionChangeListener {

    /**
     * Namespace used to read the standard dialogMessage attribute from the XML attributes.
     */
    private static final String androidns = "http://schemas.android.com/apk/res/android";
    private final String mDialogMessage;
    private RecyclerView mImagesList;
    private ItemsAdapter mAdapter;
    private String mSelectedValuesString;
    private String mDefaultSelection;
    private MultiPhotoPreference.OnLockedItemClickListener mOnLockedItemClickListener;

    /**
     * Rereads the stored string for this key, keeping the current one when nothing is stored, and
     * pushes it into the adapter.
     */
    public void refresh() {
        if (mAdapter != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            mSelectedValuesString = prefs.getString(getKey(), mSelectedValuesString);
            mAdapter.setSelectedItems(parseSelectionString(mSelectedValuesString));
            mAdapter.notifyDataSetChanged();
        }
    }

    public MultiPhotoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
        mAdapter = new ItemsAdapter();
    }

    public void setOnLockedItemClickListener(OnLockedItemClickListener listener) {
        mOnLockedItemClickListener = listener;
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_multi_photo, null);

        // Reloads from storage each time the dialog is built, falling back to the free-items
        // default from setData.
        if (shouldPersist())
            mSelectedValuesString = getPersistedString(mDefaultSelection);
        mAdapter.setSelectedItems(parseSelectionString(mSelectedValuesString));
        mAdapter.setOnItemSelectionChangeListener(this);

        mImagesList = view.findViewById(R.id.imageList);
        // Columns are sized for 80dp cells, converted to pixels for the current screen density.
        mImagesList.setLayoutManager(new GridAutofitLayoutManager(getContext(), (int) convertDpToPixel(80.0f, getContext())));
        mImagesList.setItemAnimator(new DefaultItemAnimator());
        mImagesList.setAdapter(mAdapter);

        Drawable horizontalDivider = ContextCompat.getDrawable(getContext(), R.drawable.line_divider);
        Drawable verticalDivider = ContextCompat.getDrawable(getContext(), R.drawable.line_divider);
        mImagesList.addItemDecoration(new GridDividerItemDecoration(horizontalDivider, verticalDivider, 3));

        return view;
    }

    /**
     * Both onSetInitialValue and onCreateDialogView fall back to mDefaultSelection, so this needs
     * to run first; e.g. pro flags [false, true, false] give "0,2".
     */
    public void setData(Item[] items) {
        mAdapter.setData(items);

        ArrayList<Integer> freeItems = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {
            if (!items[i].isPro)
                freeItems.add(i);
        }

        mDefaultSelection = TextUtils.join(",", freeItems);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // onItemSelectionChanged does not update mSelectedValuesString, so this shows the value
        // read when the dialog was built or last refreshed.
        mAdapter.setSelectedItems(parseSelectionString(mSelectedValuesString));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {

        super.onSetInitialValue(restore, defaultValue);

        // When restoring, the stored string is used, or the free-items default when nothing is
        // stored, and a non-persisting preference starts empty; otherwise the free-items default
        // is used and defaultValue is ignored.
        if (restore) {
            mSelectedValuesString = shouldPersist() ?
                    this.getPersistedString(mDefaultSelection) : "";
        } else {
            mSelectedValuesString = mDefaultSelection;
        }

        Log.i("test", "onSetInitialValue " + mSelectedValuesString);
    }

    private float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the dp scale; e.g. 80dp at 320 dpi gives 80 * 2 = 160 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onItemSelectionChanged(Integer[] selectedItems) {
        // The selection arrives sorted, so [0, 2, 5] becomes "0,2,5".
        String selectedItemsString = parseSelectionArray(selectedItems);

        Log.i("test", "callChangeListener " + selectedItemsString);

        // Stored only when the change listener accepts the new selection.
        if (callChangeListener(selectedItemsString) && shouldPersist()) {
            persistString(selectedItemsString);
        }
    }

    @Override
    public void onLockedItemSelected(Item item, int position) {
        if (mOnLockedItemClickListener != null)
            mOnLockedItemClickListener.onLockedItemClick(this, item, position);
    }

    /**
     * Inverse of parseSelectionArray: null or "" gives an empty array and "0,2,5" gives [0, 2, 5];
     * a non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public static Integer[] parseSelectionString(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return new Integer[0];
        } else {
            String[] aSelection = selection.split(",");
            Integer[] aiSelection = new Integer[aSelection.length];
            for (int i = 0; i < aSelection.length; i++)
                aiSelection[i] = Integer.parseInt(aSelection[i]);
            return aiSelection;
        }
    }

    public static String parseSelectionArray(Integer[] selection) {
        return TextUtils.join(",", selection);
    }

    public interface OnLockedItemClickListener {
        void onLockedItemClick(MultiPhotoPreference preference, Item item, int position);
    }
}
