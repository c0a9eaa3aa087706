/*
 * Runs the recharge screen. onCreate binds the views and buttons, injects and attaches the
 * presenter, then requests both credit summaries. Each summary that arrives is stored and shown,
 * and its price is what the matching button later charges per unit. A button tap parses the units
 * and opens checkout for units times price. On a paid result it hands the payment id, amount and
 * units to the presenter's live or SMS recharge, and the success callback then refetches that
 * summary.
 */
package app.ui.recharge

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsModel
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import payment.PaymentGatewayStandIn
import javax.inject.Inject

/**
 * The recharge screen: shows the live-class and SMS credits left, and buys more of either through
 * the payment gateway, telling the backend of each paid recharge.
 */
class RechargeActivity : BaseActivity(), RechargeView {
    @Inject lateinit var presenter: RechargePresenter<RechargeView>
    private lateinit var liveView: TextView
    private lateinit var smsView: TextView
    private lateinit var unitsView: EditText
    /**
     * Null until the first summary arrives; a tap before then finds no price and only shows the
     * enter-units message.
     */
    private var live: LiveStreamResponseModel? = null
    private var sms: SmsDetailsModel.SmsDetailsData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        liveView = findViewById(R.id.recharge_live_credits)
        smsView = findViewById(R.id.recharge_sms_credits)
        unitsView = findViewById(R.id.recharge_units)
        // The presenter is read inside the click lambda, so it is reached at tap time, after the
        // injection below.
        findViewById<TextView>(R.id.recharge_live).setOnClickListener { pay(live?.pricePerCredit, presenter::rechargeLive) }
        findViewById<TextView>(R.id.recharge_sms).setOnClickListener { pay(sms?.pricePerSms, presenter::rechargeSms) }
        mActivityComponent.inject(this)
        presenter.onAttach(this)
        presenter.fetchLiveData()
        presenter.fetchSmsData()
    }

    /** Charges the entered number of credits at [price] each; only a paid checkout is recharged. */
    private fun pay(price: Long?, recharge: (String, Long, Long) -> Unit) {
        // Blank, non-numeric, zero and negative input all become null.
        val units = unitsView.text.toString().toLongOrNull()?.takeIf { it > 0 }
        if (units == null || price == null) return showMessage(getString(R.string.recharge_enter_units))
        // For example, 3 units at a price of 50 give an amount of 150.
        val amount = units * price
        PaymentGatewayStandIn.checkout(null, amount) { result ->
            val paymentId = result.paymentId
            // Needs both a paid result and a payment id; if either is missing, the not-paid
            // message shows instead.
            if (result.paid && paymentId != null) recharge(paymentId, amount, units)
            else showMessage(getString(R.string.recharge_not_paid))
        }
    }

    override fun showLiveStream(liveStreamResponse: LiveStreamResponseModel) {
        live = liveStreamResponse
        liveView.text = getString(R.string.recharge_live_credits, liveStreamResponse.credits, liveStreamResponse.pricePerCredit)
    }

    override fun showSmsDetails(smsDetailsData: SmsDetailsModel.SmsDetailsData) {
        sms = smsDetailsData
        smsView.text = getString(R.string.recharge_sms_credits, smsDetailsData.smsCount, smsDetailsData.pricePerSms)
    }

    override fun showLiveRechargeSuccess() {
        showMessage(getString(R.string.recharge_live_success))
        presenter.fetchLiveData()
    }

    override fun showSmsRechargeSuccess() {
        showMessage(getString(R.string.recharge_sms_success))
        presenter.fetchSmsData()
    }

    override fun retry(bundle: Bundle?, tag: String?) {
        presenter.onRetry(bundle, tag)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}
