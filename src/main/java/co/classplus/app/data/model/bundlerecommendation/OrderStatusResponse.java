package co.classplus.app.data.model.bundlerecommendation;

/** The backend's answer about an order's status. */
public class OrderStatusResponse {
    /**
     * This is null when the answer carries no data.
     */
    private OrderStatusData data;

    public OrderStatusData getData() {
        return data;
    }
}
