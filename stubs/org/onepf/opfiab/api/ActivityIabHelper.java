// Stand-in for the OPF in-app-billing library's activity helper (org.onepf.opfiab), not served here.
package org.onepf.opfiab.api;

import android.app.Activity;
import android.content.Intent;

import org.onepf.opfiab.listener.SimpleBillingListener;

public class ActivityIabHelper extends AdvancedIabHelper {

    public ActivityIabHelper(SimpleBillingListener listener) {
        super(listener);
    }

    // The stand-in starts no store activity, so no result comes back for it.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
