/*
 * Shared constants: preference keys, an unlock code, the premium SKU, a rating click count and a
 * frequency range in milliseconds for falling items.
 */
package io.ixdalor.core;

public class Const {

    public static final String PREF_KEY_NEVER_SHOW_WIDGET_DIALOG = "dont_show_widget_hint";
    public static final String PREF_KEY_NEVER_ASK_FOR_RATING = "rating_never";
    public static final String UNLOCK_CODE = "btmtb";

    public static final String PREMIUM_SKU = "premium1";

    public static final int ITEMS_CLICK_TO_RATE = 4;

    public static final int FALLING_ITEMS_FREQ_MIN = 2000, FALLING_ITEMS_FREQ_MAX = 10000;
}
