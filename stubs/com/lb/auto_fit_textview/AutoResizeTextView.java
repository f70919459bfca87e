// Stand-in for com.lb:auto-fit-textview, not served here: a TextView that shrinks its text, from
// the size it was given, until the text fits its lines and its height.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private final float mMaxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Called once from the TextView constructor, before mMaxTextSize is set.
        if (width <= 0 || height <= 0 || mMaxTextSize == 0) {
            return;
        }

        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > minSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getLineCount() <= getMaxLines() && layout.getHeight() <= height) {
                break;
            }
            size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }
}
