/*
 * Shows items as a grid of images with checkboxes and tracks the selected positions in a sorted
 * set. Tapping the image toggles the checkbox; the checkbox listener then updates the set and the
 * background and reports the whole sorted selection. Pro items, while the user is not premium, are
 * shown with a label, never become selected, and a check on one is reported as a locked selection
 * and undone. In preview mode the checkbox is hidden and no selection listener is attached.
 */
package io.ixdalor.core.UI.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalraro.cornerlabel.CornerLabel;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

    private final boolean mIsPreviewMode;
    /**
     * Positions into mItems, kept in a TreeSet so getSelectedItems returns them in ascending
     * order; e.g. checking 5 and then 2 yields [2, 5].
     */
    private final Set<Integer> mSelectedItems;
    private Item[] mItems;
    private OnItemSelectionChangeListener mListener;

    public void setData(Item[] items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public CheckBox checkbox;
        public CornerLabel proLabel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkbox = itemView.findViewById(R.id.select);
            proLabel = itemView.findViewById(R.id.pro_label);
            // The image tap only flips the checkbox, so all selection logic stays in the checkbox
            // listener set in onBindViewHolder.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                    } else {
                        checkbox.setChecked(true);
                    }
                }
            });
        }

    }

    public interface OnItemSelectionChangeListener {
        void onItemSelectionChanged(Integer[] selectedItems);
        void onLockedItemSelected(Item item, int position);
    }

    public ItemsAdapter() {
        mIsPreviewMode = false;
        mSelectedItems = new TreeSet<>();
    }

    public ItemsAdapter(boolean isPreviewMode) {
        mIsPreviewMode = isPreviewMode;
        mSelectedItems = new TreeSet<>();
    }

    /**
     * Replaces the whole selection; the indexes are not checked against mItems, and pro ones are
     * still shown unselected when bound.
     */
    public void setSelectedItems(Integer[] selectedItems) {
        mSelectedItems.clear();
        mSelectedItems.addAll(Arrays.asList(selectedItems));
        notifyDataSetChanged();
    }

    public void setOnItemSelectionChangeListener(OnItemSelectionChangeListener listener) {
        mListener = listener;
    }

    /**
     * Returns a new array, so the caller can keep it while the set changes.
     */
    public Integer[] getSelectedItems() {
        return mSelectedItems.toArray(new Integer[0]);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final Item item = mItems[position];
        // A stored pro position shows as unselected while the user is not premium, though it stays
        // in mSelectedItems.
        boolean selected = mSelectedItems.contains(position);
        if (item.isPro && !BillingHelper.getInstance().isPremium){
            selected = false;
        }
        holder.imageView.setImageResource(item.resId);
        holder.proLabel.setVisibility(item.isPro && !BillingHelper.getInstance().isPremium ? View.VISIBLE : View.GONE);
        // A recycled holder still has the listener of the position it showed before.
        holder.checkbox.setOnCheckedChangeListener(null);
        if (mIsPreviewMode) {
            holder.checkbox.setChecked(false);
            holder.itemView.setBackground(null);
            holder.checkbox.setVisibility(View.GONE);
        } else {
            if (selected) {
                holder.checkbox.setChecked(true);
                holder.itemView.setBackgroundResource(R.drawable.line_divider);
            } else {
                holder.checkbox.setChecked(false);
                holder.itemView.setBackground(null);
            }
            // Set after the checked state above, so restoring that state calls no listener.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // For a locked item a check is reported and reverted; setChecked(false)
                    // re-enters this listener with isChecked false, which returns here, so the set
                    // and the selection callback are untouched.
                    if (item.isPro && !BillingHelper.getInstance().isPremium){
                        if (isChecked){
                            mListener.onLockedItemSelected(item, position);
                            holder.checkbox.setChecked(false);
                        }
                        return;
                    }
                    if (isChecked) {
                        holder.itemView.setBackgroundResource(R.drawable.line_divider);
                        mSelectedItems.add(position);
                    } else {
                        holder.itemView.setBackground(null);
                        // position is boxed, so this removes the Integer element from the set and
                        // not an element by index.
                        if (mSelectedItems.contains(position))
                            mSelectedItems.remove(position);
                    }
                    // Reports the full selection after every change, not only the position that
                    // changed.
                    if (mListener != null) {
                        mListener.onItemSelectionChanged(getSelectedItems());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.length;
    }
}
