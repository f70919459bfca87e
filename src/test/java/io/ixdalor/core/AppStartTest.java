/*
 * Starts the application under Robolectric with native graphics on a 360x640 dp xhdpi screen. It
 * checks the application class and the preferences written on first load, then opens the launcher
 * activity and saves its drawn screen as a PNG.
 */
package io.ixdalor.core;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import io.ixdalor.core.UI.activities.SetWallpaperActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start: App from the manifest, its first-load defaults, the launcher screen. Also the
 * README's start command, which leaves a screenshot of that screen under the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsAppStoresDefaultsAndOpensLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);

        // first load: the free objects that are selected by default, no pro one while unpaid
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        // The default given here is true, so reading false proves that the first load stored the
        // flag.
        assertFalse(p.getBoolean(app.getString(R.string.pref_key_first_load), true));
        // These are indexes into the falling-object list; in PhotosDataLoader only the first two
        // are free and selected, while the selected star is pro.
        assertEquals("0,1", p.getString(app.getString(R.string.pref_key_falling_items), null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SetWallpaperActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the views are laid out before the
        // screen is drawn.
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(activity.findViewById(R.id.btnSetWallpaper).isShown());

        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Without the build.dir system property the file goes to target.
        File file = new File(System.getProperty("build.dir", "target"), "launcher-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screenshot: " + file.getAbsolutePath());
    }
}
