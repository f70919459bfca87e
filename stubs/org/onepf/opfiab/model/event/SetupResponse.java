// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.event;

public class SetupResponse {

    private final boolean mSuccessful;

    public SetupResponse(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
