/*
 * Paints one corner of the view as a filled right triangle and, when a label is set, draws that
 * text centred and rotated inside it. The constructor reads every setting from XML once into
 * fields and two paints, and onDraw rebuilds one reused path from the current size on each pass.
 */
package com.zalraro.cornerlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Fills the triangle of one corner (tl_position) with tl_background and writes tl_label across
 * it, parallel to the triangle's long side.
 */
public class CornerLabel extends View {
    /**
     * Any tl_position value other than these three draws the bottom-right corner, since left and
     * top both come out false in onDraw.
     */
    private static final int POSITION_TOP_LEFT = 0;
    private static final int POSITION_TOP_RIGHT = 1;
    private static final int POSITION_BOTTOM_LEFT = 2;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mPosition;
    private String mLabel;

    public CornerLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerLabel);
        try {
            mPosition = a.getInt(R.styleable.CornerLabel_tl_position, POSITION_TOP_LEFT);
            mLabel = a.getString(R.styleable.CornerLabel_tl_label);
            // The default is 12sp converted to pixels with the screen's display metrics.
            mLabelPaint.setTextSize(a.getDimension(R.styleable.CornerLabel_tl_labelSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
            mLabelPaint.setColor(a.getColor(R.styleable.CornerLabel_tl_labelColor, Color.WHITE));
            mBackgroundPaint.setColor(a.getColor(R.styleable.CornerLabel_tl_background, Color.RED));
        } finally {
            a.recycle();
        }
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        boolean left = mPosition == POSITION_TOP_LEFT || mPosition == POSITION_BOTTOM_LEFT;
        boolean top = mPosition == POSITION_TOP_LEFT || mPosition == POSITION_TOP_RIGHT;
        float cornerX = left ? 0 : w;
        float cornerY = top ? 0 : h;

        // Reset matters because the path object is reused; without it each draw would add another
        // triangle to the path.
        mPath.reset();
        mPath.moveTo(cornerX, cornerY);
        // For top-right with w=100 and h=60 the three points are (100,0), (0,0) and (100,60).
        mPath.lineTo(w - cornerX, cornerY);
        mPath.lineTo(cornerX, h - cornerY);
        mPath.close();
        canvas.drawPath(mPath, mBackgroundPaint);

        if (mLabel == null) {
            return;
        }
        // The label sits halfway between the corner and the long side, turned along that side.
        float cx = left ? w / 4f : w * 3 / 4f;
        // Top-left with w=100 and h=60 gives (25,15), halfway from the corner (0,0) to the long
        // side's midpoint (50,30).
        float cy = top ? h / 4f : h * 3 / 4f;
        canvas.save();
        canvas.rotate(left == top ? -45 : 45, cx, cy);
        // ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the text's vertical middle sits on cy.
        canvas.drawText(mLabel, cx, cy - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2, mLabelPaint);
        canvas.restore();
    }
}
