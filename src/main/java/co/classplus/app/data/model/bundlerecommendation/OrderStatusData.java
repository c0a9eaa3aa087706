package co.classplus.app.data.model.bundlerecommendation;

/** An order's status as the backend reports it. */
public class OrderStatusData {
    /**
     * The status text exactly as the backend sends it.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
