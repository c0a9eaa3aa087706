package co.classplus.app.data.model.dynamiccards

/** The device-attestation card: the key and the nonce the attestation runs with. */
class SafetyNetModel(val apiKey: String?, val nonce: String?)
