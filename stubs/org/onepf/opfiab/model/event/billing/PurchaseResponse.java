// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.event.billing;

import org.onepf.opfiab.model.billing.Purchase;
import org.onepf.opfiab.verification.VerificationResult;

public class PurchaseResponse {

    private final boolean mSuccessful;
    private final Purchase mPurchase;
    private final VerificationResult mVerificationResult;

    public PurchaseResponse(boolean successful, Purchase purchase, VerificationResult verificationResult) {
        mSuccessful = successful;
        mPurchase = purchase;
        mVerificationResult = verificationResult;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    public VerificationResult getVerificationResult() {
        return mVerificationResult;
    }
}
