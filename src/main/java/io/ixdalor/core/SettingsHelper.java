/*
 * Keeps the stored falling-item selection consistent with premium status. loadDefaults reads the
 * saved index list, adds items whose default flag is selected when they are allowed, removes pro
 * items when the user is not premium, and writes the list back. It runs on first launch and again
 * whenever BillingHelper sees premium change. isFirstLoad reports the first launch and records
 * that it happened.
 */
package io.ixdalor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.UI.helpers.MultiPhotoPreference;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsHelper {

    // must be called after 'free' version check done.
    public static void loadDefaults(Context context) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();

        // Needs BillingHelper.init to have run already, or getInstance returns null here.
        boolean isPremium = BillingHelper.getInstance().isPremium;

        Item[] fallingObjects = Data.getInstance(context).fallingObjects;

        // The preference holds selected item indexes as a string, and a missing value is parsed
        // from an empty string.
        Integer[] selectedFallingObjectsArray = MultiPhotoPreference.parseSelectionString(
                p.getString(context.getString(R.string.pref_key_falling_items), ""));

        ArrayList<Integer> selectedFallingObjects = new ArrayList<>(Arrays.asList(selectedFallingObjectsArray));

        // loop through items and remove not-allowed
        for (int i = 0; i < fallingObjects.length; i++) {
            // An item is allowed when it is free, or when it is pro and the user is premium.
            if ((fallingObjects[i].isPro && isPremium) || !fallingObjects[i].isPro) {
                // also add if default selected
                if (fallingObjects[i].selected && !selectedFallingObjects.contains(i)) {
                    selectedFallingObjects.add(i);
                }
            } else {
                if (selectedFallingObjects.contains(i)) {
                    // Cast to Integer so the list removes that index value rather than the element
                    // at position i. For example, [0, 2] with item 2 not allowed becomes [0].
                    selectedFallingObjects.remove((Integer) i);
                }
            }
        }

        String selectedFallingObjectsString = MultiPhotoPreference.parseSelectionArray(selectedFallingObjects.toArray(new Integer[0]));
        e.putString(context.getString(R.string.pref_key_falling_items), selectedFallingObjectsString);
        // commit writes synchronously, so the new selection is on disk when loadDefaults returns.
        e.commit();
    }

    public static boolean isFirstLoad(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to true and is stored as false right away, so this returns true only
        // on the first call after install or a data wipe.
        boolean firstLoad = p.getBoolean(context.getString(R.string.pref_key_first_load), true);

        if (firstLoad) {
            SharedPreferences.Editor e = p.edit();
            e.putBoolean(context.getString(R.string.pref_key_first_load), false);
            e.apply();
        }

        return firstLoad;
    }

}
