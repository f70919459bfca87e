/*
 * Checks the live wallpaper engine through WallpaperHarness, reading the strip's position from the
 * drawn bitmap. Each test calls start, which commits the speed and falling-items preferences
 * before building the harness so the engine reads them as it attaches, and keeps the harness in
 * mWall so detach releases it after the test. photoColor identifies a photo by its top-left pixel,
 * and mWall.edge() is where the photo at the left edge ends, a photo spanning 2·H pixels. Timing
 * checks bound the pixels moved by wall-clock windows measured around the frames.
 */
package io.ixdalor.core;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.WindowManager;

import io.ixdalor.core.AppWidget.WallPaperControllerWidget;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.UI.activities.RatingDialogActivity;
import io.ixdalor.core.UI.activities.SetWallpaperActivity;
import io.ixdalor.core.UI.activities.WallpaperSettingsActivity;
import io.ixdalor.core.UI.activities.WidgetDialogActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live wallpaper's engine, attached as the system attaches it, drawing into a bitmap: the
 * photo strip and its speed, the broadcasts, taps and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h200dp-mdpi")
public class MovingWallpaperServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    /**
     * Set by start; stays null in tests that never attach an engine, which detach checks for.
     */
    private WallpaperHarness mWall;

    @After
    public void detach() throws Exception {
        if (mWall != null) {
            mWall.detach();
        }
    }

    private WallpaperHarness start(boolean preview, String speed, boolean falling) throws Exception {
        // commit writes synchronously, so the values are in place before the engine is created on
        // the next line.
        mPrefs.edit().putString(mApp.getString(R.string.pref_key_speed), speed)
                .putBoolean(mApp.getString(R.string.pref_key_activate_falling_items), falling).commit();
        return mWall = new WallpaperHarness(preview);
    }

    private int photoColor(int index) {
        // Decodes the photo resource and takes pixel (0, 0) as its identifying colour; position()
        // and the pixel asserts depend on photos differing there.
        return BitmapFactory.decodeResource(mApp.getResources(), Data.getInstance(mApp).photos[index]).getPixel(0, 0);
    }

    /**
     * The strip moves at pxPerSec of wall time: the engine times frames with the clock, and each
     * frame shows the offset reached at the frame before it.
     */
    private void assertScrolls(float pxPerSec) {
        long start = System.currentTimeMillis();
        // Two frames first, because each frame shows the offset from the frame before; after them
        // the edge reflects motion already under way.
        mWall.frame();
        mWall.frame();
        int edge = mWall.edge();
        long mid = System.currentTimeMillis();
        while (System.currentTimeMillis() - mid < 200) {
            mWall.frame();
        }
        long last = System.currentTimeMillis();
        mWall.frame();
        mWall.frame();
        long end = System.currentTimeMillis();
        // The edge only says where within one photo the strip is, so the distance is taken modulo
        // the photo width 2·H. For example, with 2·H of 400, an edge going from 50 to 380 counts
        // as 70 px moved. This holds only while a window's movement stays under one photo width.
        int moved = Math.floorMod(edge - mWall.edge(), 2 * WallpaperHarness.H);
        // The lower bound uses only the mid-to-last window, which the strip surely covered; the
        // upper bound uses the whole start-to-end span; 2 px absorbs rounding.
        assertTrue("moved " + moved, moved >= pxPerSec * (last - mid) / 1000 - 2);
        assertTrue("moved " + moved, moved <= pxPerSec * (end - start) / 1000 + 2);
    }

    @Test
    public void stripOfPhotosScrollsAtTheChosenSpeed() throws Exception {
        start(true, "4", false);
        int edge = mWall.edge();
        // Just left of the edge is photo 0 and at the edge photo 1, so the strip starts from the
        // first photo.
        assertEquals(photoColor(0), mWall.frame.getPixel(edge - 1, 0));
        assertEquals(photoColor(1), mWall.frame.getPixel(edge, 0));
        // Speed setting "4" is expected to move 300 px per second.
        assertScrolls(300);
    }

    /** The strip position from the pixels: the photo at the left edge, and where it ends. */
    private int position() {
        int i = 0;
        // Searches for the photo whose colour is at the left edge; with no match it runs past the
        // array end and throws.
        while (photoColor(i) != mWall.frame.getPixel(0, 0)) {
            i++;
        }
        // Offset of the left edge along the strip: the end of photo i, (i + 1)·2·H, less the part
        // still visible. For example, i = 1, 2·H = 400 and edge 100 give 800 − 100 = 700.
        return (i + 1) * 2 * WallpaperHarness.H - mWall.edge();
    }

    @Test
    public void newSurfaceHeightLaysTheStripOutAtThatHeight() throws Exception {
        start(true, "0", false);
        // Reports a surface half as high; the photos are then laid out at that height, so each is
        // H wide instead of 2·H.
        mWall.engine.onSurfaceChanged(mWall.engine.getSurfaceHolder(), PixelFormat.RGBA_8888,
                WallpaperHarness.W, WallpaperHarness.H / 2);
        mWall.frame();
        // a photo is twice as wide as high, so the first one now ends within H
        int edge = mWall.edge();
        assertTrue("edge " + edge, edge > 0 && edge <= WallpaperHarness.H);
        assertEquals(photoColor(1), mWall.frame.getPixel(edge, 0));
    }

    @Test
    public void hiddenStripCatchesUpWholeSecondsAndWraps() throws Exception {
        start(true, "4", false);
        long t = System.currentTimeMillis();
        // a launcher page on, so that the strip stands 300 px before its end
        mWall.engine.onOffsetsChanged(0, 0, 0, 0, position() - 900, 0);
        mWall.frame();
        int before = position();
        // Hiding, sleeping over a second and showing again makes the engine catch up for the
        // hidden time, which the later bounds check in whole seconds.
        mWall.engine.onVisibilityChanged(false);
        long lag = System.currentTimeMillis() - t;
        Thread.sleep(1100);
        mWall.engine.onVisibilityChanged(true);
        // Whole seconds since t, the most catch-up the engine may add.
        long secs = (System.currentTimeMillis() - t) / 1000;
        mWall.frame();
        // 300 px for the whole second, plus the last frame's step: past the end to the first photo
        assertEquals(photoColor(0), mWall.frame.getPixel(0, 0));
        // Taken modulo 6·H, the length of the three-photo free strip, so wrapping past its end
        // still reads as forward distance.
        int moved = Math.floorMod(position() - before, 6 * WallpaperHarness.H);
        // At least one whole second at 300 px, less 2 px of rounding; at most 300 px per elapsed
        // whole second plus 0.3 px per millisecond of lag before hiding, plus 2.
        assertTrue("moved " + moved, moved >= 298 && moved <= 300 * secs + lag * 0.3 + 2);
    }

    @Test
    public void applySettingsBroadcastChangesTheSpeed() throws Exception {
        start(true, "2", false);
        mPrefs.edit().putString(mApp.getString(R.string.pref_key_speed), "4").commit();
        // The broadcast makes the running engine re-read its settings, so the speed changes from
        // "2" to "4" without re-attaching.
        mApp.sendBroadcast(new Intent("com.example.holylandlivewallpaper.APPLY_SETTINGS"));
        assertScrolls(300);
    }

    /** Clicks a widget arrow and checks the photo at the left edge and the one the widget names. */
    private void step(View widget, int arrow, int photo) {
        widget.findViewById(arrow).performClick();
        mWall.frame();
        assertEquals(photoColor(photo), mWall.frame.getPixel(0, 0));
        // photosInfo is a navigable map ordered by strip position, so its values in order give
        // each photo's title; the static currentPhotoInfo must name the photo now at the left
        // edge.
        assertEquals(new ArrayList<>(Data.getInstance(mApp).photosInfo.values()).get(photo),
                MovingWallpaperService.currentPhotoInfo);
    }

    @Test
    public void widgetArrowsStepThePhotos() throws Exception {
        // setWallpaperComponent needs this permission; it makes this service the current live
        // wallpaper before the engine starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(mApp).setWallpaperComponent(new ComponentName(mApp, MovingWallpaperService.class));
        // Not a preview, and speed "0" so the strip stands still and only the arrows move it.
        start(false, "0", false);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        View widget = widgets.getViewFor(widgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50));
        // one frame after the slow widget drawing, so the arrows come in quick succession
        mWall.frame();

        step(widget, R.id.next, 1);
        step(widget, R.id.next, 2);
        step(widget, R.id.prev, 1);
        step(widget, R.id.prev, 0);
        // before the first photo comes the last one of the free strip
        step(widget, R.id.prev, 2);
    }

    @Test
    public void premiumChangeReloadsTheRunningWallpaperWithTheFullStrip() throws Exception {
        start(false, "0", false);
        // With premium on, the engine must reload onto the full six-photo strip, so stepping back
        // from the first photo lands on index 5.
        BillingHelper.getInstance().updateUnlocked(true);
        // before the first photo now comes the last one of the full strip
        mApp.sendBroadcast(new Intent(MovingWallpaperService.BROADCAST_PREV));
        mWall.frame();
        assertEquals(photoColor(5), mWall.frame.getPixel(0, 0));
    }

    @Test
    public void slowObjectsMoveAtTheUsualFrameInterval() {
        // A FALL animation at 50 px/s starting at top 0; 60 frames of 16 ms are 960 ms, giving
        // 0.96 × 50 = 48 px.
        GraphicItem item = new GraphicItem(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, 0, 10, 10, 0,
                new GraphicItem.Animation(GraphicItem.AnimationType.FALL, 50));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            item.draw(canvas, 16);
        }
        // 60 frames of 16 ms at 50 px/s
        assertEquals(48, item.getBounds().top, 0.01);
    }

    /** Runs the engine until it drops a new object, then taps it. */
    private void collectNext() throws Exception {
        // The engine's own list is re-read in each loop, so new drops show up; the loop runs one
        // main-looper task at a time until the last item changes, with a 100000-task cap.
        List<GraphicItem> items = mWall.items();
        GraphicItem last = items.isEmpty() ? null : items.get(items.size() - 1);
        for (int i = 0; i < 100000 && (items.isEmpty() || items.get(items.size() - 1) == last); i++) {
            ShadowLooper.runMainLooperOneTask();
        }
        // If nothing was dropped within the cap, this get throws, or taps the old item.
        GraphicItem dropped = items.get(items.size() - 1);
        mWall.tap(dropped.getBounds().centerX(), dropped.getBounds().centerY());
    }

    @Test
    public void fourCollectedInARowAskForRatingUntilNever() throws Exception {
        start(false, "2", true);
        // Clears activities started while attaching, such as the widget hint, so only the rating
        // request is checked.
        shadowOf(mApp).clearNextStartedActivities();
        for (int i = 0; i < 4; i++) {
            assertNull(shadowOf(mApp).getNextStartedActivity());
            collectNext();
        }
        Intent rating = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RatingDialogActivity.class.getName(), rating.getComponent().getClassName());

        // Choosing "never" in the rating dialog must stop the prompt: four more collections start
        // no activity.
        Robolectric.buildActivity(RatingDialogActivity.class, rating).setup().get().findViewById(R.id.never).performClick();
        for (int i = 0; i < 4; i++) {
            collectNext();
        }
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void wallpaperWindowTakesTouches() throws Exception {
        start(false, "2", true);
        // Reads the framework's private window-flag field by reflection; the not-touchable bit
        // must be clear for taps to reach the engine.
        Field flags = WallpaperService.Engine.class.getDeclaredField("mCurWindowFlags");
        flags.setAccessible(true);
        assertEquals(0, flags.getInt(mWall.engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void tapAwayFromObjectsAddsABurstThere() throws Exception {
        start(false, "2", true);
        List<GraphicItem> items = mWall.items();
        // A tap where no object lies adds exactly one item, centred on the tap point to within
        // half a pixel.
        mWall.tap(150, 100);
        assertEquals(1, items.size());
        assertEquals(150, items.get(0).getBounds().centerX(), 0.5);
        assertEquals(100, items.get(0).getBounds().centerY(), 0.5);
    }

    @Test
    public void homeScreenShowsTheWidgetHintUntilNever() throws Exception {
        start(false, "2", false);
        // Attaching on the home screen, not in preview, starts the widget hint dialog.
        Intent hint = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WidgetDialogActivity.class.getName(), hint.getComponent().getClassName());

        Robolectric.buildActivity(WidgetDialogActivity.class, hint).setup().get().findViewById(R.id.never).performClick();
        // Hiding and showing again would offer the hint again, but after "never" nothing starts.
        mWall.engine.onVisibilityChanged(false);
        mWall.engine.onVisibilityChanged(true);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void previewWhileUnpaidOffersTheFullVersion() throws Exception {
        // These static timestamps outlive a single test, so they are zeroed to keep earlier tests
        // from affecting whether the offer opens.
        SetWallpaperActivity.lastShown = 0;
        WallpaperSettingsActivity.lastShown = 0;
        start(true, "2", false);
        Intent offer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), offer.getComponent().getClassName());
        // The offer marks that it came from the preview, and exactly one activity is started.
        assertTrue(offer.getBooleanExtra(SetWallpaperActivity.EXTRA_FROM_PREVIEW, false));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
