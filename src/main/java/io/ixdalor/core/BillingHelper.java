/*
 * Tracks whether the user has premium access and talks to the in-app billing library to confirm
 * it. The constructor loads the cached flags from encrypted preferences and starts library setup.
 * Setup success leads to an inventory query and a price query, which arrive in onInventory and
 * onSkuDetails. Any change of premium state goes through updatePremium, which saves it, re-applies
 * default settings and posts PremiumChangedEvent on EventBus. A new price posts PriceUpdatedEvent.
 * One instance, created by init, is shared through getInstance.
 */
package io.ixdalor.core;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.securepreferences.SecurePreferences;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.UI.helpers.FontManager;

import java.util.Collection;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.onepf.opfiab.OPFIab;
import org.onepf.opfiab.api.AdvancedIabHelper;
import org.onepf.opfiab.billing.BillingProvider;
import org.onepf.opfiab.google.GoogleBillingProvider;
import org.onepf.opfiab.listener.SimpleBillingListener;
import org.onepf.opfiab.model.Configuration;
import org.onepf.opfiab.model.billing.Purchase;
import org.onepf.opfiab.model.billing.SkuDetails;
import org.onepf.opfiab.model.billing.SkuType;
import org.onepf.opfiab.model.event.SetupResponse;
import org.onepf.opfiab.model.event.billing.InventoryResponse;
import org.onepf.opfiab.model.event.billing.PurchaseResponse;
import org.onepf.opfiab.model.event.billing.SkuDetailsResponse;
import org.onepf.opfiab.sku.TypedMapSkuResolver;
import org.onepf.opfiab.verification.VerificationResult;
import org.onepf.opfutils.OPFLog;

public class BillingHelper extends SimpleBillingListener {

    /**
     * LOADING until onSetupResponse sets AVAILABLE or ERROR.
     */
    public enum STATE {LOADING, AVAILABLE, ERROR}

    private static BillingHelper mInstance;
    private final Context mContext;

    public STATE state = STATE.LOADING;

    public boolean isPremium = false; // isUnlocked ||  paid premium pack
    /**
     * Read from the stored unlock value, and while true it forces isPremium to true in
     * updatePremium.
     */
    public boolean isUnlocked;
    /**
     * Stays null until onSkuDetails receives a non-empty entry for the premium SKU, and the
     * purchase dialog hides its price line while it is empty.
     */
    public String premiumPrice;

    private static final String PREF_IS_PREMIUM = "premium";
    private static final String PREF_IS_UNLOCKED = "unlocked";

    private AdvancedIabHelper mHelper;
    /**
     * Set while an inventory query is in flight and cleared in onInventory, so recheckPurchase
     * starts at most one query at a time.
     */
    private boolean mCheckingPurchase;

    // Ctor
    private BillingHelper(Application application) {

        mContext = application;
        // mContext must be assigned before this call, because getID reads the content resolver
        // through it, and the cached premium state is ready before billing setup answers.
        loadIsPremium();

        OPFLog.setEnabled(false, true);
        final Configuration configuration = new Configuration.Builder()
                .addBillingProvider(newGoogleProvider(application))
                .setBillingListener(this)
                .build();
        //init library & currently set billing helper
        OPFIab.init(application, configuration);
        // The result arrives asynchronously in onSetupResponse, because this object was set as the
        // billing listener above.
        OPFIab.setup();
    }

    /**
     * Must run before getInstance or SettingsHelper.loadDefaults is used, otherwise they see a
     * null instance; App.onCreate calls it first.
     */
    public static void init(Application application) {
        mInstance = new BillingHelper(application);
    }

    public static BillingHelper getInstance() {
        return mInstance;
    }

