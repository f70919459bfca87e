/*
 * Base class for the loader that Data builds by reflection. A subclass supplies the photos,
 * sequences, items, fonts, widths, affiliates and encrypted key through the abstract getters, and
 * may build its arrays with the two static helpers.
 */
package io.ixdalor.core.Data;

import android.content.Context;

import io.ixdalor.core.UI.helpers.FontManager;

import java.util.TreeMap;

public abstract class DataLoader {

    protected final Context mContext;

    protected DataLoader(Context context) {
        mContext = context;
    }

    /**
     * Looks up a drawable named prefix plus number for each number from startIndex to endIndex
     * inclusive; prefix "bg" with 1 to 3 gives the ids of bg1, bg2 and bg3. getIdentifier returns
     * 0 for a name with no such drawable.
     */
    protected static int[] getDrawableResArray(final Context context, final String resPrefix, int startIndex, int endIndex) {
        final int count = endIndex - startIndex + 1;
        int[] photos = new int[count];
        for(int i = startIndex, j = 0; i <= endIndex; i++, j++) {
            photos[j] = (context.getResources().getIdentifier(resPrefix + i  , "drawable", context.getApplicationInfo().packageName));
        }

        return photos;
    }

    /**
     * Holds 0 through endIndex - startIndex, so the arguments (4, 6) give {0, 1, 2}.
     */
    protected static int[] getNumbersArray(int startIndex, int endIndex) {
        int[] sequence = new int[endIndex-startIndex+1];

        for(int i = 0; i < sequence.length; i++)
            sequence[i] = i;

        return sequence;
    }

    protected abstract TreeMap<Integer, PhotoInfo> getPhotosInfo();

    protected abstract TreeMap<Integer, PhotoInfo> getTrailPhotosInfo();

    protected abstract int getPreviewImageIndex();

    protected abstract int[] getPhotosRes();

    protected abstract int[] getProSequence();

    protected abstract int[] getTrailSequence();

    protected abstract Item[] getFallingObjects();

    protected abstract Item[] getOnClickObjects();

    protected abstract FontManager.Font[] getExtraFonts();

    public abstract String getGoogleKeyEncrypted();

    public abstract Affiliate[] getAffiliates();

    public abstract int getFreeStripWidth();

    public abstract int getProStripWidth();

    public abstract int getCutWidth();
}
