/*
 * Plays a sprite-sheet animation from a resource laid out as a grid of equal cells. play resets to
 * the first cell. Each draw call while playing moves one cell along a row, then down to the next
 * row, and copies that cell into destRect. When the rows run out it stops and notifies the
 * listener.
 */
package io.ixdalor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class SpriteItem {

    public interface SpriteAnimationListener {
        void onSpriteAnimationEnded(SpriteItem item);
    }

    private SpriteAnimationListener mListener;

    private boolean playing = false;
    private final int framesPerSecond;
    private final int resId;
    private final Bitmap mBitmap;
    private final int mRowCount, mColCount;
    private int mCol, mRow;
    private final int cellWidth, cellHeight;
    private Rect srcRect;
    private RectF destRect;
    private Paint mPaint;

    public SpriteItem(Context context, int resId, int fps, int rows, int cols, RectF destRect) {
        this.resId = resId;
        this.framesPerSecond = fps;
        mBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        mRowCount = rows;
        mColCount = cols;
        // Cell sizes are truncated to whole pixels, so a sheet 100 pixels wide with 3 columns
        // gives cells 33 pixels wide.
        cellWidth = (int) ((float) mBitmap.getWidth() / cols);
        cellHeight = (int) ((float) mBitmap.getHeight() / rows);

        srcRect = new Rect();
        this.destRect = destRect;
        mPaint = new Paint();
    }

    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void setListener(SpriteAnimationListener listener) {
        mListener = listener;
    }

    public void play() {
        // draw steps to the next frame first, so this makes the first one frame 0
        mCol = -1;
        mRow = 0;
        playing = true;
    }

    public void draw(Canvas canvas, long timeSinceLastDraw) {

        if (playing) {
            // Advances exactly one cell per draw call; timeSinceLastDraw is not used.
            mCol++;

            if (mCol >= mColCount) {
                //new row
                mCol = 0;
                mRow++;
            }

            // With 2 rows and 3 columns, draws 1 to 6 show cells (0,0) through (1,2). On draw 7
            // the row reaches 2, so playing stops, nothing is drawn and the listener is called.
            if (mRow >= mRowCount) {
                //animation ended
                playing = false;

                if (mListener != null) {
                    mListener.onSpriteAnimationEnded(this);
                }

            } else {
                // continue the animation
                srcRect.set(mCol * cellWidth, mRow * cellHeight, mCol * cellWidth + cellWidth, mRow * cellHeight + cellHeight);
                canvas.drawBitmap(mBitmap, srcRect, destRect, mPaint);
            }
        }
    }
}
