/*
 * Checks the controller widget's drawn content and actions under Robolectric. Without the
 * wallpaper running, the widget shows the app name with a prompt and opens the launcher screen
 * when tapped. With it running, the widget shows the current photo's title and subtitle and its
 * arrows send next and previous broadcasts. Deleting a widget clears its stored settings.
 */
package io.ixdalor.core.AppWidget;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import io.ixdalor.core.Data.PhotoInfo;
import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.activities.SetWallpaperActivity;
import io.ixdalor.core.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallPaperControllerWidgetTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));

    @After
    public void resetStatics() throws Exception {
        // Both are static and would otherwise carry one test's photo and cached bitmaps into the
        // next test.
        MovingWallpaperService.currentPhotoInfo = null;
        // mBitmaps is private, so reflection reaches it; get(null) works because the field is
        // static.
        Field cache = WallPaperControllerWidget.class.getDeclaredField("mBitmaps");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** True when the image view shows the text as the widget draws it, in the title's or subtitle's style. */
    private boolean shows(View root, int viewId, String text, boolean title, WidgetSettings s) {
        // sameAs compares pixels, so the widget must render with the same text size of 100, colour
        // and font as this reference bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(viewId)).getDrawable()).getBitmap();
        return shown.sameAs(Utils.getFontBitmap(mApp, text, title ? s.titleColor : s.subtitleColor, 100,
                title ? s.titleFont : s.subtitleFont));
    }

    @Test
    public void withoutTheWallpaperAskToSetItAndOpenTheLauncher() {
        int id = mWidgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50);
        View root = mWidgets.getViewFor(id);
        WidgetSettings s = new WidgetSettings(mApp, id);
        s.load();

        assertTrue(shows(root, R.id.title, mApp.getString(R.string.app_name), true, s));
        assertTrue(shows(root, R.id.subtitle, mApp.getString(R.string.click_to_set), false, s));
        // With no wallpaper running, the next arrow is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.next).getVisibility());

        root.findViewById(R.id.widget_root).performClick();
        // Returns the activity that the tap launched, without running it.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withTheWallpaperShowThePhotoAndStepIt() {
        // setWallpaperComponent needs this permission.
        shadowOf(mApp).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(mApp).setWallpaperComponent(new ComponentName(mApp, MovingWallpaperService.class));
        // This is set before the widget is created, so its first rendering shows this photo.
        MovingWallpaperService.currentPhotoInfo = new PhotoInfo("Harbour", "At dawn");

        int id = mWidgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50);
        View root = mWidgets.getViewFor(id);
        WidgetSettings s = new WidgetSettings(mApp, id);
        s.load();
        assertTrue(shows(root, R.id.title, "Harbour", true, s));
        assertTrue(shows(root, R.id.subtitle, "At dawn", false, s));

        root.findViewById(R.id.next).performClick();
        root.findViewById(R.id.prev).performClick();
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Only the last two broadcasts are checked, so earlier ones do not matter, and their order
        // must match the clicks.
        assertEquals(MovingWallpaperService.BROADCAST_NEXT, sent.get(sent.size() - 2).getAction());
        assertEquals(MovingWallpaperService.BROADCAST_PREV, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void deletingTheWidgetDropsItsSettings() {
        int id = mWidgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50);
        WidgetSettings s = new WidgetSettings(mApp, id);
        s.load();
        s.titleSize = 4;
        s.save();

        // Calls the provider directly with the deleted action; AppWidgetProvider.onReceive routes
        // it to onDeleted.
        mWidgets.getAppWidgetProviderFor(id).onReceive(mApp,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        s.load();
        // A fresh load finds nothing stored and falls back to the default size.
        assertEquals(WidgetSettings.DEFAULT_TITLE_SIZE, s.titleSize);
    }
}
