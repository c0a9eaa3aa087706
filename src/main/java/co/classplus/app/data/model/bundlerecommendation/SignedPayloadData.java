package co.classplus.app.data.model.bundlerecommendation;

/** A signed payment payload: the gateway order to pay and its amount. */
public class SignedPayloadData {
    private String orderId;
    /**
     * A long, so amounts beyond the int range still fit.
     */
    private long amount;

    public String getOrderId() {
        return orderId;
    }

    public long getAmount() {
        return amount;
    }
}
