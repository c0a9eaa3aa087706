package app.util

import app.data.DataManager
import attestation.AttestationStandIn

/** Runs the device attestation and keeps its result in the preferences. */
object SafetyNetHelper {

    fun runSafetyNetCheck(dataManager: DataManager, apiKey: String, nonce: String) {
        // An empty key or nonce runs no attestation and leaves any stored result as it is.
        if (apiKey.isEmpty() || nonce.isEmpty()) return
        // The result is stored whenever the callback fires.
        AttestationStandIn.attest(apiKey, nonce) { dataManager.setAttestationData(it) }
    }
}
