/*
 * Checks how many columns GridAutofitLayoutManager picks for a given list width, using a real
 * RecyclerView that is measured and laid out at exact sizes.
 */
package io.ixdalor.core.UI.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridAutofitLayoutManagerTest {

    /**
     * Span count is settled during the layout pass, so the list is given an adapter and then
     * measured and laid out before it is read. The column width is 100 and the height is a fixed
     * 300.
     */
    private int columns(int width) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(context, 100);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new ItemsAdapter());
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, exactly), View.MeasureSpec.makeMeasureSpec(300, exactly));
        list.layout(0, 0, width, 300);
        return layoutManager.getSpanCount();
    }

    @Test
    public void columnsAreTheWidthOverTheColumnWidthAtLeastOne() {
        // 450 / 100 is 4.5, which drops to 4 columns, while 60 / 100 gives 0, which is raised to
        // the minimum of 1.
        assertEquals(4, columns(450));
        assertEquals(1, columns(60));
    }
}
