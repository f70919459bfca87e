/*
 * Adds nothing to View: both constructors call an empty init, so it draws only what the base class
 * draws.
 */
package io.ixdalor.core.UI.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WallpaperPreview extends View {
    public WallpaperPreview(Context context) {
        super(context);
        init();
    }

    public WallpaperPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }
}
