// Stand-in for the publisher SDK's core: the answer to LLHNetworkDiagnosis.tag.
package com.galnotra.sdk.llhdiagnosis;

public interface LLHNetworkDiagnosisCallback {
    void onComplete(String type, String result);
}
