package io.ixdalor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;

import io.ixdalor.core.UI.helpers.FontManager;

import java.util.Random;

public class Utils {

    private static final Random sRandom = new Random();

    /**
     * Renders the text in the font and colour into a bitmap just big enough for it; null or empty
     * text gives no bitmap.
     */
    public static Bitmap getFontBitmap(Context context, String text, int color, float textSize, FontManager.Font font) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.getTypeFace(context));
        paint.setColor(color);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    public static int convertDipToPix(Context context, float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    // a value in [min, max)
    public static int getRandomNumber(int min, int max) {
        return min + sRandom.nextInt(max - min);
    }

    // a value in [min, max)
    public static float getRandomNumber(float min, float max) {
        return min + sRandom.nextFloat() * (max - min);
    }
}
