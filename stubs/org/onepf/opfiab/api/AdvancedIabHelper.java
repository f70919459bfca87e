// Stand-in for the OPF in-app-billing library's helper (org.onepf.opfiab), not served here.
// With no store behind it, it answers unpaid: an empty inventory, no known price, no purchase.
package org.onepf.opfiab.api;

import android.os.Handler;
import android.os.Looper;

import org.onepf.opfiab.listener.SimpleBillingListener;
import org.onepf.opfiab.model.billing.Purchase;
import org.onepf.opfiab.model.billing.SkuDetails;
import org.onepf.opfiab.model.event.billing.InventoryResponse;
import org.onepf.opfiab.model.event.billing.PurchaseResponse;
import org.onepf.opfiab.model.event.billing.SkuDetailsResponse;
import org.onepf.opfiab.verification.VerificationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AdvancedIabHelper {

    private final SimpleBillingListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdvancedIabHelper(SimpleBillingListener listener) {
        mListener = listener;
    }

    // Answers always go to the configured listener; this helper has none of its own to register.
    public void register() {
    }

    public void inventory(boolean startOver) {
        final InventoryResponse response =
                new InventoryResponse(true, new HashMap<Purchase, VerificationResult>());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onInventory(response);
            }
        });
    }

    public void skuDetails(String... skus) {
        final Collection<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new SkuDetails(sku, null));
        }
        final SkuDetailsResponse response = new SkuDetailsResponse(true, details);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSkuDetails(response);
            }
        });
    }

    public void purchase(String sku) {
        final PurchaseResponse response = new PurchaseResponse(false, null, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchase(response);
            }
        });
    }
}
