/*
 * Checks that the Data singleton comes out of its resource-named loader with consistent photos,
 * sequences, titles, strip widths and falling items, and that Utils.getFontBitmap renders text.
 * NATIVE graphics mode makes bitmaps hold real pixels and text real widths, which the colour and
 * width checks need.
 */
package io.ixdalor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.UI.helpers.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void loaderNamedInResourcesFillsData() {
        Data data = Data.getInstance(mContext);

        // Expects six photos; a resource id of 0 is never a valid resource, so a zero would mean
        // an entry failed to resolve.
        assertEquals(6, data.photos.length);
        for (int photo : data.photos) {
            assertNotEquals(0, photo);
        }
        assertTrue(data.trailSequence.length < data.proSequence.length);
        assertTrue(data.previewPhotoIndex + 2 < data.photos.length);
        // one title per photo of each sequence, keyed by the photo's start on the strip
        assertEquals(data.proSequence.length, data.photosInfo.size());
        assertEquals(data.trailSequence.length, data.freePhotosInfo.size());
        // The title keys are photo starts at 0, cutWidth, 2·cutWidth and so on, so the first key
        // above 0 is the second photo's start, cutWidth.
        assertEquals((Integer) data.cutWidth, data.photosInfo.higherKey(0));
        // Strip width is photo count times cutWidth; for example, six photos of cutWidth 400 give
        // 2400.
        assertEquals(data.proSequence.length * data.cutWidth, data.proStripWidth);
        assertEquals(data.trailSequence.length * data.cutWidth, data.freeStripWidth);
        // unpaid, the wallpaper shows the free sequence
        assertEquals(data.trailSequence.length, data.getPhotosResIds().length);

        // Each flag ORs across all items, so the later assertion demands at least one pro, one
        // free, one selected and one rotating item.
        boolean pro = false, free = false, selected = false, rotating = false;
        for (Item item : data.fallingObjects) {
            pro |= item.isPro;
            free |= !item.isPro;
            selected |= item.selected;
            rotating |= item.rotate;
        }
        assertTrue(pro && free && selected && rotating);
        assertTrue(data.onClickObjects.length > 0);
        // This configuration defines no extra fonts, no affiliates and no Google key.
        assertEquals(0, data.extraFonts.length);
        assertEquals(0, data.affiliates.length);
        assertNull(data.googleKey);
    }

    @Test
    public void fontBitmapDrawsTextInColour() {
        FontManager.Font font = FontManager.getInstance(mContext).getDefaultTitleFont();

        Bitmap wide = Utils.getFontBitmap(mContext, "Blue Lake", Color.RED, 100, font);
        Bitmap narrow = Utils.getFontBitmap(mContext, "B", Color.RED, 100, font);
        assertNotNull(wide);
        // A longer text at the same size gives a wider bitmap, while the height depends only on
        // size and font, so both texts yield equal heights.
        assertTrue(wide.getWidth() > narrow.getWidth());
        assertEquals(wide.getHeight(), narrow.getHeight());
        boolean red = false;
        // Both loops stop at the first pixel exactly equal to red; anti-aliased edges blend
        // colours, so this needs at least one fully covered pixel.
        for (int x = 0; x < narrow.getWidth() && !red; x++) {
            for (int y = 0; y < narrow.getHeight() && !red; y++) {
                red = narrow.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue(red);
        // the widget passes a null subtitle while the wallpaper loads
        assertNull(Utils.getFontBitmap(mContext, null, Color.RED, 100, font));
    }
}
