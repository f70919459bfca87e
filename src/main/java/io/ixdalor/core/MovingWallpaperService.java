/*
 * Runs a live wallpaper that scrolls a strip of photos sideways without end, with tappable falling
 * objects and tap bursts drawn on top. Each engine decodes the photos once per surface height into
 * native holders keyed by the photo's start x in the strip, then keeps a few screen-height bitmaps
 * in a small LRU cache for drawing. A main-thread loop redraws about every 15 ms, advances mOffset
 * by the chosen speed, wraps it at the strip width and preloads the next photo. Background tasks
 * build the strip, prepare object bitmaps and refresh the home-screen widgets, and hand graphic
 * items back to the main thread. Broadcasts jump to the next or previous photo or reload settings,
 * and a premium change rebuilds everything.
 */
package io.ixdalor.core;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jni.bitmap_operations.JniBitmapHolder;

import io.ixdalor.core.AppWidget.WallPaperControllerWidget;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.Data.PhotoInfo;
import io.ixdalor.core.UI.activities.RatingDialogActivity;
import io.ixdalor.core.UI.activities.SetWallpaperActivity;
import io.ixdalor.core.UI.activities.WallpaperSettingsActivity;
import io.ixdalor.core.UI.activities.WidgetDialogActivity;
import io.ixdalor.core.UI.helpers.MultiPhotoPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MovingWallpaperService extends WallpaperService {

    /**
     * Photo shown at the left edge of the last non-preview frame, written by the widget-info task;
     * widgets are refreshed only when a new value is not equal to this one.
     */
    public static PhotoInfo currentPhotoInfo;
    /**
     * Action strings for jumping to the next or previous photo; the engine's receiver registers
     * both in onCreate.
     */
    public static final String BROADCAST_NEXT = "com.example.holylandlivewallpaper.BROADCAST_NEXT";
    public static final String BROADCAST_PREV = "com.example.holylandlivewallpaper.BROADCAST_PREV";
    /**
     * PICS_FIRST to PICS_LAST and PICS_PREFIX build drawable names such as pic1 to pic20 for
     * fillNativeCacheAsync2.
     */
    private static final int PICS_FIRST = 1;
    private static final int PICS_LAST = 20;
    private static final String PICS_PREFIX = "pic";
    /**
     * Target frame interval. draw subtracts its own running time, so a 5 ms frame waits 10 ms for
     * the next, and a 20 ms frame posts the next with no delay.
     */
    private static final int REFRESH_MILLIS = 15;
    /**
     * Held by the service, not the engine, so the preview ad opens at most once for all engines
     * this service creates.
     */
    private boolean mShownAd;

    @Override
    public Engine onCreateEngine() {
        // Called once per engine the system needs, and every engine shares this service's fields.
        return new MyWallpaperEngine(this);
    }



    /**
     * Sends the provider's update action with the ids of every placed widget, so each one redraws
     * from currentPhotoInfo. Called from background tasks as well as the main thread.
     */
    private void updateWidgets() {
        Intent intent = new Intent(this, WallPaperControllerWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), WallPaperControllerWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    private void showRatingDialog() {
        // Opens the dialog unless the user chose never to be asked again. NEW_TASK is needed
        // because the activity starts from a service context, not from an activity.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Const.PREF_KEY_NEVER_ASK_FOR_RATING, false)) {
            Intent intent = new Intent(this, RatingDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void showWidgetDialog() {
        // Same pattern as showRatingDialog, with its own never-show preference.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Const.PREF_KEY_NEVER_SHOW_WIDGET_DIALOG, false)) {
            Intent intent = new Intent(this, WidgetDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }



    /**
     * Listens to its own graphic items so it can recycle each item's bitmap and reset the tap
     * streak when an animation ends.
     */
    public class MyWallpaperEngine extends Engine implements GraphicItem.AnimationListener {

        /**
         * A tapped falling item is re-tagged as collected. That stops a second tap from hitting
         * it, and its later end no longer resets the tap streak.
         */
        private static final String TAG_COLLECTED_OBJECT = "collected";
        private static final String TAG_FALLING_OBJECT = "falling";
        private static final String TAG_EXPLODING_OBJECT = "exploding";
        /**
         * Wall-clock time when the engine last went hidden, 0 until then. On becoming visible, the
         * scroll catches up by the time passed since.
         */
        private long mInvisibleStartTime;
        private int mHeight;
        private int mWidth;
        /**
         * Scroll position in strip pixels, where the strip is scaled to the screen height. draw
         * wraps it to mTotalLoadedWidth once that is known.
         */
        private float mOffset;
        private boolean mVisible;
        private boolean mIsLoadingStarted;
        /**
         * The launcher's x pixel offset. It is subtracted from mOffset, so swiping between home
         * screens shifts the view over the strip.
         */
        private int mScreenOffset;
        private List<SpriteItem> mSpriteItems = new ArrayList<>();
        /**
         * Pixels per second of scrolling. loadSettings replaces it for speed settings 0 to 4, and
         * any other number keeps the current value.
         */
        private float mMovePixelsPerSec = 1000.0f;

        /**
         * Heap limit in KB, with one eighth of it as the object cache budget. For example, a 256
         * MB heap gives 262144 KB and a 32768 KB budget.
         */
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        /**
         * Holds at most four scaled photos, counted by entries because it has no sizeOf. Every
         * removed bitmap is recycled, including one replaced by a put under the same key and those
         * dropped by evictAll.
         */
        private LruCache<Integer, Bitmap> mBitmapCache = new LruCache<Integer, Bitmap>(4) {
            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                oldValue.recycle();
            }
        };
        private long mLastDrawTime;

        /**
         * Sized in KB against the budget above. Callers get copies, so recycling an evicted
         * original does not touch bitmaps that items on screen are drawing.
         */
        private LruCache<Integer, Bitmap> mObjectsBitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                oldValue.recycle();
            }
        };

        /**
         * Created while the engine is constructed, on the main thread. Frames, falling-object
         * spawns and item additions all run through it.
         */
        private final Handler handler = new Handler();
        /**
         * The same runnable is posted and removed each time, so removeCallbacks cancels a pending
         * frame before another is scheduled.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * The first photo's decoded height divided by the screen height. Multiplying a strip
         * offset by it gives a key in photosInfo units; for example, 1080 / 1920 = 0.5625.
         */
        private float mPhotoScale = 0;
        /**
         * Drawn in insertion order each frame, so later items appear on top. A tap searches the
         * list from the end for the same reason.
         */
        private List<GraphicItem> mGraphicItems = new ArrayList<>();
        /**
         * Sum of the scaled widths of every loaded photo, set only when a load finishes. It stays
         * 0 before that, so nothing wraps while photos are still arriving.
         */
        private int mTotalLoadedWidth;
        // Filled by the load task while frames read it, so it must be safe across threads.
        private ConcurrentSkipListMap<Integer, JniBitmapHolder> mNativeBitmapCache = new ConcurrentSkipListMap<>();

        /**
         * Settings load first, so the speed and falling flags are ready before any frame. The
         * posted frame does not repost itself while mVisible is still false;
         * onVisibilityChanged(true) starts the loop.
         */
        public MyWallpaperEngine(Context context) {
            loadSettings();
            mInvisibleStartTime = 0;
            mOffset = 0;
            mScreenOffset = 0;
            BillingHelper.getInstance().recheckPurchase();
            handler.post(drawRunner);
        }




        private void showExplosion(RectF bounds) {
        }

        /**
         * Decodes off the main thread, fits the icon inside w by h while keeping its shape, and
         * starts it above the top edge. For example, a 400x200 icon with w = h = 300 gets scale
         * 0.75 and becomes 300x150.
         */
        private void addFallingObject(final int w, final int h, final float x, final int picResId, final boolean rotate) {
            new RunningTask<Void>() {
                @Override
                protected Void doInBackground() {
                    Bitmap icon = getObjectBitmap(picResId);

                    // The smaller ratio wins, so neither side is larger than the box it was given.
                    float scale = Math.min((float)w / icon.getWidth(), (float)h / icon.getHeight());

                    float objectWidth = icon.getWidth() * scale;
                    float objectHeight = icon.getHeight() * scale;

                    // The item's top ends up at startY minus half the height, which is -1.5 times
                    // the height, so it enters from fully off screen.
                    float startY = 0 - objectHeight;
                    // The fall speed is a random int from 100 to 799, and the optional spin is a
                    // random float from -600 to 600.
                    GraphicItem graphicItem = new GraphicItem(icon, x - objectWidth / 2, startY - objectHeight / 2, (int) objectWidth, (int) objectHeight,
                            0,
                            new GraphicItem.Animation(GraphicItem.AnimationType.FALL, getRandomNumber(100, 800))
                    );

                    if (rotate) {
                        graphicItem.addAnimation(new GraphicItem.Animation(GraphicItem.AnimationType.ROTATE, getRandomNumber(-600.0f, 600.0f)));
                    }
                    graphicItem.tag = TAG_FALLING_OBJECT;
                    graphicItem.setAnimationListener(MyWallpaperEngine.this);
                    // The finished item is handed to the main thread, which alone changes
                    // mGraphicItems.
                    addGraphicItem(graphicItem);
                    return null;
                }
            }.execute();
        }

        /**
         * Picks a random click object, centres it on the tap point, and lets it grow at a random
         * rate of 0.04 to 0.10 while fading out over 300 to 499. It starts at alpha 180.
         */
        private void addExplodingObject(final int w, final int h, final float x, final float y) {
                new RunningTask<Void>() {
                    @Override
                    protected Void doInBackground() {
                        Data data = Data.getInstance(MovingWallpaperService.this);
                        // With no click objects configured, the tap draws nothing.
                        if (data.onClickObjects == null || data.onClickObjects.length == 0) {
                            return null;
                        }

                        // The upper bound is exclusive, so the index runs from 0 to length minus
                        // 1.
                        int objectId = getRandomNumber(0, data.onClickObjects.length);
                        Item item = data.onClickObjects[objectId];
                        Bitmap icon = getObjectBitmap(item.resId);

                        float scale = Math.min((float) w / icon.getWidth(), (float) h / icon.getHeight());
                        float objectWidth = icon.getWidth() * scale;
                        float objectHeight = icon.getHeight() * scale;

                        GraphicItem graphicItem = new GraphicItem(icon, x - objectWidth / 2, y - objectHeight / 2, (int) objectWidth,
                                (int) objectHeight, 0, new GraphicItem.Animation(
                                GraphicItem.AnimationType.EXPEND, getRandomNumber(0.04f, 0.10f)
                        ), new GraphicItem.Animation(
                                GraphicItem.AnimationType.FADEOUT, getRandomNumber(300, 500)
                        ));
                        graphicItem.tag = TAG_EXPLODING_OBJECT;
                        graphicItem.setAlpha(180);
                        graphicItem.setAnimationListener(MyWallpaperEngine.this);
                        addGraphicItem(graphicItem);

                        return null;
                    }
                }.execute();
        }

        /**
         * Adds on the main thread, which alone draws, taps and removes mGraphicItems.
         */
        private void addGraphicItem(final GraphicItem graphicItem) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mGraphicItems.add(graphicItem);
                }
            });
        }

        /**
         * Each resource is decoded once and cached. Every call returns a new mutable copy, so each
         * item owns its bitmap and can recycle it when its animation ends without touching the
         * cache.
         */
        public Bitmap getObjectBitmap(int resId) {
            Bitmap bitmap = mObjectsBitmapCache.get(resId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(MovingWallpaperService.this.getResources(), resId);
                mObjectsBitmapCache.put(resId, bitmap);
            }
            return bitmap.copy(bitmap.getConfig(), true);
        }

        /**
         * Replaces the item's running animations with a shrink at -0.1, a fade over 700 and a fall
         * at 800, so a collected object shrinks away.
         */
        private void implodeObject(GraphicItem item) {
            item.clearAnimations();
            item.addAnimation(new GraphicItem.Animation(GraphicItem.AnimationType.EXPEND, -0.1f));
            item.addAnimation(new GraphicItem.Animation(GraphicItem.AnimationType.FADEOUT, 700));
            item.addAnimation(new GraphicItem.Animation(GraphicItem.AnimationType.FALL, 800));
        }

        private void startFallingObjects() {
            // Schedules only the first spawn, after a random delay from FALLING_ITEMS_FREQ_MIN up
            // to FREQ_MAX. mFallingObjectRunner then reposts itself.
            if (mFallingItemsOn && mSelectedFallingItems.length > 0) {
                handler.postDelayed(mFallingObjectRunner, getRandomNumber(Const.FALLING_ITEMS_FREQ_MIN, Const.FALLING_ITEMS_FREQ_MAX));
            }
        }

        private void stopFallingObjects() {
            // Cancels the next pending spawn. Items already falling keep running.
            handler.removeCallbacks(mFallingObjectRunner);
        }

        /**
         * Returns a value from min up to max minus 1, swapping the bounds when given reversed;
         * (100, 800) gives 100 to 799. min and max must differ, since nextInt(0) throws
         * IllegalArgumentException.
         */
        private int getRandomNumber(int min, int max) {
            if (max < min) {
                int tmp = min;
                min = max;
                max = tmp;
            }
            Random r = new Random();
            return r.nextInt(max - min) + min;
        }

        /**
         * Float version: r.nextFloat() is in [0, 1), so the result runs from min up to just below
         * max.
         */
        private float getRandomNumber(float min, float max) {
            if (max < min) {
                float tmp = min;
                min = max;
                max = tmp;
            }
            Random r = new Random();
            return r.nextFloat() * (max - min) + min;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            Log.i("test", "mVisible=" + mVisible);
            if (mVisible) {
                // lastShown holds the times those activities were last shown. The 3000 ms gaps
                // keep the ad from opening right after either of them.
                long timeSinceShowAd = new Date().getTime() - SetWallpaperActivity.lastShown;
                long timeSinceShowSettings = new Date().getTime() - WallpaperSettingsActivity.lastShown;
                // The ad needs all of these: not yet shown by this service, a preview engine, no
                // premium, and both gaps past 3 s.
                if (!mShownAd && isPreview() && !BillingHelper.getInstance().isPremium
                        && timeSinceShowAd > 3000 && timeSinceShowSettings > 3000 ) {
                    Intent intent = new Intent(MovingWallpaperService.this, SetWallpaperActivity.class);
                    intent.putExtra(SetWallpaperActivity.EXTRA_FROM_PREVIEW, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MovingWallpaperService.this.startActivity(intent);
                    mShownAd = true;
                }

                // Only the real home-screen wallpaper offers the widget dialog, not the preview.
                if (!isPreview()) {
                    showWidgetDialog();
                }

                // Counts only whole seconds of hidden time. For example, 2500 ms hidden at 25 px/s
                // adds 2 * 25 = 50 px, reduced modulo the strip width; draw wraps mOffset itself.
                if (mInvisibleStartTime > 0 && mTotalLoadedWidth > 0) {
                    long timePass = new Date().getTime() - mInvisibleStartTime;
                    mOffset += (timePass / 1000) * mMovePixelsPerSec % mTotalLoadedWidth;
                }
                // Restarts the frame loop and the spawn timer that were stopped when the engine
                // was hidden.
                handler.post(drawRunner);
                startFallingObjects();
            } else {
                // Hiding stops frames and spawns and ends every item, so no object bitmaps stay
                // alive while the wallpaper cannot be seen.
                handler.removeCallbacks(drawRunner);
                stopFallingObjects();
                destroyAllGraphicItems();
                mInvisibleStartTime = new Date().getTime();
                // The next frame counts as the first, so only the catch-up counts the hidden time.
                mLastDrawTime = 0;
            }
        }

        /**
         * Forces each item to end, which runs the listener that recycles its bitmap. Items then
         * flagged mAnimationEnded are dropped from the list.
         */
        private void destroyAllGraphicItems() {
            for (GraphicItem item : mGraphicItems) {
                item.onAnimationEnd();
            }
            removeFinishedGraphicItems();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            handler.removeCallbacks(drawRunner);
            mBitmapCache.evictAll();
        }

        @Override
        public synchronized void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            boolean heightChanged = height != mHeight;
            mWidth = width;
            mHeight = height;

            // Loads once per engine, and again for a new height. mHeight must already be set,
            // because every photo width and mPhotoScale are derived from it.
            if (!mIsLoadingStarted || heightChanged) {
                mIsLoadingStarted = true;
                // Cancels any running load and frees the old native photos before the new load
                // starts.
                clearAll();
                fillNativeCacheAsync();
            }

            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            handler.removeCallbacks(drawRunner);
            mScreenOffset = xPixelOffset;
            draw();
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        private double getDistance(float x1, float y1, float x2, float y2) {
            return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Touches reach the engine only because onCreate enables touch events.
            mGestureDetector.onTouchEvent(event);
            super.onTouchEvent(event);
        }

        /**
         * Runs on the main thread. The first frame after a start or a hide gets an elapsed time of
         * 0, so the scroll does not jump. Nothing is drawn until at least one photo is in the
         * native cache.
         */
        private synchronized void draw() {

            handler.removeCallbacks(drawRunner);
            long drawStartTime = new Date().getTime();
            long timeSinceLastDraw;
            if (mLastDrawTime == 0) {
                timeSinceLastDraw = 0;
            } else {
                timeSinceLastDraw = drawStartTime - mLastDrawTime;
            }
            mLastDrawTime = drawStartTime;

            if (mNativeBitmapCache.size() > 0) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        // The view's left edge in strip pixels, rounded and wrapped, while mOffset
                        // itself keeps its fraction.
                        float localOffset = Math.round(mOffset - mScreenOffset);

                        if(mTotalLoadedWidth > 0){
                            localOffset = localOffset % mTotalLoadedWidth;
                        }

                        // Returns the start key of the rightmost photo drawn, which tells
                        // loadNextPhoto what to prepare next.
                        int lastPhotoOffset = drawBackground(canvas, localOffset);

                        loadNextPhoto(lastPhotoOffset);

                        // A widget update runs only for non-preview engines, inside
                        // updateWidgetInfo.
                        updateWidgetInfo(localOffset);

                        drawGraphicItems(canvas, timeSinceLastDraw);

                        drawSpriteItems(canvas, timeSinceLastDraw);
                    }
                    // Advances even when no canvas could be locked. For example, 15 ms at 25 px/s
                    // adds 0.375 px, and the fractions add up across frames.
                    mOffset += (timeSinceLastDraw / 1000f) * mMovePixelsPerSec;
                    if(mTotalLoadedWidth > 0){
                        mOffset = mOffset % mTotalLoadedWidth;
                    }
                } catch (Exception e) {
                    Log.e("test", "err=" + e.getMessage());
                    e.printStackTrace();
                }

                if (canvas != null) {
                    try {
                        // Posting in its own try lets a failed frame still release the canvas it
                        // locked.
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            // Reschedules only while visible; a hidden engine lets the loop stop here.
            if (mVisible) {
                long drawTime = new Date().getTime() - drawStartTime;
                long timeTillNextDraw = REFRESH_MILLIS - drawTime;
                handler.postDelayed(drawRunner, Math.max(0, timeTillNextDraw));
            }
        }

        private void drawSpriteItems(Canvas canvas, long timeSinceLastDraw) {
            Iterator<SpriteItem> iter = mSpriteItems.iterator();
            while (iter.hasNext()) {
                iter.next().draw(canvas, timeSinceLastDraw);
            }
        }

        private void drawGraphicItems(Canvas canvas, long timeSinceLastDraw) {
            for(GraphicItem item : mGraphicItems){
                item.draw(canvas, timeSinceLastDraw);
            }
            removeFinishedGraphicItems();
        }


        /**
         * ceilingKey(last + 1) finds the next photo's start. Past the last photo it is null, and
         * the strip wraps to key 0.
         */
        private void loadNextPhoto(int lastPhotoOffset) {
            Integer nextPhotoStart = mNativeBitmapCache.ceilingKey(lastPhotoOffset + 1);
            if(nextPhotoStart == null){
                nextPhotoStart = 0;
            }
            loadPhotoToCacheAsync(nextPhotoStart);
        }

        /**
         * Walks the screen from left to right, drawing each photo that covers column x and moving
         * x to that photo's right edge. Past the strip's end it draws from the wrapped position at
         * x. For example, with total 3000 and offset 2500, a 1000-wide photo at key 2000 draws at
         * -500; at x = 500 the walk wraps to key 0.
         */
        private int drawBackground(Canvas canvas, float offset) {
            int x = 0;
            int photoStart;
            int firstPictureOffset = -1;
            int counter = 0;
            while (true) {
                photoStart = mNativeBitmapCache.floorKey((int) (x + offset + 1));
                int photoXPosition = (int) (photoStart - offset);
                if (x + offset >= mTotalLoadedWidth && mTotalLoadedWidth > 0) {
                    photoStart = mNativeBitmapCache.floorKey((int) ((x + offset) % mTotalLoadedWidth));
                    photoXPosition = x;
                }


                if (firstPictureOffset == -1) {
                    firstPictureOffset = photoStart;
                }

                Bitmap photoBitmap = getPhotoBitmap(photoStart);
                canvas.drawBitmap(photoBitmap, photoXPosition, 0, new Paint());

                x = photoXPosition + photoBitmap.getWidth();

                // Stops at the screen's right edge or after 21 draws, whichever comes first.
                if (x >= mWidth || counter++ >= 20) {  // limits the number of photos drawn in one pass
                    break;
                }

            }
            return photoStart;
        }

        /**
         * Each frame starts a task that maps the view offset to a photosInfo key with mPhotoScale.
         * For example, offset 2000 at scale 0.5625 gives floorEntry(1126). The widgets refresh
         * only when the photo changes.
         */
        private void updateWidgetInfo(final float offset) {
            if(!isPreview()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        PhotoInfo p = Data.getInstance(MovingWallpaperService.this).photosInfo.floorEntry((int) (offset * mPhotoScale + 1)).getValue();
                        if (!p.equals(currentPhotoInfo)) {
                            currentPhotoInfo = p;
                            updateWidgets();
                        }
                        return null;
                    }
                }.execute();
            }
        }

        /**
         * Builds and caches the scaled bitmap off the main thread, so the next draw of that photo
         * finds it ready.
         */
        private void loadPhotoToCacheAsync(final int key) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    getPhotoBitmap(key);
                    return null;
                }
            }.execute();
        }

        private void fillNativeCacheAsync2() {
            new RunningTask<Void>() {
                @Override
                protected Void doInBackground() {
                    int photoStart = 0;
                    for (int i = PICS_FIRST; i <= PICS_LAST; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        Bitmap picBitmap = BitmapFactory.decodeResource(MovingWallpaperService.this.getResources(),
                                 MovingWallpaperService.this.getResources().getIdentifier(PICS_PREFIX + i,
                                        "drawable", getApplicationInfo().packageName));
                        int requiredWidth = (int) (((float)picBitmap.getWidth() / picBitmap.getHeight()) * mHeight);

                        // fill data for scaling offsets
                        if (mPhotoScale == 0) {
                            mPhotoScale = (float)picBitmap.getHeight() / mHeight;
                        }

                        JniBitmapHolder jniWrapper = new JniBitmapHolder(picBitmap);
                        picBitmap.recycle();
                        mNativeBitmapCache.put(photoStart, jniWrapper);
                        photoStart += requiredWidth;
                    }
                    mTotalLoadedWidth = photoStart;
                    Log.i("test", "photos loaded");
                    return null;
                }
            }.execute();
        }

        /**
         * Decodes each photo id in order and records its width at screen height. Each photo is
         * stored in a native holder keyed by its running start, and the heap bitmap is recycled.
         * For example, a 1600x1200 photo at height 1920 is 2560 wide, so the next photo's key is
         * 2560.
         */
        private void fillNativeCacheAsync() {
            new RunningTask<Void>() {
                @Override
                protected Void doInBackground() {
                    int photoStart = 0;
                    // Starts from an empty strip: keys and scale of an earlier load may differ.
                    mNativeBitmapCache.clear();
                    mPhotoScale = 0;
                    mTotalLoadedWidth = 0;

                    // The ids come from Data in the order they will appear along the strip.
                    int[] photosResIds = Data.getInstance(MovingWallpaperService.this.getApplicationContext()).getPhotosResIds();

                    for (int i = 0; i < photosResIds.length; i++) {
                        // cancel(true) from clearAll is seen here between photos.
                        // mTotalLoadedWidth then holds the width loaded so far.
                        if (isCancelled()) {
                            break;
                        }
                        Bitmap picBitmap = BitmapFactory.decodeResource(MovingWallpaperService.this.getResources(), photosResIds[i]);
                        int requiredWidth = (int) (((float)picBitmap.getWidth() / picBitmap.getHeight()) * mHeight);

                        // fill data for scaling offsets
                        if (mPhotoScale == 0) {
                            // Only the first photo sets the scale, so the photosInfo mapping
                            // assumes every photo has that height.
                            mPhotoScale = (float)picBitmap.getHeight() / mHeight;
                        }

                        JniBitmapHolder jniWrapper = new JniBitmapHolder(picBitmap);
                        picBitmap.recycle();
                        mNativeBitmapCache.put(photoStart, jniWrapper);
                        photoStart += requiredWidth;
                    }
                    // Published only after the loop, so frames drawn mid-load wrap nothing and
                    // draw the photos already present.
                    mTotalLoadedWidth = photoStart;
                    Log.i("test", "photos loaded");
                    return null;
                }
            }.execute();
        }

        /**
         * Returns the screen-height bitmap of the photo whose native holder has the largest key at
         * or below offset; callers pass photo start keys. For example, a 1600x1200 photo on a
         * 1920-high screen becomes 2560x1920.
         */
        private Bitmap getPhotoBitmap(int offset) {
            // locks per photo key so the same photo isn't decoded twice at once
            synchronized ((offset + "").intern()) {
                Bitmap bitmap = mBitmapCache.get(offset);
                // Entries evicted from mBitmapCache are recycled, so a recycled bitmap is rebuilt
                // rather than returned.
                if (bitmap == null || bitmap.isRecycled()) {
                    JniBitmapHolder holder = mNativeBitmapCache.floorEntry(offset).getValue();
                    bitmap = holder.getBitmap();
                    // If the holder returns no bitmap, null is returned and nothing is cached.
                    if (bitmap != null) {
                        int requiredWidth = (int) (((float)bitmap.getWidth() / bitmap.getHeight()) * mHeight);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, requiredWidth, mHeight, false);
                        // createScaledBitmap can return its input when the size already matches,
                        // so the source is recycled only when a new bitmap was made.
                        if (scaledBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = scaledBitmap;
                        mBitmapCache.put(offset, bitmap);
                        if (isPreview()) {
                            Log.i("test", "bitmap loaded: " + offset);
                        }
                    }
                }
                return bitmap;
            }
        }

        @Override
        public void onDestroy() {
            // Undoes what onCreate registered and frees all bitmaps. The widgets are refreshed
            // once more for the real wallpaper.
            super.onDestroy();

            clearAll();

            unregisterReceiver(mReceiver);
            EventBus.getDefault().unregister(this);
            if (!isPreview()) {
                updateWidgets();
            }
            Log.i("test", "service destroy");
        }

        /**
         * Cancels the tracked tasks, frees every native photo, evicts both caches so their bitmaps
         * are recycled, and recycles each item's bitmap.
         */
        public void clearAll() {
            for(RunningTask task : mRunningTasks) {
                task.cancel(true);
            }
            for (Map.Entry<Integer, JniBitmapHolder> photoEntry : mNativeBitmapCache.entrySet()) {
                photoEntry.getValue().freeBitmap();
            }
            mBitmapCache.evictAll();
            mObjectsBitmapCache.evictAll();
            for (GraphicItem graphicItem : mGraphicItems) {
                graphicItem.recycleBitmap();
            }
        }



        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the system delivers no touches, so onTouchEvent never runs.
            setTouchEventsEnabled(true);
            // Registrations here are undone in onDestroy, so each engine instance must register
            // only once.
            EventBus.getDefault().register(this);

            IntentFilter filter = new IntentFilter("com.example.holylandlivewallpaper.APPLY_SETTINGS");
            filter.addAction(MovingWallpaperService.BROADCAST_PREV);
            filter.addAction(MovingWallpaperService.BROADCAST_NEXT);
            registerReceiver(mReceiver, filter);

            if (!isPreview()) {
                updateWidgets();
            }

        }

        /**
         * Runs on the main thread. Premium status changes the allowed falling items in
         * loadSettings, so settings, widgets and the photo strip are all rebuilt.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPurchaseUpdatedEvent(BillingHelper.PremiumChangedEvent event) {
            clearAll();
            loadSettings();
            updateWidgets();
            fillNativeCacheAsync();
        }

        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The settings action only rereads preferences, while next and previous move
                // mOffset and leave the next frame to show the jump.
                switch (intent.getAction()) {
                    case "com.example.holylandlivewallpaper.APPLY_SETTINGS":
                        loadSettings();
                        break;
                    case BROADCAST_NEXT: {
                        // Converts the view's left edge into photosInfo units and takes the next
                        // photo start. It then converts back to strip pixels, plus 1 so the view
                        // lands just inside that photo. For example, scale 0.5 and a view at 1000
                        // give key 500; a next key of 800 gives 1601.
                        Integer nextPhotoStart = Data.getInstance(MovingWallpaperService.this).photosInfo.higherKey((int) ((mOffset - mScreenOffset) * mPhotoScale)) ;
                        if (nextPhotoStart != null) {
                            nextPhotoStart = (int) (nextPhotoStart / mPhotoScale) + 1;
                        } else {
                            nextPhotoStart = 0;
                        }

                        // mScreenOffset is added back because draw subtracts it again.
                        mOffset = nextPhotoStart + mScreenOffset;
                        break;
                    }
                    case BROADCAST_PREV:
                        Integer curPhotoStart = Data.getInstance(MovingWallpaperService.this).photosInfo.floorKey((int) ((mOffset - mScreenOffset) * mPhotoScale));
                        // The photo before the current one; when the current one is first, lastKey
                        // wraps to the last photo.
                        Integer prevPhotoStart = Data.getInstance(MovingWallpaperService.this).photosInfo.floorKey(curPhotoStart - 1);
                        if (prevPhotoStart == null) {
                            prevPhotoStart = Data.getInstance(MovingWallpaperService.this).photosInfo.lastKey();
                        }

                        prevPhotoStart = (int) (prevPhotoStart / mPhotoScale) + 1;

                        mOffset = prevPhotoStart + mScreenOffset;
                        break;
                }
            }
        };
        /**
         * Counts falling items collected since the last one that fell away untouched. Reaching
         * Const.ITEMS_CLICK_TO_RATE opens the rating dialog and starts the count again.
         */
        private int mFallingItemsClickedInARow = 0;

        private GestureDetector mGestureDetector = new GestureDetector(MovingWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture from its first touch.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                int explosionSize = getRandomNumber(200,600);

                float x = event.getX();
                float y = event.getY();

                boolean clicked = false;
                if (mCollectFallingItemsOn) {
                    ListIterator<GraphicItem> iter = mGraphicItems.listIterator(mGraphicItems.size());
                    GraphicItem item;
                    while (iter.hasPrevious()) {
                        item = iter.previous();
                        if (item.tag.equals(TAG_FALLING_OBJECT) && item.getBounds().contains(x, y)) {
                            clicked = true;
                            implodeObject(item);
                            mFallingItemsClickedInARow++;
                            if (mFallingItemsClickedInARow == Const.ITEMS_CLICK_TO_RATE) {
                                mFallingItemsClickedInARow = 0;
                                showRatingDialog();
                            }
                            item.tag = TAG_COLLECTED_OBJECT;
                            Log.i("test", "mFallingItemsClickedInARow=" + mFallingItemsClickedInARow);
                            break;
                        }
                    }
                }

                if (!clicked) {
                    if (mClickAnimationOn) {
                        addExplodingObject(explosionSize, explosionSize, x, y);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });


        /**
         * Adds itself to mRunningTasks before starting and removes itself after finishing, both on
         * the main thread, so clearAll can cancel loads still in flight. Subclasses implement the
         * no-argument doInBackground.
         */
        private abstract class RunningTask<Result> extends AsyncTask<Void, Void, Result> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mRunningTasks.add(this);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                mRunningTasks.remove(this);
            }

            protected abstract Result doInBackground();
            @Override
            protected Result doInBackground(Void... params) {
                return doInBackground();
            }
        }


        private List<RunningTask> mRunningTasks = new ArrayList<>();
        /**
         * Indices into Data's fallingObjects, taken from the multi-select preference and, without
         * premium, stripped of pro items.
         */
        private Integer[] mSelectedFallingItems = new Integer[0];
        private Boolean mFallingItemsOn = true;
        private Boolean mCollectFallingItemsOn = true;
        private Boolean mClickAnimationOn = true;

        /**
         * Stops repeating when nothing is selected or there are no falling objects. Until the
         * surface width is known it skips the spawn but keeps the timer running. The x range keeps
         * a whole object on screen: from size / 2 up to width - size / 2.
         */
        private Runnable mFallingObjectRunner = new Runnable() {
            @Override
            public void run() {
                if (mSelectedFallingItems == null || mSelectedFallingItems.length == 0) {
                    return;
                }

                Data data = Data.getInstance(getApplicationContext());
                if (data.fallingObjects == null || data.fallingObjects.length == 0) {
                    return;
                }

                int objectSize = getRandomNumber(200,600);

                if (mWidth > 0) {
                    Item item = data.fallingObjects[mSelectedFallingItems[getRandomNumber(0, mSelectedFallingItems.length)]];
                    int objectResId = item.resId;

                    addFallingObject(objectSize, objectSize,
                            getRandomNumber((int) (objectSize / 2f), mWidth - (int) (objectSize / 2f)), objectResId, item.rotate);
                }

                handler.postDelayed(this, getRandomNumber(Const.FALLING_ITEMS_FREQ_MIN, Const.FALLING_ITEMS_FREQ_MAX));
            }
       };

        /**
         * Accepts a stored Boolean or a String such as "true". Anything else, including a missing
         * key, falls back to the boolean resource default.
         */
        private Boolean getPrefBoolean(SharedPreferences p, int keyId, int defaultValueId) {
            Object objValue = p.getAll().get(getString(keyId));
            Log.i("test", getString(keyId) + " - " + (objValue == null ? "null" : objValue.toString()));
            Boolean value;
            if (objValue instanceof Boolean) {
                value = (Boolean) objValue;
            } else if (objValue instanceof String) {
                value = Boolean.parseBoolean((String) objValue);
            } else {
                value = getResources().getBoolean(defaultValueId);
            }
            return value;
        }

        /**
         * Rereads speed and item settings and restarts the spawn timer if visible. When falling
         * items are off, the collect flag and selection keep their earlier values and the timer
         * stays stopped.
         */
        private void loadSettings() {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(MovingWallpaperService.this);

            String speedValue = getPrefString(p, R.string.pref_key_speed, R.string.pref_default_speed);

            // The speed is stored as a string, so a non-numeric value throws NumberFormatException
            // here.
            int speedI = Integer.parseInt(speedValue);
            switch (speedI) {
                case 0: // VERY_SLOW,
                    mMovePixelsPerSec = 4.0f;
                    break;
                case 1: // SLOW
                    mMovePixelsPerSec = 10.0f;
                    break;
                case 2: // Normal,
                    mMovePixelsPerSec = 25.0f;
                    break;
                case 3: // FAST,
                    mMovePixelsPerSec = 100.0f;
                    break;
                case 4: // VERY FAST,
                    mMovePixelsPerSec = 300.0f;
                    break;
            }
            stopFallingObjects();
            mFallingItemsOn = getPrefBoolean(p, R.string.pref_key_activate_falling_items, R.bool.pref_default_activate_falling_items);
            if (mFallingItemsOn) {
                mCollectFallingItemsOn = getPrefBoolean(p, R.string.pref_key_collect, R.bool.pref_default_collect);
                mSelectedFallingItems = MultiPhotoPreference.parseSelectionString(p.getString(getString(R.string.pref_key_falling_items), ""));
                // Without premium, pro items are removed. For example, a selection [0, 3, 5] where
                // item 3 is pro becomes [0, 5].
                if(!BillingHelper.getInstance().isPremium){
                    // removing "pro" Items from selectedItemsIds
                    List<Integer> selectedItems = new ArrayList<>(Arrays.asList(mSelectedFallingItems));
                    ListIterator<Integer> iter = selectedItems.listIterator();
                    Item[] items = Data.getInstance(getApplicationContext()).fallingObjects;
                    while (iter.hasNext()) {
                        if (items[iter.next()].isPro) {
                            iter.remove();
                        }
                    }
                    mSelectedFallingItems = selectedItems.toArray(new Integer[0]);
                }

                if (mVisible) {
                    startFallingObjects();
                }
            }

            // Read whether falling items are on or off, since tap bursts do not depend on them.
            mClickAnimationOn = getPrefBoolean(p, R.string.pref_key_click_animation, R.bool.pref_default_click_animation);
        }

        private String getPrefString(SharedPreferences p, int keyId, int defaultValueId) {
            return p.getString(getString(keyId), getString(defaultValueId));
        }

        /**
         * The bitmap is the item's own copy from getObjectBitmap, so recycling it leaves the cache
         * intact. Only an item still tagged falling, one that was never collected, breaks the
         * streak.
         */
        @Override
        public void onAnimationEnd(GraphicItem item, Bitmap bitmap) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (item.tag.equals(TAG_FALLING_OBJECT)) {
                mFallingItemsClickedInARow = 0;
            }
        }

        /**
         * Removes through the iterator, so the list can shrink while it is being walked. It runs
         * after each frame's drawing pass.
         */
        private void removeFinishedGraphicItems() {
            Iterator<GraphicItem> iter = mGraphicItems.iterator();
            while(iter.hasNext()) {
                GraphicItem item = iter.next();
                if (item.mAnimationEnded) {
                    iter.remove();
                }
            }
        }
    }
}
