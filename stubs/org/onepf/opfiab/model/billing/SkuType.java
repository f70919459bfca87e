// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.model.billing;

public enum SkuType {
    ENTITLEMENT
}
