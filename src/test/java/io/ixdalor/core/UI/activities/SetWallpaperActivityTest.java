package io.ixdalor.core.UI.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

    private SetWallpaperActivity mActivity;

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
        assertEquals(mActivity.getString(R.string.falling_items, items.length - pro), text(R.id.free_items));
        assertEquals(mActivity.getString(R.string.full_extra_fonts, proFonts), text(R.id.full_fonts));
        assertEquals(mActivity.getString(R.string.buy_button), text(R.id.btnPurchase));

        assertEquals(PreviewActivity.class.getName(), click(R.id.btnPreview).getComponent().getClassName());
        assertEquals(ConfigurationSelectActivity.class.getName(),
                click(R.id.btnSetWallpaper).getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean(mActivity.getString(R.string.pref_key_show_configuration_activity), false).commit();
        Intent chooser = click(R.id.btnSetWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(mActivity, MovingWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
