// Stand-in for the native bitmap library com.jni.bitmap_operations (JniBitmapHolder), which no
// registry serves: it keeps the pixels in a Java array instead of native memory.
package com.jni.bitmap_operations;

import android.graphics.Bitmap;

public class JniBitmapHolder {

    private int[] mPixels;
    private int mWidth;
    private int mHeight;

    /**
     * Copies the pixels out of the bitmap, so the caller may recycle it right after.
     */
    public JniBitmapHolder(Bitmap bitmap) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mPixels = new int[mWidth * mHeight];
        bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /**
     * Returns a new bitmap made from the stored pixels, or null once they were freed.
     */
    public Bitmap getBitmap() {
        if (mPixels == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }

    public void freeBitmap() {
        mPixels = null;
    }
}
