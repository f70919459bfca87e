// Stand-in for the OPF in-app-billing library's Google provider (org.onepf.opfiab), not served here.
package org.onepf.opfiab.google;

import android.content.Context;

import org.onepf.opfiab.billing.BillingProvider;
import org.onepf.opfiab.sku.TypedMapSkuResolver;

public class GoogleBillingProvider implements BillingProvider {

    private final Context mContext;
    private final TypedMapSkuResolver mSkuResolver;

    private GoogleBillingProvider(Context context, TypedMapSkuResolver skuResolver) {
        mContext = context;
        mSkuResolver = skuResolver;
    }

    public static class Builder {

        private final Context mContext;
        private TypedMapSkuResolver mSkuResolver;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setSkuResolver(TypedMapSkuResolver skuResolver) {
            mSkuResolver = skuResolver;
            return this;
        }

        public GoogleBillingProvider build() {
            return new GoogleBillingProvider(mContext, mSkuResolver);
        }
    }
}
