/*
 * Tests, under Robolectric, how the BillingHelper singleton moves between unpaid and premium: its
 * state after setup, the purchase dialog and the launcher's buy button, and purchase and inventory
 * responses with passing or failing verification. Each test instance registers on the default
 * EventBus in setUp and counts PremiumChangedEvent posts in mPremiumEvents. It unregisters in
 * tearDown, so later tests never deliver events to it. Answers posted to the main looper take
 * effect only when idle() drains it, which is why setUp and assertPurchaseAnsweredUnpaid call it
 * before asserting. Stored item selections are read back from default shared preferences.
 */
package io.ixdalor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.UI.activities.SetWallpaperActivity;
import io.ixdalor.core.UI.helpers.FontManager;
import io.ixdalor.core.UI.helpers.MultiPhotoPreference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.opfiab.model.billing.Purchase;
import org.onepf.opfiab.model.event.billing.InventoryResponse;
import org.onepf.opfiab.model.event.billing.PurchaseResponse;
import org.onepf.opfiab.verification.VerificationResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class BillingHelperTest {

    private Application mApp;
    /**
     * Counts premium-change events received by this instance. JUnit builds a fresh instance per
     * test, so the count starts at zero and asserting 1 or 0 means exactly one change or none.
     */
    private int mPremiumEvents;

    /**
     * Uses EventBus's default posting thread mode, so the count rises inside the onPurchase or
     * onInventory call itself and can be asserted straight after it without idling.
     */
    @Subscribe
    public void onPremiumChanged(BillingHelper.PremiumChangedEvent event) {
        mPremiumEvents++;
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        // the stand-in's setup, inventory and sku-details answers arrive on the main looper
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void idle() {
        // Runs every task now queued on the main looper, so replies posted there have reached
        // BillingHelper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BillingHelper billing() {
        return BillingHelper.getInstance();
    }

    // the stand-in's purchase answer reached BillingHelper and left the app unpaid
    private static void assertPurchaseAnsweredUnpaid() {
        idle();
        // ShadowLog keeps the app's log lines; an "onPurchase" entry under the "test" tag shows
        // the purchase reply was delivered, rather than never arriving.
        assertTrue(ShadowLog.getLogsForTag("test").toString().contains("onPurchase"));
        assertFalse(billing().isPremium);
    }

    private List<Integer> selectedItems() {
        // An unset preference reads as the empty string; parseSelectionString turns the stored
        // text into Integer indexes and Arrays.asList wraps them so contains can test an index.
        String s = PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString(mApp.getString(R.string.pref_key_falling_items), "");
        return Arrays.asList(MultiPhotoPreference.parseSelectionString(s));
    }

    @Test
    public void startsUnpaidAndStaysUnpaidAfterSetupAndInventory() {
        assertEquals(BillingHelper.STATE.AVAILABLE, billing().state);
        assertFalse(billing().isPremium);
        assertNull(billing().premiumPrice);
        Item[] items = Data.getInstance(mApp).fallingObjects;
        for (int i = 0; i < items.length; i++) {
            // While unpaid, an index is stored only if the item is selected by default and is not
            // pro. For example, an item with selected true and isPro true must be absent, and one
            // with selected true and isPro false must be present.
            assertEquals("item " + i, items[i].selected && !items[i].isPro, selectedItems().contains(i));
        }
    }

    @Test
    public void purchaseDialogShowsProCountsHidesUnknownPriceAndBuyStaysUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing().showPurchaseDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        int proItems = 0;
        for (Item item : Data.getInstance(mApp).fallingObjects) {
            proItems += item.isPro ? 1 : 0;
        }
        int proFonts = 0;
        for (FontManager.Font font : FontManager.getInstance(mApp).fonts) {
            proFonts += font.isPro ? 1 : 0;
        }
        assertEquals(mApp.getString(R.string.falling_items, proItems),
                ((TextView) dialog.findViewById(R.id.full_items)).getText().toString());
        assertEquals(mApp.getString(R.string.full_extra_fonts, proFonts),
                ((TextView) dialog.findViewById(R.id.full_fonts)).getText().toString());
        // No price has been received (premiumPrice is null after setup), so the price row is gone
        // rather than showing an empty value.
        assertEquals(View.GONE, dialog.findViewById(R.id.price).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPurchaseAnsweredUnpaid();
    }

    @Test
    public void buyOnLauncherStaysUnpaid() {
        SetWallpaperActivity activity = Robolectric.setupActivity(SetWallpaperActivity.class);
        idle();
        activity.findViewById(R.id.btnPurchase).performClick();
        assertPurchaseAnsweredUnpaid();
    }

    @Test
    public void verifiedPurchaseMakesPremiumStoredWithProDefaults() {
        // Calls the handler directly with a successful, verified response for the premium SKU, so
        // no looper idling is needed.
        billing().onPurchase(new PurchaseResponse(true, new Purchase(Const.PREMIUM_SKU),
                VerificationResult.SUCCESS));

        assertTrue(billing().isPremium);
        assertEquals(1, mPremiumEvents);
        Item[] items = Data.getInstance(mApp).fallingObjects;
        for (int i = 0; i < items.length; i++) {
            if (items[i].selected) {
                // Once premium, every default-selected item must be stored, pro ones included;
                // unselected items are not checked.
                assertTrue("item " + i, selectedItems().contains(i));
            }
        }

        // Running init again must not drop the premium flag, which shows the purchase outlives
        // re-initialisation instead of being only the earlier in-memory value.
        BillingHelper.init(mApp);
        assertTrue(billing().isPremium);
    }

    @Test
    public void purchaseWithFailedVerificationStaysUnpaid() {
        billing().onPurchase(new PurchaseResponse(true, new Purchase(Const.PREMIUM_SKU),
                VerificationResult.FAILED));

        assertFalse(billing().isPremium);
        // A failed verification must post no premium event at all, not just leave the flag false.
        assertEquals(0, mPremiumEvents);
    }

    @Test
    public void verifiedInventoryMakesPremium() {
        // An inventory holding only the premium SKU with SUCCESS verification is enough to turn
        // premium on and post one event.
        billing().onInventory(new InventoryResponse(true,
                Collections.singletonMap(new Purchase(Const.PREMIUM_SKU), VerificationResult.SUCCESS)));

        assertTrue(billing().isPremium);
        assertEquals(1, mPremiumEvents);
    }
}
