package co.classplus.app.data.model.bundlerecommendation;

/** A created cart or order: its id and the payment gateway's order id. */
public class CartResponseModel {
    /**
     * status is the backend's text as sent. data is null when the answer has none.
     */
    private String status;
    private CartData data;

    public String getStatus() {
        return status;
    }

    public CartData getData() {
        return data;
    }

    /** The order the cart became. */
    public static class CartData {
        private String orderId;
        /**
         * The gateway's id for the order, separate from orderId.
         */
        private String gatewayOrderId;

        public String getOrderId() {
            return orderId;
        }

        public String getGatewayOrderId() {
            return gatewayOrderId;
        }
    }
}
