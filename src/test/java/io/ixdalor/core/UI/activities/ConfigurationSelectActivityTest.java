/*
 * Checks two paths in ConfigurationSelectActivity. The "cool version" button turns on falling
 * items and opens the system live-wallpaper chooser set to MovingWallpaperService. A drag across a
 * preview list makes its choice only when the finger lifts, and only once.
 */
package io.ixdalor.core.UI.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationSelectActivityTest {

    @Test
    public void coolVersionTurnsFallingObjectsOnAndOpensTheChooser() {
        ConfigurationSelectActivity activity = Robolectric.setupActivity(ConfigurationSelectActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String key = activity.getString(R.string.pref_key_activate_falling_items);
        // Forced to false first, so a true value afterwards proves the click wrote it.
        prefs.edit().putBoolean(key, false).commit();

        activity.findViewById(R.id.cool_version).performClick();

        assertTrue(prefs.getBoolean(key, false));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The chooser must preselect this app's wallpaper service through the live-wallpaper
        // component extra.
        assertEquals(new ComponentName(activity, MovingWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void draggingAPreviewListChoosesOnceWhenTheFingerLifts() {
        ConfigurationSelectActivity activity = Robolectric.setupActivity(ConfigurationSelectActivity.class);
        View list = activity.findViewById(R.id.list_clean_version);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 30 px horizontal move while the finger is down must not choose yet.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 10, 0));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // A second empty read proves the lift started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
