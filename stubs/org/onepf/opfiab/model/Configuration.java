// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model;

import org.onepf.opfiab.billing.BillingProvider;
import org.onepf.opfiab.listener.SimpleBillingListener;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private final List<BillingProvider> mProviders;
    private final SimpleBillingListener mBillingListener;

    private Configuration(List<BillingProvider> providers, SimpleBillingListener billingListener) {
        mProviders = providers;
        mBillingListener = billingListener;
    }

    public List<BillingProvider> getProviders() {
        return mProviders;
    }

    public SimpleBillingListener getBillingListener() {
        return mBillingListener;
    }

    public static class Builder {

        private final List<BillingProvider> mProviders = new ArrayList<>();
        private SimpleBillingListener mBillingListener;

        public Builder addBillingProvider(BillingProvider provider) {
            mProviders.add(provider);
            return this;
        }

        public Builder setBillingListener(SimpleBillingListener billingListener) {
            mBillingListener = billingListener;
            return this;
        }

        public Configuration build() {
            return new Configuration(mProviders, mBillingListener);
        }
    }
}
