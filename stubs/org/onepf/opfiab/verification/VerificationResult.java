// Stand-in for the OPF in-app-billing library (org.onepf.opfiab), not served here.
package org.onepf.opfiab.verification;

public enum VerificationResult {
    SUCCESS,
    FAILED
}
