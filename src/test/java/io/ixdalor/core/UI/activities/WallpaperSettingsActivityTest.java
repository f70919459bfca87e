/*
 * Robolectric tests of the wallpaper settings screen. A fresh activity is built before each test,
 * and a preference's dialog is opened by clicking its row in the preference list. The tests then
 * check what reached the default SharedPreferences and whether the apply-settings broadcast went
 * out. The falling-objects dialog holds a RecyclerView of ItemsAdapter holders. Tests pick their
 * row index by scanning Data's fallingObjects for the isPro flag and the stored selection, then
 * click or rebind those holders. The main looper is idled after clicks so that posted work runs
 * before the assertions.
 */
package io.ixdalor.core.UI.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.Const;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.ItemsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.opfiab.model.billing.Purchase;
import org.onepf.opfiab.model.event.billing.PurchaseResponse;
import org.onepf.opfiab.verification.VerificationResult;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsActivityTest {

    private WallpaperSettingsActivity mActivity;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // The activity is taken through its whole start-up lifecycle, so its preference list
        // exists and can be clicked right away.
        mActivity = Robolectric.setupActivity(WallpaperSettingsActivity.class);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private AlertDialog open(int keyId) {
        // The preference's order is used as its list row and as its id. This finds the right row
        // only while orders match list positions.
        int position = mActivity.findPreference(mActivity.getString(keyId)).getOrder();
        mActivity.getListView().performItemClick(null, position, position);
        // Idling lets the dialog that the click posts actually show, before the latest AlertDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean applied() {
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast this activity has sent since setUp, so a true
        // result may come from any earlier step in the same test.
        for (Intent intent : shadowOf(mActivity).getBroadcastIntents()) actions.add(intent.getAction());
        return actions.contains("com.example.holylandlivewallpaper.APPLY_SETTINGS");
    }

    private boolean stored(int position) {
        String selection = mPrefs.getString(mActivity.getString(R.string.pref_key_falling_items), "");
        // The selection is stored as comma-separated positions, and wrapping both sides in commas
        // makes the match exact. For "1,12", position 2 tests ",2," against ",1,12," and gives
        // false, where a plain contains("2") would give true. A missing key gives ",,", which
        // matches no position.
        return ("," + selection + ",").contains("," + position + ",");
    }

    private RecyclerView objectList() {
        // Opens the falling-objects dialog and returns its image list, already laid out.
        return (RecyclerView) open(R.string.pref_key_falling_items).findViewById(R.id.imageList);
    }

    private static ItemsAdapter.ItemViewHolder holder(RecyclerView list, int position) {
        // Returns null when that adapter position has no laid-out row, so a chosen index outside
        // the visible rows ends in a NullPointerException in the caller.
        return (ItemsAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void newSpeedIsStoredAndBroadcast() {
        // Picks the list entry at index 4, and the test expects the stored value to be the string
        // "4".
        shadowOf(open(R.string.pref_key_speed)).clickOnItem(4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("4", mPrefs.getString(mActivity.getString(R.string.pref_key_speed), null));
        assertTrue(applied());
    }

    @Test
    public void tickingAFreeObjectStoresAndBroadcastsItUntickingRemovesIt() {
        Item[] items = Data.getInstance(mActivity).fallingObjects;
        int free = 0;
        while (items[free].isPro || stored(free)) free++;
        RecyclerView list = objectList();

        // The first click on the image must add the index, and the second click on the same holder
        // must remove it again.
        holder(list, free).imageView.performClick();
        assertTrue(stored(free));
        assertTrue(applied());
        holder(list, free).imageView.performClick();
        assertFalse(stored(free));
    }

    @Test
    public void aRowReboundToAnotherObjectLeavesTheSelectionAlone() {
        Item[] items = Data.getInstance(mActivity).fallingObjects;
        int ticked = 0;
        while (items[ticked].isPro || !stored(ticked)) ticked++;
        int unticked = 0;
        while (stored(unticked)) unticked++;
        RecyclerView list = objectList();

        // Rebinding the ticked row's holder to another position mimics recycling. Setting the
        // checkbox state during bind must not write to the stored selection, for either index.
        list.getAdapter().bindViewHolder(holder(list, ticked), unticked);

        assertTrue(stored(ticked));
        assertFalse(stored(unticked));
    }

    @Test
    public void premiumChangeTicksTheDefaultProObjectsInTheOpenDialog() {
        Item[] items = Data.getInstance(mActivity).fallingObjects;
        int pro = 0;
        while (!items[pro].isPro || !items[pro].selected) pro++;
        RecyclerView list = objectList();
        assertFalse(holder(list, pro).checkbox.isChecked());

        // A successful, verified purchase of the premium SKU is fed straight into the
        // BillingHelper singleton, and the holder in the dialog that is already open must then
        // show the object as ticked.
        BillingHelper.getInstance().onPurchase(new PurchaseResponse(true, new Purchase(Const.PREMIUM_SKU),
                VerificationResult.SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holder(list, pro).checkbox.isChecked());
    }

    @Test
    public void tickingALockedObjectOpensThePurchaseDialogAndStaysUnticked() {
        Item[] items = Data.getInstance(mActivity).fallingObjects;
        // The first pro object is used; clicking it must open a dialog that contains a price view,
        // and must leave the checkbox and the stored selection untouched.
        int pro = 0;
        while (!items[pro].isPro) pro++;
        RecyclerView list = objectList();
        ItemsAdapter.ItemViewHolder holder = holder(list, pro);

        holder.imageView.performClick();

        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.price));
        assertFalse(holder.checkbox.isChecked());
        assertFalse(stored(pro));
    }
}
