// Stand-in for the device attestation service (SafetyNet): it attests every device, answering a
// plain unsigned result that carries the nonce and key it was asked with, and keeps the requests.
package attestation

/** The device attestation service as the app calls it. */
object AttestationStandIn {

    /** The (apiKey, nonce) pairs asked for, in order. */
    val requests = mutableListOf<Pair<String, String>>()

    /** Attests this device for [nonce]; [onResult] gets the attestation result. */
    fun attest(apiKey: String, nonce: String, onResult: (String) -> Unit) {
        requests.add(apiKey to nonce)
        onResult("{\"nonce\":\"$nonce\",\"basicIntegrity\":true,\"ctsProfileMatch\":true}")
    }
}
