// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.sku;

import org.onepf.opfiab.model.billing.SkuType;

import java.util.HashMap;
import java.util.Map;

public class TypedMapSkuResolver {

    private final Map<String, String> mSkus = new HashMap<>();
    private final Map<String, SkuType> mTypes = new HashMap<>();

    public void add(String sku, String resolvedSku, SkuType skuType) {
        mSkus.put(sku, resolvedSku);
        mTypes.put(resolvedSku, skuType);
    }
}
