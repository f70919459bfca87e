/*
 * Runs a MovingWallpaperService engine as the system would, but draws each frame into a bitmap.
 * The constructor binds to the service, attaches through IWallpaperService with a connection that
 * ignores every callback, and idles until the Service subclass has captured the engine. It then
 * swaps the engine's surface for one that draws into frame, sizes it, makes it visible and runs
 * one frame. Tests then call frame, tap, edge or items, and finish with detach, which also clears
 * the static photo state.
 */
package io.ixdalor.core;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only: a MovingWallpaperService engine attached through the binder (so isPreview works),
 * drawing its frames into {@link #frame}, with background tasks run inline.
 */
public class WallpaperHarness {
    /** Wider than a photo (2 H) so an edge is always on screen, and than the largest object. */
    public static final int W = 640, H = 200;

    /** Keeps the engine the service hands to the binder. */
    public static class Service extends MovingWallpaperService {
        /**
         * Set by onCreateEngine, which runs only once attach's posted work has been idled, and
         * null before that.
         */
        Engine mEngine;

        @Override
        public Engine onCreateEngine() {
            return mEngine = super.onCreateEngine();
        }
    }

    /**
     * Field initialisers run before the constructor body, so the service already exists when the
     * constructor binds to it.
     */
    public final Service service = Robolectric.setupService(Service.class);
    public final WallpaperService.Engine engine;
    public final Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    private final IBinder mToken = new Binder();
    private final IWallpaperService mBinder;

    public WallpaperHarness(boolean preview) throws Exception {
        // Makes AsyncTask work run inline on the calling thread, so loads finish inside the idle
        // or frame that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mBinder = IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        // Every connection callback is a no-op, and setWallpaper gives null.
        mBinder.attach(new IWallpaperConnection.Stub() {
            public void attachEngine(IWallpaperEngine e, int displayId) {}
            public void engineShown(IWallpaperEngine e) {}
            public ParcelFileDescriptor setWallpaper(String name) { return null; }
            public void onWallpaperColorsChanged(WallpaperColors c, int displayId) {}
            public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors c, int displayId) {}
        }, mToken, WindowManager.LayoutParams.TYPE_WALLPAPER, preview, W, H, new Rect(),
                Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // Engine creation is posted during attach; reading service.mEngine before this idle would
        // give null.
        idle();
        engine = service.mEngine;
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                // Each lock returns a new canvas on the same frame bitmap, so every draw lands in
                // frame. Because unlock posts nothing, frame keeps the last frame drawn.
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // Gives the engine the harness size, so its drawing uses W by H.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, W, H);
        engine.onVisibilityChanged(true);
        // Runs a first frame, so frame holds a picture as soon as the constructor returns.
        frame();
    }

    public static void idle() {
        // Runs everything on the main looper that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one frame of the engine (its frame loop reposts itself every 15 ms). */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
    }

    /** The x of the first photo edge on the top row. */
    public int edge() {
        // Compares the top row with pixel (0, 0) and returns the first x that differs, or -1 if
        // the whole row is one colour. A plain left band 120 px wide gives 120.
        for (int x = 1; x < W; x++) {
            if (frame.getPixel(x, 0) != frame.getPixel(0, 0)) {
                return x;
            }
        }
        return -1;
    }

    public void tap(float x, float y) {
        // Down and up share the same downTime and point, 50 ms apart. Idling afterwards runs
        // whatever handlers the touch posted.
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The engine's drawn objects; no public path reaches them. */
    @SuppressWarnings("unchecked")
    public List<GraphicItem> items() throws Exception {
        // getDeclaredField looks only at the engine's own runtime class, not its superclasses, and
        // throws NoSuchFieldException when the field is not declared there.
        Field f = engine.getClass().getDeclaredField("mGraphicItems");
        f.setAccessible(true);
        return (List<GraphicItem>) f.get(engine);
    }

    public void detach() throws Exception {
        // Detaches with the token used in attach, so the service drops this engine.
        mBinder.detach(mToken);
        idle();
        // currentPhotoInfo is static, so clearing it keeps the next harness in the same JVM from
        // starting with this one's photo.
        MovingWallpaperService.currentPhotoInfo = null;
    }
}
