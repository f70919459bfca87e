/*
 * Animates pictures from the shared fallingObjects array dropping down the view. One Timer
 * invalidates every 20 ms while another adds items. Each item is decoded in an AsyncTask and put
 * into mGraphicItems under mLock, which drawing, cleanup and detach also hold. Detaching stops
 * both timers and recycles every bitmap, and attaching restarts the timers. No item is added until
 * layout has given the view a nonzero size.
 */
package io.ixdalor.core.UI.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import io.ixdalor.core.Const;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.GraphicItem;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.Timer;
import io.ixdalor.core.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FallingObjectsPreview extends View {
    private static final int ICONS_SPEED = 200;
    private static final int MAX_ITEMS_AT_ONCE = 5;

    private List<GraphicItem> mGraphicItems;
    private Timer mDrawTimer = new Timer(20) {
        @Override
        public void onTick(Timer which) {
            invalidate();
        }
    };
    private Item[] mFallingObjects;
    /**
     * Wall-clock time when the last onDraw finished; it is 0 until the first draw, which makes
     * that draw pass an elapsed time of 0.
     */
    private long mDrawEndTime;
    /**
     * Guards mGraphicItems, which the background task writes while the UI thread iterates it.
     */
    private Object mLock = new Object();
    private AsyncTask<Void, Void, Void> mItemLoadTask;
    private boolean mFastMode;

    private Timer mAddItemsTimer = new Timer(2000) {
        @Override
        public void onTick(Timer which) {
            // In normal mode each tick rerolls the interval before adding. Timer reads interval
            // after onTick returns, so the new value sets the delay to the next tick.
            if (!mFastMode) {
                mAddItemsTimer.interval = Utils.getRandomNumber(Const.FALLING_ITEMS_FREQ_MIN, Const.FALLING_ITEMS_FREQ_MAX);
            }
            addFallingItem();
        }
    };

    public FallingObjectsPreview(Context context) {
        super(context);
        init();
    }

    public FallingObjectsPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        init();
    }

    private void loadAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.PreviewFallingObjects, 0, 0);
        try {
            // Defaults to normal mode. The Context-only constructor skips this method, so such
            // views never use fast mode.
            mFastMode = a.getBoolean(R.styleable.PreviewFallingObjects_fast_mode, false);
        } catch (Exception e) {
            Log.e("test", "e=" + e.getMessage());
        } finally {
            a.recycle();
        }
    }

    private void init() {
        mGraphicItems = new ArrayList<>();
        mFallingObjects = Data.getInstance(getContext()).fallingObjects;
        mDrawTimer.start();
        mAddItemsTimer.start();
        // Timers start before the view has a size, and addFallingItem does nothing while width or
        // height is 0, so the first real item waits for this listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Stopping first clears the pending tick, so the restart below posts with the new
                // interval. In fast mode a 600 px tall view gives 600 / 200 * 1000 / 1.5 = 2000
                // ms.
                mAddItemsTimer.stop();
                if (mFastMode) {
                    // Fall time across the view's height, shortened so items overlap
                    mAddItemsTimer.interval = (int) ((getHeight() / (float) ICONS_SPEED * 1000) / 1.5f);
                } else {
                    mAddItemsTimer.interval = Utils.getRandomNumber(Const.FALLING_ITEMS_FREQ_MIN, Const.FALLING_ITEMS_FREQ_MAX);
                }
                addFallingItem();
                mAddItemsTimer.start();
            }
        });
    }

    private void addFallingItem() {
        removeFinishedGraphicItems();
        if (mGraphicItems.size() < MAX_ITEMS_AT_ONCE) {
            final int width = getWidth();
            final int height = getHeight();
            final Resources res = getResources();

            if (width == 0 || height == 0) {
                return;
            }

            mItemLoadTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (mFallingObjects != null && mFallingObjects.length != 0) {
                        // Icons are scaled to fit a square a third of the shorter side, keeping
                        // their aspect ratio. In a 900 x 1500 view size is 300, and a 600 x 400
                        // icon gets scale 0.5, so w = 300 and h = 200.
                        final int size = (int) (Math.min(width, height) / 3f);
                        Item item = mFallingObjects[Utils.getRandomNumber(0, mFallingObjects.length)];
                        final int picResId = item.resId;
                        Bitmap icon = BitmapFactory.decodeResource(res, picResId);
                        final float scale = Math.min(size / (float) icon.getWidth(), size / (float) icon.getHeight());
                        final float w = icon.getWidth() * scale;
                        final float h = icon.getHeight() * scale;
                        final float y = 0 - h;
                        // The centre, so that the whole item stays inside the width.
                        float x = Utils.getRandomNumber(0, width - size) + size / 2f;
                        // GraphicItem receives x and y each shifted by half of w and h, for
                        // example a y of -300 when h = 200. Items marked rotate also spin at a
                        // random rate.
                        GraphicItem graphicItem = new GraphicItem(icon, x - w / 2f, y - h / 2f,
                                (int) w, (int) h, 0,
                                new GraphicItem.Animation(GraphicItem.AnimationType.FALL, ICONS_SPEED));
                        if (item.rotate) {
                            graphicItem.addAnimation(new GraphicItem.Animation(GraphicItem.AnimationType.ROTATE,
                                    Utils.getRandomNumber(-600f, 600f)));
                        }
                        // The bitmap is recycled when the item's animation ends; the finished item
                        // itself is dropped later by removeFinishedGraphicItems.
                        graphicItem.setAnimationListener(new GraphicItem.AnimationListener() {
                            @Override
                            public void onAnimationEnd(GraphicItem graphicItem, Bitmap bitmap) {
                                bitmap.recycle();
                            }
                        });
                        synchronized (mLock) {
                            mGraphicItems.add(graphicItem);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    mItemLoadTask = null;
                }
            };
            mItemLoadTask.execute();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each item advances by the time since the previous draw ended, so motion follows real
        // time.
        long now = new Date().getTime();
        synchronized (mLock) {
            for (GraphicItem item : mGraphicItems) {
                item.draw(canvas, mDrawEndTime > 0 ? now - mDrawEndTime : 0);
            }
        }
        mDrawEndTime = new Date().getTime();
    }

    private void removeFinishedGraphicItems() {
        synchronized (mLock) {
            final Iterator<GraphicItem> i = mGraphicItems.iterator();
            while (i.hasNext()) {
                GraphicItem itm = i.next();
                if (itm.mAnimationEnded) {
                    i.remove();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling with true asks a pending decode task to stop. The timers are then stopped so
        // no more ticks invalidate or queue new items.
        if (mItemLoadTask != null) {
            mItemLoadTask.cancel(true);
        }
        mDrawTimer.stop();
        mAddItemsTimer.stop();
        synchronized (mLock) {
            for (GraphicItem item : mGraphicItems) {
                item.recycleBitmap();
            }
            mGraphicItems.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // start returns early when a timer is already running, so this and the calls in init never
        // post twice.
        mDrawTimer.start();
        mAddItemsTimer.start();
        addFallingItem();
    }
}
