/*
 * Supplies a six-photo wallpaper to the DataLoader base: drawable ids, the photo order for paying
 * and for free users, titles keyed by pixel offset, the falling and on-click objects, and strip
 * widths. Every width is a multiple of PHOTO_WIDTH, so the free strip covers the first three
 * photos and the pro strip covers all six.
 */
package io.ixdalor.core.Data;

import android.content.Context;
import android.content.res.Resources;

import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontManager;

import java.util.TreeMap;

/**
 * The content of this wallpaper, named by the string resource class_data: six photos of
 * PHOTO_WIDTH pixels each (drawable-nodpi, so they decode at their own size), the first three free.
 */
public class PhotosDataLoader extends DataLoader {

    private static final int PHOTOS_COUNT = 6;
    private static final int FREE_PHOTOS_COUNT = 3;
    private static final int PHOTO_WIDTH = 320;

    public PhotosDataLoader(Context context) {
        super(context);
    }

    // titles are keyed by the photo's start on the strip, in source-photo pixels
    private TreeMap<Integer, PhotoInfo> createPhotosInfo(int[] sequence) {
        Resources res = mContext.getResources();
        String[] titles = res.getStringArray(R.array.photo_titles);
        String[] subtitles = res.getStringArray(R.array.photo_subtitles);
        TreeMap<Integer, PhotoInfo> photosInfo = new TreeMap<>();
        // Sequence values index the title arrays, so both arrays need more entries than the
        // largest value; the sequence {0,1,2} gives the keys 0, 320 and 640.
        for (int i = 0; i < sequence.length; i++) {
            photosInfo.put(i * PHOTO_WIDTH, new PhotoInfo(titles[sequence[i]], subtitles[sequence[i]]));
        }
        return photosInfo;
    }

    @Override
    protected TreeMap<Integer, PhotoInfo> getPhotosInfo() {
        return createPhotosInfo(getProSequence());
    }

    @Override
    protected TreeMap<Integer, PhotoInfo> getTrailPhotosInfo() {
        return createPhotosInfo(getTrailSequence());
    }

    @Override
    protected int getPreviewImageIndex() {
        return 1;
    }

    @Override
    protected int[] getPhotosRes() {
        return getDrawableResArray(mContext, "pic", 1, PHOTOS_COUNT);
    }

    @Override
    protected int[] getProSequence() {
        // The bounds are 0 and PHOTOS_COUNT - 1, that is 0 and 5.
        return getNumbersArray(0, PHOTOS_COUNT - 1);
    }

    @Override
    protected int[] getTrailSequence() {
        // The bounds are 0 and 2, the free photos only.
        return getNumbersArray(0, FREE_PHOTOS_COUNT - 1);
    }

    @Override
    protected Item[] getFallingObjects() {
        // Ball and box are the only objects that are both free and selected by default; the star
        // is selected but needs premium.
        return new Item[]{
                new Item(R.drawable.object_ball, false, true, false),
                new Item(R.drawable.object_box, false, true, true),
                new Item(R.drawable.object_leaf, false, false, true),
                new Item(R.drawable.object_star, true, true, true),
                new Item(R.drawable.object_diamond, true, false, false),
                new Item(R.drawable.object_crown, true, false, false)
        };
    }

    @Override
    protected Item[] getOnClickObjects() {
        // Both burst effects are free and not preselected.
        return new Item[]{
                new Item(R.drawable.burst_ring, false, false, false),
                new Item(R.drawable.burst_spark, false, false, false)
        };
    }

    @Override
    protected FontManager.Font[] getExtraFonts() {
        return null;
    }

    // no billing key ships with the project
    @Override
    public String getGoogleKeyEncrypted() {
        return null;
    }

    @Override
    public Affiliate[] getAffiliates() {
        // An empty array rather than null, so a caller can loop over it directly.
        return new Affiliate[0];
    }

    @Override
    public int getFreeStripWidth() {
        // 3 × 320 = 960 pixels.
        return FREE_PHOTOS_COUNT * PHOTO_WIDTH;
    }

    @Override
    public int getProStripWidth() {
        // 6 × 320 = 1920 pixels.
        return PHOTOS_COUNT * PHOTO_WIDTH;
    }

    @Override
    public int getCutWidth() {
        // One photo's width.
        return PHOTO_WIDTH;
    }
}
