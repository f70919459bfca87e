/*
 * Shows the wallpaper preferences from XML, fills the falling-objects picker from the shared Data
 * instance and sends taps on locked items to the purchase dialog. Each preference change sends one
 * broadcast with no key attached, and premium changes that arrive through EventBus refresh the
 * picker. lastShown records the time of the latest lifecycle step.
 */
package io.ixdalor.core.UI.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.MultiPhotoPreference;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The wallpaper's settings; every change is broadcast so the running wallpaper reloads them.
 */
public class WallpaperSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Milliseconds since the epoch, written on create, resume, pause and destroy; it is static, so
     * it outlives the activity.
     */
    public static long lastShown = 0;
    private MultiPhotoPreference mFallingItemsPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastShown = new Date().getTime();

        addPreferencesFromResource(R.xml.wallpaper_settings);

        // The XML must declare this key as a MultiPhotoPreference, or the cast throws.
        mFallingItemsPreference = (MultiPhotoPreference) findPreference(getString(R.string.pref_key_falling_items));
        mFallingItemsPreference.setData(Data.getInstance(this).fallingObjects);
        mFallingItemsPreference.setOnLockedItemClickListener(new MultiPhotoPreference.OnLockedItemClickListener() {
            @Override
            public void onLockedItemClick(MultiPhotoPreference preference, Item item, int position) {
                BillingHelper.getInstance().showPurchaseDialog(WallpaperSettingsActivity.this);
            }
        });

        // This is unregistered in onDestroy rather than onStop, so changes are still broadcast
        // while the screen is hidden.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        sendBroadcast(new Intent("com.example.holylandlivewallpaper.APPLY_SETTINGS"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumChangedEvent(BillingHelper.PremiumChangedEvent premiumChangedEvent) {
        // ThreadMode.MAIN delivers this on the UI thread, where the preference's views may be
        // touched.
        mFallingItemsPreference.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Events arrive only between onStart and onStop; a premium change made while the activity
        // is stopped does not reach the picker.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lastShown = new Date().getTime();
    }

    @Override
    protected void onPause() {
        super.onPause();

        lastShown = new Date().getTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        lastShown = new Date().getTime();
    }
}
