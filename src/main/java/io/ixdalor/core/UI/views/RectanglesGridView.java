/*
 * Fills the view with a checkerboard of square cells in two colours. Cell size and colours come
 * from XML attributes, with 10 dp, gray and white as fallbacks. The size last passed to
 * onSizeChanged bounds the rows and columns drawn in onDraw.
 */
package io.ixdalor.core.UI.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import io.ixdalor.core.R;

public class RectanglesGridView extends View {
    private static final float DEFAULT_CELL_SIZE_DP = 10;
    private static final int DEFAULT_CELL_COLOR1 = Color.GRAY;
    private static final int DEFAULT_CELL_COLOR2 = Color.WHITE;

    private Paint mPaint;
    private float mCellSize;
    private int mWidth;
    private int mHeight;
    private int mColor1 = DEFAULT_CELL_COLOR1;
    private int mColor2 = DEFAULT_CELL_COLOR2;
    /**
     * Scratch flag reused inside onDraw; true means the next cell is painted with mColor2.
     */
    private boolean mIsColor1;

    public RectanglesGridView(Context context) {
        super(context);
        // Without attributes the cell size must be set here, since loadAttributes is not called;
        // the colours keep their field defaults.
        mCellSize = convertDpToPixel(DEFAULT_CELL_SIZE_DP);
        mPaint = new Paint();
    }

    public RectanglesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        loadAttributes(context, attrs);
    }

    public RectanglesGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        loadAttributes(context, attrs);
    }

    @TargetApi(21)
    public RectanglesGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint();
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RectanglesGridView, 0, 0);
        try {
            mCellSize = a.getDimension(R.styleable.RectanglesGridView_cellSize,
                    convertDpToPixel(DEFAULT_CELL_SIZE_DP));
            mColor1 = a.getColor(R.styleable.RectanglesGridView_cellColor1, DEFAULT_CELL_COLOR1);
            mColor2 = a.getColor(R.styleable.RectanglesGridView_cellColor2, DEFAULT_CELL_COLOR2);
        } catch (Exception e) {
            // If reading fails, only the cell size is reset; a colour read before the failure is
            // kept.
            mCellSize = convertDpToPixel(DEFAULT_CELL_SIZE_DP);
        } finally {
            a.recycle();
        }
    }

    private float convertDpToPixel(float dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline, so on a 480 dpi screen 10 dp becomes
        // 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored for onDraw. Both stay 0 until the first size change, so nothing is drawn before
        // layout.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Checkerboard: alternate colours per cell and shift the pattern each row
        for (float r = 0; r < mHeight; r += mCellSize) {
            // Row parity picks the first colour. With 30 px cells the row at r = 30 has index 1,
            // so it starts with mColor2, while rows 0 and 60 start with mColor1. Colours then
            // alternate along the row.
            mIsColor1 = Math.round(r / mCellSize) % 2 == 1;
            for (float c = 0; c < mWidth; c += mCellSize) {
                mPaint.setColor(mIsColor1 ? mColor2 : mColor1);
                mIsColor1 = !mIsColor1;
                canvas.drawRect(c, r, c + mCellSize, r + mCellSize, mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
