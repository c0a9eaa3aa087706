package co.classplus.app.data.model.sms

/** The backend's answer for the organisation's SMS credits. */
class SmsDetailsModel(val smsDetailsData: SmsDetailsData = SmsDetailsData()) {
    /** How many SMS are left and what one costs. */
    class SmsDetailsData(val smsCount: Long = 0, val pricePerSms: Long = 0)
}
