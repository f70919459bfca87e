// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.event.billing;

import org.json.JSONObject;
import org.onepf.opfiab.model.billing.Purchase;
import org.onepf.opfiab.verification.VerificationResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class InventoryResponse {

    private final boolean mSuccessful;
    private final Map<Purchase, VerificationResult> mInventory;

    public InventoryResponse(boolean successful, Map<Purchase, VerificationResult> inventory) {
        mSuccessful = successful;
        mInventory = inventory;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Map<Purchase, VerificationResult> getInventory() {
        return mInventory;
    }

    public JSONObject toJson() {
        Map<String, Object> skus = new LinkedHashMap<>();
        for (Map.Entry<Purchase, VerificationResult> entry : mInventory.entrySet()) {
            skus.put(entry.getKey().getSku(), String.valueOf(entry.getValue()));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("successful", mSuccessful);
        json.put("inventory", skus);
        return new JSONObject(json);
    }
}
