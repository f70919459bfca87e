// Stand-in for com.github.pavlospt:circleview, not served here: a circle filled with one colour.
package com.github.pavlospt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Ignores attrs, so a fill colour or title set in the layout does nothing; the library's
     * CircleView applies them.
     */
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(cx - getPaddingLeft(), cy - getPaddingTop());
        canvas.drawCircle(cx, cy, radius, mFillPaint);
    }
}