    @NonNull
    private BillingProvider newGoogleProvider(Context context) {
        final TypedMapSkuResolver skuResolver = new TypedMapSkuResolver();
        // The same id is used as both the app-side and store-side SKU, typed as an entitlement, so
        // it is bought once and shows up in later inventory queries.
        skuResolver.add(Const.PREMIUM_SKU, Const.PREMIUM_SKU, SkuType.ENTITLEMENT);

        GoogleBillingProvider.Builder builder = new GoogleBillingProvider.Builder(context);
        return builder.setSkuResolver(skuResolver).build();
    }

    @Override
    public void onPurchase(@NonNull PurchaseResponse purchaseResponse) {

        super.onPurchase(purchaseResponse);

        Log.i("test", "onPurchase");

        final Purchase purchase = purchaseResponse.getPurchase();
        String sku;

        // Premium is granted only for a successful response that has a purchase and a verification
        // result of SUCCESS; anything else leaves the state unchanged.
        if (purchaseResponse.isSuccessful()
                && purchase != null
                && purchaseResponse.getVerificationResult() == VerificationResult.SUCCESS) {

            sku = purchase.getSku();
            if (Const.PREMIUM_SKU.equals(sku)) {
                updatePremium(true);
            }
        }
    }

    @Override
    public void onSetupResponse(@NonNull SetupResponse setupResponse) {
        super.onSetupResponse(setupResponse);

        // On success the advanced helper is registered before any request is made, then ownership
        // is rechecked and the premium price is requested.
        if (setupResponse.isSuccessful()) {
            state = STATE.AVAILABLE;
            mHelper = OPFIab.getAdvancedHelper();
            mHelper.register();

            recheckPurchase();
            mHelper.skuDetails(Const.PREMIUM_SKU);
        } else {
            state = STATE.ERROR;
        }
    }

    // Re-check user purchase, reloading data each time
    public synchronized void recheckPurchase() {
        // Does nothing before setup succeeds, because mHelper is still null then.
        if (!mCheckingPurchase && mHelper != null) {
            mCheckingPurchase = true;
            mHelper.inventory(true);
        }
    }

