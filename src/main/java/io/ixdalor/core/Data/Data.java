/*
 * Loads the wallpaper's content once, on the first getInstance call, and keeps it in public fields
 * that other code reads directly. The loader class is named by a string resource and built by
 * reflection. The constructor copies each loader value and decrypts the key; any exception stops
 * loading and leaves the fields not yet assigned at their defaults. The accessors turn sequences
 * of indexes into photos into drawable ids, choosing the pro or trail sequence from the billing
 * state or the caller's flag, and cache one position-keyed map per version.
 */
package io.ixdalor.core.Data;

import android.content.Context;
import android.util.Log;

import com.github.gfx.util.encrypt.Encryption;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontManager;

import java.lang.reflect.Constructor;
import java.util.TreeMap;

public class Data {

    private static Data instance;

    /**
     * The first call's context is kept for the life of the instance; later calls ignore their
     * argument.
     */
    public static Data getInstance(Context context) {
        if(instance == null)
            instance = new Data(context);

        return instance;
    }

    protected final Context mContext;

    //list of photos to be shown in preview image
    public TreeMap<Integer, PhotoInfo> photosInfo;

    //the free version photos info
    public TreeMap<Integer, PhotoInfo> freePhotosInfo;

    private TreeMap<Integer, Integer> mFreePhotosIdsByPosition;

    private TreeMap<Integer, Integer> mProPhotosIdsByPosition;

    // index of the preview photo in @photos
    public int previewPhotoIndex;

    // the resources ids of the background images of this wallpaper
    public int[] photos;

    // sequence of photos to be shown in full version (indexes of @photos)
    public int[] proSequence;

    // sequence of photos to be shown in free version (indexes of @photos)
    public int[] trailSequence;

    // all the falling objects (Items)
    public Item[] fallingObjects;

    public Item[] onClickObjects;

    // extra fonts provided by the loader
    public FontManager.Font[] extraFonts;

    public int freeStripWidth;

    public int proStripWidth;

    public int cutWidth;

    public Affiliate[] affiliates;

    public String googleKey;

    private Data(Context context) {
        mContext = context;
        try {
            // the concrete loader class is named in resources
            String dataClassName = context.getString(R.string.class_data);
            // The named class must extend DataLoader and have a public constructor taking a
            // Context; otherwise Class.forName, getConstructor or newInstance throws and the catch
            // below runs.
            Class<? extends DataLoader> dataClass =
                    (Class<? extends DataLoader>) Class.forName(dataClassName);
            Constructor<? extends DataLoader> c = dataClass.getConstructor(Context.class);
            c.setAccessible(true);
            DataLoader loader = c.newInstance(context);
            photosInfo = loader.getPhotosInfo();
            freePhotosInfo = loader.getTrailPhotosInfo();
            previewPhotoIndex = loader.getPreviewImageIndex();

            photos = loader.getPhotosRes();
            proSequence = loader.getProSequence();
            trailSequence = loader.getTrailSequence();

            fallingObjects = loader.getFallingObjects();
            onClickObjects = loader.getOnClickObjects();
            extraFonts = loader.getExtraFonts();

            freeStripWidth = loader.getFreeStripWidth();
            proStripWidth = loader.getProStripWidth();
            cutWidth = loader.getCutWidth();
            affiliates = loader.getAffiliates();

            // Loaders may return null fonts; an empty array lets callers loop over extraFonts
            // without a null check.
            if(extraFonts == null)
                extraFonts = new FontManager.Font[0];

            // The key is stored encrypted by the loader and decrypted here with the library's
            // default cipher and this context.
            String googleKeyEnc = loader.getGoogleKeyEncrypted();
            Encryption encryption = new Encryption(Encryption.getDefaultCipher(), context);
            googleKey = encryption.decrypt(googleKeyEnc);
        } catch (Exception e) {
            Log.e("test", "error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Maps each entry of the chosen sequence to its drawable id. Example: photos {A, B, C} and
     * trailSequence {2, 2, 0} give {C, C, A} for a free user; premium or forceFullVersion switches
     * to proSequence.
     */
    public int[] getPhotosResIds(boolean forceFullVersion) {
        int[] sequence = BillingHelper.getInstance().isPremium || forceFullVersion
                ? proSequence : trailSequence;
        int[] photosResIds = new int[sequence.length];
        for (int i = 0; i < sequence.length; i++) {
            photosResIds[i] = photos[sequence[i]];
        }
        return photosResIds;
    }

    public int[] getPhotosResIds() {
        return getPhotosResIds(false);
    }

    /**
     * Each version's map is built on its first request and the same cached instance is returned
     * afterwards, so callers share it.
     */
    public TreeMap<Integer, Integer> getPhotosResIdsByPosition(boolean fullVersion) {
        if (fullVersion) {
            if (mProPhotosIdsByPosition == null) {
                mProPhotosIdsByPosition = createPhotoByPositionTree(true);
            }
            return mProPhotosIdsByPosition;
        } else {
            if (mFreePhotosIdsByPosition == null) {
                mFreePhotosIdsByPosition = createPhotoByPositionTree(false);
            }
            return mFreePhotosIdsByPosition;
        }
    }

    private TreeMap<Integer, Integer> createPhotoByPositionTree(boolean fullVersion) {
        int[] sequence = fullVersion ? proSequence : trailSequence;
        TreeMap<Integer, Integer> photoIdsByPosition = new TreeMap<>();

        // Keys advance by cutWidth for each photo: with cutWidth 300 and sequence {1, 0}, the map
        // is {0: photos[1], 300: photos[0]}. getInstance returns this singleton, so the step is
        // this object's own cutWidth.
        for(int i = 0,j=0; i < sequence.length; i++, j += getInstance(mContext).cutWidth)
        {
            photoIdsByPosition.put(j, photos[sequence[i]]);
        }

        return photoIdsByPosition;
    }
}
