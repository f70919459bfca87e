// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), which no registry serves here.
// It has no store behind it: setup succeeds, nothing is ever bought.
package org.onepf.opfiab;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.onepf.opfiab.api.ActivityIabHelper;
import org.onepf.opfiab.api.AdvancedIabHelper;
import org.onepf.opfiab.model.Configuration;
import org.onepf.opfiab.model.event.SetupResponse;

public final class OPFIab {

    private static Configuration sConfiguration;

    private OPFIab() {
    }

    public static void init(Application application, Configuration configuration) {
        sConfiguration = configuration;
    }

    // Answers on the main thread: setup succeeds when a billing provider was configured.
    public static void setup() {
        final Configuration configuration = sConfiguration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                configuration.getBillingListener().onSetupResponse(
                        new SetupResponse(!configuration.getProviders().isEmpty()));
            }
        });
    }

    public static AdvancedIabHelper getAdvancedHelper() {
        return new AdvancedIabHelper(sConfiguration.getBillingListener());
    }

    public static ActivityIabHelper getActivityHelper(Activity activity) {
        return new ActivityIabHelper(sConfiguration.getBillingListener());
    }
}
