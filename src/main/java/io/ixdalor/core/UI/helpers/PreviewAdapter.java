/*
 * Feeds an endlessly scrolling strip of preview photos: the list reports Integer.MAX_VALUE items
 * and maps each position onto the photo array with a modulo. Picasso loads each photo into its
 * view, and after a load the measured width is cached per photo, so later binds of that photo size
 * the view at once. The next photo is prefetched on every bind.
 */
package io.ixdalor.core.UI.helpers;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.ixdalor.core.Data.Data;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ItemViewHolder> {

    private final Activity mActivity;
    private final int[] mPhotos;
    /**
     * Measured pixel width per photo index, 0 until that photo has loaded once.
     */
    private int[] mPhotoWidth;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView;
        }
    }

    public PreviewAdapter(Activity activity) {
        mActivity = activity;
        mPhotos = Data.getInstance(activity).getPhotosResIds(true);
        mPhotoWidth = new int[mPhotos.length];
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mActivity);
        // The width of 100 is replaced in onBindViewHolder; the height fills the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        return new ItemViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // E.g. with 8 photos, position 19 shows photo 3.
        final int positionInList = position % mPhotos.length;
        holder.imageView.setTag(positionInList);

        if (mPhotoWidth[positionInList] > 0) {
            holder.imageView.getLayoutParams().width = mPhotoWidth[positionInList];
        } else {
            holder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        Picasso.with(mActivity).load(mPhotos[positionInList]).into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The tag is reset on each bind, so a recycled view that now shows another photo
                // does not overwrite this photo's width.
                if ((Integer) holder.imageView.getTag() == positionInList) {
                    mPhotoWidth[positionInList] = holder.imageView.getWidth();
                }
            }

            @Override
            public void onError() {

            }
        });

        // Warms Picasso's cache with the following photo, wrapping from the last photo to the
        // first.
        Picasso.with(mActivity).load(mPhotos[(positionInList + 1) % mPhotos.length]).fetch();
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public int getRealItemCount() {
        return mPhotos.length;
    }
}
