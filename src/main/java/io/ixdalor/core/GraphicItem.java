/*
 * Draws one bitmap into a moving rectangle and applies a list of animations each frame: fall,
 * grow, rotate and fade. draw advances every animation by the time since the last frame, paints
 * the bitmap rotated about its center, then checks whether it has faded out or dropped below the
 * canvas. The end is also triggered by a timer when a duration is given, and onAnimationEnd
 * ensures the listener hears it only once. Handlers are created on the calling thread, so
 * construction and drawing need a thread with a Looper.
 */
package io.ixdalor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphicItem {

    public enum AnimationType {FALL, EXPEND, ROTATE, EXPEND_AND_SHRINK, FADEOUT}

    public static class Animation {
        public AnimationType type;
        public float speed; // value depends on each animation - gravity, rotation, grow/shrink or fade speed..

        public Animation(AnimationType type, float speed) {
            this.type = type;
            this.speed = speed;
        }
    }

    public interface AnimationListener {
        void onAnimationEnd(GraphicItem item, Bitmap bitmap);
    }

    private final int mDuration; // in milliseconds
    private final List<Animation> mAnimations;
    private final Bitmap mBitmap;

    private RectF mBitmapBounds;
    /**
     * Source rectangle covering the whole bitmap, so it is scaled into mBitmapBounds when drawn.
     */
    private Rect mOriginalBitmapBounds;
    private float mRotation;
    private Paint mPaint = new Paint();
    private AnimationListener mListener;

    public String tag;
    /**
     * Guards onAnimationEnd, which can be reached from both the timer and the per-frame check.
     */
    public boolean mAnimationEnded = false;
    private Matrix mMatrix = new Matrix();

    // Ctor
    public GraphicItem(Bitmap bitmap, float x, float y, int width, int height, int animationDuration, Animation... animations) {
        mBitmap = bitmap;
        // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size and
        // would reject addAnimation and clearAnimations.
        mAnimations = new ArrayList<Animation>(Arrays.asList(animations));
        mDuration = animationDuration;

        init(x, y, width, height);
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void addAnimation(Animation animation) {
        mAnimations.add(animation);
    }

    public void clearAnimations() {
        mAnimations.clear();
    }

    private void init(float x, float y, float width, float height) {

        mRotation = 0;

        // store bitmap bounds
        mOriginalBitmapBounds = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        mBitmapBounds = new RectF(x, y, x + width, y + height);

        // With a duration of zero or less, the end comes only from the fade or fall-off check in
        // draw.
        if (mDuration > 0) {
            // trigger on animation ended after 'duration' milliseconds..
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnimationEnd();
                }
            }, mDuration);
        }
    }

    public RectF getBounds() {
        return mBitmapBounds;
    }

    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    public void draw(Canvas canvas, long timeSinceLastDraw) {

        for (Animation item : mAnimations) {
            // speed is treated as units per second and scaled by the elapsed milliseconds, so 16
            // ms at speed 500 gives an offset of 8.
            float offset = timeSinceLastDraw / 1000.0f * item.speed;

            switch (item.type) {
                case EXPEND:
                    // Grows by a fraction of the current size on each draw, independent of elapsed
                    // time, and stays centered. With width 100 and speed 0.1, the width becomes
                    // 110 and the left edge moves 5 to the left.
                    float tx = mBitmapBounds.width() * item.speed, ty = mBitmapBounds.height() * item.speed;
                    mBitmapBounds.set(mBitmapBounds.left - tx / 2, mBitmapBounds.top - ty / 2, mBitmapBounds.right + tx / 2, mBitmapBounds.bottom + ty / 2);
                    break;
                case ROTATE:
                    // Canvas.rotate takes degrees, so speed here is degrees per second.
                    mRotation += offset;
                    break;
                case FALL:
                    // Moving top and bottom by the same offset keeps the height constant.
                    mBitmapBounds.set(mBitmapBounds.left, mBitmapBounds.top + offset, mBitmapBounds.right, mBitmapBounds.bottom + offset);
                    break;
                case FADEOUT:
                    // Clamped at 0 so the end check sees alpha reach zero. Starting at 255 with
                    // speed 255, the fade takes about one second.
                    mPaint.setAlpha(Math.max(0, (int) (mPaint.getAlpha() - offset)));
                    break;
            }
        }

        // Saving and restoring the canvas confines the rotation to this item.
        int n = canvas.save();
        canvas.rotate(mRotation, mBitmapBounds.centerX(), mBitmapBounds.centerY());

        // Drawing a recycled bitmap throws, and recycleBitmap may have run already.
        if (!mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mOriginalBitmapBounds, mBitmapBounds, mPaint);
        }

        canvas.restoreToCount(n);

        checkIfAnimationEnded(canvas);
    }

    private void checkIfAnimationEnded(Canvas canvas) {
        // Ends once the item is invisible or its top edge is below the canvas. This is posted on
        // every frame after that point, and mAnimationEnded keeps the listener from firing more
        // than once.
        if (mPaint.getAlpha() <= 0 || mBitmapBounds.top > canvas.getHeight()) {
            // animation ended.
            // post the event instead of firing it during drawing
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onAnimationEnd();
                }
            });
        }
    }

    public void onAnimationEnd() {
        if (!mAnimationEnded) {
            mAnimationEnded = true;
            if (mListener != null) {
                mListener.onAnimationEnd(this, mBitmap);
            }
        }
    }
}
