/*
 * Shows every font from FontManager as a list row whose title is drawn in that font, with a corner
 * label on pro fonts. The adapter keeps the array reference taken in its constructor and has one
 * row per entry, extra fonts included.
 */
package io.ixdalor.core.UI.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.zalraro.cornerlabel.CornerLabel;

import io.ixdalor.core.R;

public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.FontViewHolder> {

    private final FontManager.Font[] mFonts;
    private final Context mContext;

    public FontsAdapter(Context context) {
        mFonts = FontManager.getInstance(context).fonts;
        mContext = context;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private final CornerLabel proLabel;
        private final AutoResizeTextView titleView;

        public FontViewHolder(View itemView) {
            super(itemView);
            proLabel = itemView.findViewById(R.id.pro_label);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_font, parent, false);
        return new FontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // GONE rather than INVISIBLE, so the label takes no layout space on rows of free fonts.
        holder.proLabel.setVisibility(mFonts[position].isPro ? View.VISIBLE : View.GONE);
        // The Typeface is cached inside the Font, so rebinding a position loads the asset at most
        // once.
        holder.titleView.setTypeface(mFonts[position].getTypeFace(mContext));
        holder.titleView.setText(mFonts[position].name);
    }

    @Override
    public int getItemCount() {
        return mFonts.length;
    }
}
