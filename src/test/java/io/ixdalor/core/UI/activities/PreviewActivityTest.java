/*
 * Checks that PreviewActivity fills its three RecyclerViews after setup. The object and font lists
 * have one entry per Data falling object and per FontManager font, and each list lays out at least
 * one child.
 */
package io.ixdalor.core.UI.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void listsPhotosObjectsAndFonts() {
        PreviewActivity activity = Robolectric.setupActivity(PreviewActivity.class);
        RecyclerView photos = activity.findViewById(R.id.preview);
        RecyclerView objects = activity.findViewById(R.id.imageList);
        RecyclerView fonts = activity.findViewById(R.id.fonts);

        // Photos are checked only for laid-out children, because their count comes from sequences
        // rather than one array.
        assertTrue(photos.getChildCount() > 0);
        assertEquals(Data.getInstance(activity).fallingObjects.length, objects.getAdapter().getItemCount());
        assertTrue(objects.getChildCount() > 0);
        assertEquals(FontManager.getInstance(activity).fonts.length, fonts.getAdapter().getItemCount());
        assertTrue(fonts.getChildCount() > 0);
    }
}
