package co.classplus.app.data.model.bundlerecommendation;

/** The backend's answer with a signed payment payload. */
public class SignedPayloadResponse {
    /**
     * This is null when the answer carries no payload.
     */
    private SignedPayloadData data;

    public SignedPayloadData getData() {
        return data;
    }
}
