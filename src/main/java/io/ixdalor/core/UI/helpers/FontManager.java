/*
 * Builds one app-wide list of fonts, fourteen fixed asset fonts followed by the extra fonts from
 * Data, and hands out each Font's Typeface on demand. getInstance creates the list on its first
 * call with that call's context, and later calls return the same instance whatever context they
 * pass. Each Font loads its Typeface from the assets "fonts" folder once and then reuses it.
 */
package io.ixdalor.core.UI.helpers;

import android.content.Context;
import android.graphics.Typeface;

import io.ixdalor.core.Data.Data;

public class FontManager {

    private static FontManager mInstance;

    /**
     * Only the first caller's context is used to read the extra fonts, and the list is not rebuilt
     * afterwards.
     */
    public static FontManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FontManager(context);
        }
        return mInstance;
    }

    public Font[] fonts;

    private FontManager(Context context) {

        Font[] extraFonts = Data.getInstance(context).extraFonts;

        // The size is the fourteen entries written below plus every extra font, so index ends
        // exactly at fonts.length.
        fonts = new Font[14 + extraFonts.length];

        int index = 0;
        fonts[index++] = new Font("Roboto (Bold & Italic)", "Roboto-BoldItalic.ttf");
        fonts[index++] = new Font("Roboto", "Roboto-Regular.ttf");
        fonts[index++] = new Font("Dancing Script", "DancingScript-Regular.ttf");
        fonts[index++] = new Font("Justice League", "Justice_League.otf");
        fonts[index++] = new Font("Butler", "Butler_Regular.otf");
        fonts[index++] = new Font("Butler Bold", "Butler_Bold.otf");
        fonts[index++] = new Font("The Godfather", "TheGodfather-v2.ttf", true);
        fonts[index++] = new Font("Carnevalee Freakshow", "Carnevalee Freakshow.ttf", true);
        fonts[index++] = new Font("Metal Macabre", "MetalMacabre.ttf", true);
        fonts[index++] = new Font("Runy Tunes Revisited", "RunyTunesRevisitedNF.ttf", true);
        fonts[index++] = new Font("Still Time", "still time.ttf", true);
        fonts[index++] = new Font("Deftone Stylus", "deftone stylus.ttf", true);
        fonts[index++] = new Font("Hemi Head", "hemi head bd it.ttf", true);
        fonts[index++] = new Font("Beyond Wonderland", "Beyond Wonderland.ttf", true);

        for (int i = 0; i < extraFonts.length; i++) {
            fonts[index++] = extraFonts[i];
        }
    }

    /**
     * Indexes 2 and 3 are the third and fourth entries of the fixed list above, so reordering that
     * list changes these defaults.
     */
    public Font getDefaultSubTitleFont() {
        return fonts[2];
    }

    public Font getDefaultTitleFont() {
        return fonts[3];
    }

    public static class Font {

        public String fileName;
        public String name;
        public boolean isPro;

        private Typeface mTypeface;

        public Font(String name, String fileName, boolean isPro) {
            this.fileName = fileName;
            this.name = name;
            this.isPro = isPro;
        }

        public Font(String name, String fileName) {
            this.fileName = fileName;
            this.name = name;
            this.isPro = false;
        }

        /**
         * Loaded from assets on the first call and cached in mTypeface; later calls ignore the
         * context they are given.
         */
        public Typeface getTypeFace(Context context) {
            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + this.fileName);
            }
            return mTypeface;
        }
    }
}
