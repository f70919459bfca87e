/*
 * Checks SetWallpaperActivity: its unpaid texts and counts, the preview and set-wallpaper buttons,
 * and a code typed by touching views in order that toggles premium through BillingHelper. click
 * performs a view click and returns the next started activity. tap dispatches real down and up
 * events through the activity window and then idles the main looper, so posted clicks and EventBus
 * main-thread deliveries run before the latest toast is read. Code taps accumulate across tap
 * calls within one activity.
 */
package io.ixdalor.core.UI.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

    private SetWallpaperActivity mActivity;

    /**
     * Text of a TextView, for comparison with formatted resource strings.
     */
    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        mActivity.findViewById(id).performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void opensUnpaidWithCountsAndLeadsToPreviewAndSetting() {
        mActivity = Robolectric.setupActivity(SetWallpaperActivity.class);
        int pro = 0, proFonts = 0;
        Item[] items = Data.getInstance(mActivity).fallingObjects;
        for (Item item : items) pro += item.isPro ? 1 : 0;
        for (FontManager.Font font : FontManager.getInstance(mActivity).fonts) proFonts += font.isPro ? 1 : 0;

        assertEquals(mActivity.getString(R.string.full_version_title), text(R.id.full_title));
        assertEquals(mActivity.getString(R.string.falling_items, pro), text(R.id.full_items));
        // Free items are all the falling objects that are not pro.
        assertEquals(mActivity.getString(R.string.falling_items, items.length - pro), text(R.id.free_items));
        assertEquals(mActivity.getString(R.string.full_extra_fonts, proFonts), text(R.id.full_fonts));
        assertEquals(mActivity.getString(R.string.buy_button), text(R.id.btnPurchase));

        assertEquals(PreviewActivity.class.getName(), click(R.id.btnPreview).getComponent().getClassName());
        assertEquals(ConfigurationSelectActivity.class.getName(),
                click(R.id.btnSetWallpaper).getComponent().getClassName());

        // With the configuration screen turned off, set-wallpaper skips
        // ConfigurationSelectActivity and opens the system chooser directly.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean(mActivity.getString(R.string.pref_key_show_configuration_activity), false).commit();
        Intent chooser = click(R.id.btnSetWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(mActivity, MovingWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    // touches the views in order through the window, main_view on the background just below the
    // first box, then runs the posted clicks and the EventBus MAIN-thread deliveries
    private String tap(int... ids) {
        for (int id : ids) {
            boolean background = id == R.id.main_view;
            // main_view is reached through the parent of full_title, the box holding the title.
            View view = background ? (View) mActivity.findViewById(R.id.full_title).getParent() : mActivity.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            // The background point lies 8 dp below that box's bottom; for example, density 1, box
            // top 50 and height 100 give y = 158.
            float y = at[1] + (background ? view.getHeight() + 8 * view.getResources().getDisplayMetrics().density : view.getHeight() / 2f);
            long t = SystemClock.uptimeMillis();
            // Down and up at the same point, 50 ms apart, are delivered through the window like a
            // real tap.
            mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recent toast, which can be one left by an earlier call when this
        // sequence shows none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void tapCodeTypedByTouchUnlocksAndTheSameCodeLocksAgain() {
        mActivity = Robolectric.setupActivity(SetWallpaperActivity.class);
        // Background, title and arrow show "Coming Soon..."; the next call continues the same
        // code.
        assertEquals("Coming Soon...", tap(R.id.main_view, R.id.full_title, R.id.arrow));
        assertEquals("unlocked", tap(R.id.full_title, R.id.main_view));
        assertTrue(BillingHelper.getInstance().isPremium);
        // Premium turns the buy button into "select", hides the free box and the preview button,
        // and changes the title.
        assertEquals(mActivity.getString(R.string.select), text(R.id.btnPurchase));
        assertEquals(View.GONE, mActivity.findViewById(R.id.free_container).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.btnPreview).getVisibility());
        assertEquals(mActivity.getString(R.string.wallpaper_title), text(R.id.full_title));

        // A five-tap sequence in one call locks again, and the buy button returns.
        assertEquals("locked", tap(R.id.main_view, R.id.full_title, R.id.btnBrowse, R.id.full_title, R.id.main_view));
        assertFalse(BillingHelper.getInstance().isPremium);
        assertEquals(mActivity.getString(R.string.buy_button), text(R.id.btnPurchase));
    }

    @Test
    public void setWallpaperFromPreviewJustFinishes() {
        // Opened with the from_preview extra, set-wallpaper starts nothing and only finishes,
        // returning to the preview.
        mActivity = Robolectric.buildActivity(SetWallpaperActivity.class,
                new Intent().putExtra("from_preview", true)).setup().get();
        assertNull(click(R.id.btnSetWallpaper));
        assertTrue(mActivity.isFinishing());
    }
}
