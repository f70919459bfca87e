// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.billing;

public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
