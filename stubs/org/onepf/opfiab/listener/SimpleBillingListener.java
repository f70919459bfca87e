// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here: a listener
// that ignores every answer; subclasses override what they need.
package org.onepf.opfiab.listener;

import org.onepf.opfiab.model.event.SetupResponse;
import org.onepf.opfiab.model.event.billing.InventoryResponse;
import org.onepf.opfiab.model.event.billing.PurchaseResponse;
import org.onepf.opfiab.model.event.billing.SkuDetailsResponse;

public class SimpleBillingListener {

    public void onSetupResponse(SetupResponse setupResponse) {
    }

    public void onPurchase(PurchaseResponse purchaseResponse) {
    }

    public void onInventory(InventoryResponse inventoryResponse) {
    }

    public void onSkuDetails(SkuDetailsResponse skuDetailsResponse) {
    }
}
