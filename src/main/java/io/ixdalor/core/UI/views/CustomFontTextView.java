package io.ixdalor.core.UI.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import io.ixdalor.core.R;

/**
 * A TextView drawn in the font file from assets/fonts/ that the layout names with fontName.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String fontName = a.getString(R.styleable.CustomFontTextView_fontName);
        a.recycle();

        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
    }
}
