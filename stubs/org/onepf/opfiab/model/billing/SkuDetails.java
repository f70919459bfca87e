// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.billing;

import android.text.TextUtils;

public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    // no details known beyond the sku
    public boolean isEmpty() {
        return TextUtils.isEmpty(mPrice);
    }
}
