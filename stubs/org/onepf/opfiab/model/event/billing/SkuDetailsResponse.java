// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.event.billing;

import org.onepf.opfiab.model.billing.SkuDetails;

import java.util.Collection;

public class SkuDetailsResponse {

    private final boolean mSuccessful;
    private final Collection<SkuDetails> mSkusDetails;

    public SkuDetailsResponse(boolean successful, Collection<SkuDetails> skusDetails) {
        mSuccessful = successful;
        mSkusDetails = skusDetails;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Collection<SkuDetails> getSkusDetails() {
        return mSkusDetails;
    }
}