    public void showPurchaseDialog(final Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builder.setView(inflater.inflate(R.layout.dialog_purchase, null));
        builder.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHelper.purchase(Const.PREMIUM_SKU);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        // The title has to be removed before show, which builds the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();

        TextView mFullFallingItems, mExtraFontsText;
        TextView mPriceView;

        // The dialog's views exist only after show, so they are looked up here rather than before
        // it.
        mFullFallingItems = (TextView) dialog.findViewById(R.id.full_items);
        mExtraFontsText = (TextView) dialog.findViewById(R.id.full_fonts);

        mPriceView = (TextView) dialog.findViewById(R.id.price);

        if (TextUtils.isEmpty(premiumPrice)) {
            mPriceView.setVisibility(View.GONE);
        } else {
            mPriceView.setText(context.getString(R.string.buy_button_price, premiumPrice));
        }

        // update #
        Item[] fallingObjects = Data.getInstance(context).fallingObjects;
        // Counts the falling items marked pro so the dialog can say how many come with premium;
        // for example, 3 pro items out of 10 give 3.
        int num = 0;
        for (int i = 0; i < fallingObjects.length; i++) {
            if (fallingObjects[i].isPro) {
                num++;
            }
        }
        mFullFallingItems.setText(context.getString(R.string.falling_items, num));

        num = 0;
        FontManager.Font[] fonts = FontManager.getInstance(context).fonts;
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i].isPro) {
                num++;
            }
        }
        // The fonts line is shown only when at least one font is pro.
        if (num > 0) {
            mExtraFontsText.setText(context.getString(R.string.full_extra_fonts, num));
            mExtraFontsText.setVisibility(View.VISIBLE);
        } else {
            mExtraFontsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInventory(@NonNull InventoryResponse inventoryResponse) {
        super.onInventory(inventoryResponse);

        final Map<Purchase, VerificationResult> inventory = inventoryResponse.getInventory();

        if (inventoryResponse.isSuccessful()) {

            Log.i("test", "onInventory" + inventoryResponse.toJson());

            // Premium follows whether the inventory holds a verified purchase of the premium SKU,
            // so a missing purchase turns premium off unless isUnlocked is set.
            updatePremium(getPurchase(inventory, Const.PREMIUM_SKU) != null);
        }

        // Cleared even when the query failed, so a later recheckPurchase can try again.
        mCheckingPurchase = false;
    }

    private String getID() {
        // Stored flags hold this value rather than a boolean, so a flag only counts when it
        // matches the current device's ANDROID_ID.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        return "dev" + deviceId;
    }

    // ----- save & load premium

    private void loadIsPremium() {
        SharedPreferences prefs = new SecurePreferences(mContext);

        // A missing preference yields an empty string, which never equals getID because getID
        // always begins with "dev". isPremium is then true if either the unlock value or the
        // premium value matches.
        isUnlocked = prefs.getString(PREF_IS_UNLOCKED, "").equals(getID());
        isPremium = isUnlocked || prefs.getString(PREF_IS_PREMIUM, "").equals(getID());
    }

    private void saveIsPremium() {
        SecurePreferences.Editor prefs = new SecurePreferences(mContext).edit();
        // if paid version or backdoor, store id.
        prefs.putString(PREF_IS_PREMIUM, isPremium ? getID() : "");
        prefs.apply();
    }

    private void updatePremium(boolean newState) {

        // An active unlock overrides any result from the store.
        if (isUnlocked) {
            newState = true;
        }

        Log.i("test", "updatePremium " + newState);

        // Work happens only on a real change. isPremium is set before loadDefaults, which reads it
        // back through getInstance, so pro items get added or removed to match.
        if (newState != isPremium) {
            isPremium = newState;
            saveIsPremium();

            SettingsHelper.loadDefaults(mContext);

            EventBus.getDefault().post(new PremiumChangedEvent());
        }
    }

    /**
     * Saves or clears the unlock value, then passes the same state to updatePremium. Setting it to
     * false turns premium off too, even for a buyer, until the next inventory check restores it.
     */
    public void updateUnlocked(boolean newState) {
        SecurePreferences.Editor prefs = new SecurePreferences(mContext).edit();
        // if "premium" version by backdoor, store id.
        prefs.putString(PREF_IS_UNLOCKED, newState ? getID() : "");
        prefs.apply();

        isUnlocked = newState;
        updatePremium(newState);
    }

    // ----- sku helpers

    private static Purchase getPurchase(@NonNull final Map<Purchase, VerificationResult> inventory, String sku) {

        // Returns the first purchase whose verification result is SUCCESS and whose SKU matches.
        // Unverified entries are skipped, and null is returned when none match.
        for (final Map.Entry<Purchase, VerificationResult> entry : inventory.entrySet()) {
            if (entry.getValue() == VerificationResult.SUCCESS) {
                final Purchase purchase = entry.getKey();

                if (sku.equals(purchase.getSku())) {
                    return purchase;
                }
            }
        }

        return null;
    }

    @Override
    public void onSkuDetails(@NonNull SkuDetailsResponse skuDetailsResponse) {
        super.onSkuDetails(skuDetailsResponse);

        Collection<SkuDetails> skusDetails = skuDetailsResponse.getSkusDetails();

        if (skuDetailsResponse.isSuccessful()) {
            String sku;
            for (SkuDetails skuDetails : skusDetails) {
                sku = skuDetails.getSku();

                if (!skuDetails.isEmpty() && sku.equals(Const.PREMIUM_SKU)) {
                    // update price
                    if (premiumPrice != skuDetails.getPrice()) {
                        premiumPrice = skuDetails.getPrice();
                        // Lets open screens refresh any displayed price.
                        EventBus.getDefault().post(new PriceUpdatedEvent());
                    }
                }
            }
        }
    }

    /**
     * Marker event with no data, posted when premiumPrice changes.
     */
    public static class PriceUpdatedEvent {
    }

    /**
     * Marker event with no data, posted when isPremium changes.
     */
    public static class PremiumChangedEvent {
    }
}
