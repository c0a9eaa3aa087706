// Stand-in for the payment gateway's checkout, which can't be had here. It takes no payment: every
// checkout answers "not paid", unless a test's own call to payNextCheckout has set the next one
// paid. Nothing in the app calls payNextCheckout.
package payment

object PaymentGatewayStandIn {

    /** What a checkout answered: paid with the gateway's payment id, or not paid. */
    class Result(val paid: Boolean, val paymentId: String?)

    private var nextPaymentId: String? = null

    /** Asks the buyer to pay [amount] for [orderId]; [onResult] hears whether it was paid. */
    fun checkout(orderId: String?, amount: Long, onResult: (Result) -> Unit) {
        val paymentId = nextPaymentId
        nextPaymentId = null
        onResult(Result(paymentId != null, paymentId))
    }

    /** For tests only: the next checkout is paid, with [paymentId] as the gateway's id. */
    fun payNextCheckout(paymentId: String) {
        nextPaymentId = paymentId
    }
}
