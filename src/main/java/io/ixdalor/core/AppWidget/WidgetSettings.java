/*
 * Stores and restores one widget instance's appearance in a private `SharedPreferences` file
 * shared by all instances. Each key carries the widget id so instances do not overwrite each
 * other. `load` fills the public fields, falling back to the defaults for missing keys. Callers
 * then change the fields directly and call `save`, while `delete` removes this widget's keys.
 * Fonts are stored as their index in `FontManager`'s font array rather than as objects.
 */
package io.ixdalor.core.AppWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import io.ixdalor.core.UI.helpers.FontManager;

import java.util.Arrays;

public class WidgetSettings {

    private static final String PREFS_NAME = "io.ixdalor.core.Widget.WallPaperControllerWidget";
    /**
     * Full keys are this prefix, the widget id, "_" and a setting name, e.g. id 42 stores its
     * title color under "appwidget_42_title_color".
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";

    private static final String PREF_TITLE_COLOR = "title_color";
    private static final String PREF_TITLE_FONT_INDEX = "title_font_index";
    private static final String PREF_TITLE_SIZE = "title_size";

    private static final String PREF_SUBTITLE_COLOR = "subtitle_color";
    private static final String PREF_SUBTITLE_FONT_INDEX = "subtitle_font_index";

    private static final String PREF_NAVIGATION_COLOR = "nav_color";
    private static final String PREF_BACK_COLOR = "back_color";
    private static final String PREF_NAVIGATION = "nav";

    public static final int DEFAULT_SUBTITLE_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_TITLE_COLOR = 0xFFEEFF74;
    public static final int DEFAULT_NAV_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_BACK_COLOR = Color.parseColor("#5500090C");
    public static final boolean DEFAULT_TEXT_NAV = true;
    /**
     * Sizes are in tenths: the configure screen offers 3..7 and turns the value into a title
     * weight of size / 10, with the subtitle taking the rest.
     */
    public static final int DEFAULT_TITLE_SIZE = 6;
    public static final int MIN_FONT_SIZE = 3;
    public static final int MAX_FONT_SIZE = 7;

    private final Context mContext;
    private final int mAppWidgetId;

    /**
     * Public and mutable; these hold nothing meaningful until `load` runs.
     */
    public int backColor;
    public boolean showNavigation;
    public int navColor;
    public int titleColor;
    public FontManager.Font titleFont;
    public int titleSize;
    public int subtitleColor;
    public FontManager.Font subtitleFont;

    public WidgetSettings(Context context, int appWidgetId) {
        mContext = context;
        mAppWidgetId = appWidgetId;
    }

    /**
     * Reads every field for this widget id, using the `DEFAULT_` constants for keys that were
     * never saved.
     */
    public void load() {

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        backColor = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_BACK_COLOR, DEFAULT_BACK_COLOR);
        showNavigation = prefs.getBoolean(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_NAVIGATION, DEFAULT_TEXT_NAV);
        navColor = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_NAVIGATION_COLOR, DEFAULT_NAV_COLOR);
        titleColor = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_COLOR, DEFAULT_TITLE_COLOR);
        titleSize = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_SIZE, DEFAULT_TITLE_SIZE);
        subtitleColor = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_SUBTITLE_COLOR, DEFAULT_SUBTITLE_COLOR);

        FontManager.Font[] fonts = FontManager.getInstance(mContext).fonts;
        // -1 marks "no stored font"; it, and any index outside the current font array, falls back
        // to the default title font.
        int titleFontIndex = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_FONT_INDEX, -1);

        if (titleFontIndex >= 0 && titleFontIndex < fonts.length)
            titleFont = fonts[titleFontIndex];
        else
            titleFont = FontManager.getInstance(mContext).getDefaultTitleFont();

        // Same fallback as the title font, using the default subtitle font.
        int subFontIndex = prefs.getInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_SUBTITLE_FONT_INDEX, -1);
        if (subFontIndex >= 0 && subFontIndex < fonts.length)
            subtitleFont = fonts[subFontIndex];
        else
            subtitleFont = FontManager.getInstance(mContext).getDefaultSubTitleFont();
    }

    /**
     * Writes every field under this widget's keys; `apply` commits asynchronously without blocking
     * the caller.
     */
    public void save() {

        SharedPreferences.Editor prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_BACK_COLOR, backColor);
        prefs.putBoolean(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_NAVIGATION, showNavigation);
        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_NAVIGATION_COLOR, navColor);
        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_COLOR, titleColor);
        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_SIZE, titleSize);
        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_SUBTITLE_COLOR, subtitleColor);

        FontManager.Font[] fonts = FontManager.getInstance(mContext).fonts;

        // `indexOf` matches by `equals`; a font not found in the array stores -1, which `load`
        // later turns back into the default font.
        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_FONT_INDEX, Arrays.asList(fonts).indexOf(titleFont));
        prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_SUBTITLE_FONT_INDEX, Arrays.asList(fonts).indexOf(subtitleFont));
        prefs.apply();
    }

    // Removes the stored settings of this widget
    public void delete() {

        // Removes each key `save` writes for this widget id, so a later `load` for the same id
        // yields the defaults.
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_BACK_COLOR);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_NAVIGATION);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_NAVIGATION_COLOR);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_COLOR);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_FONT_INDEX);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_TITLE_SIZE);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_SUBTITLE_COLOR);
        prefs.remove(PREF_PREFIX_KEY + mAppWidgetId + "_" + PREF_SUBTITLE_FONT_INDEX);
        prefs.apply();
    }
}
