/*
 * Drives an online-course screen by turning view requests into DataManager network calls and
 * routing each result back to the view. Every call follows one pattern: build a Gson JsonObject
 * body, subscribe on the io scheduler, observe on the ui scheduler, and pass success or failure to
 * a static handler in the companion object. That handler first checks the view is still attached.
 * Handlers that support retry pack the original arguments into a Bundle under the PARAM_ keys and
 * give it to handleApiError with an API_ tag, and retryRequest reads the same keys for that tag to
 * reissue the call. Cart and order creation share one body builder, while the purchase step sends
 * the order and payment transaction ids in a separate subscribe-cart body.
 */
package app.course.online.presenter

import android.content.Context
import android.os.Bundle
import app.data.DataManager
import app.util.ViewUtils
import app.util.AppNavigator
import app.util.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.OrderStatusResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.lynde.ukfcw.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Keeps no fields of its own; the view, DataManager, schedulers and disposable container come from
 * BasePresenter, and every request's disposable is added to the shared compositeDisposable.
 */
class OnlineCoursePresenter<V : OnlineCourseView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OnlineCourseContract<V> {

    /**
     * Requests a signed payload with the stored access token. The view receives response.data only
     * when it is non-null, and a failure just hides the loader, with no message and no retry.
     */
    override fun fetchSignedPayload() {
        // Returning before showLoading keeps a detached view from being touched; most request
        // methods here open with the same guard.
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.getSignedPayload(dataManager.accessToken).subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { response -> onSignedPayloadLoaded(this, response) }, { onSignedPayloadError(this, it) }))
    }

    /**
     * Sends the checkout order request. Unlike createCart it sets isPaymentOrder, so the body also
     * carries orderId and paymentType, and it passes installmentNumbers through. It uses the
     * payment loader pair rather than the general loader, and onCheckoutPayloadLoaded handles the
     * SignedPayloadResponse it returns.
     */
    override fun createOrder(courseId: Int, redemptionCode: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached) return
        mvpView.showPaymentLoading()
        compositeDisposable.add(
                dataManager.createOrder(dataManager.accessToken,
                                buildCreateOrderParams(
                                        isPaymentOrder = true,
                                        courseId = courseId,
                                        redemptionId = redemptionCode,
                                        currentAmount = currentAmount,
                                        couponCode = couponCode,
                                        isCouponApplied = isCouponApplied,
                                        orderId = orderId,
                                        deliveryAddressId = deliveryAddressId,
                                        installmentId = installmentId,
                                        installmentNumbers = installmentNumbers
                                )
                        ).subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { response -> onCheckoutPayloadLoaded(this, response) }, { onCheckoutPayloadError(this, it) }))
    }

    /**
     * Posts the body from buildStatusParams. On success the response's publishUnpublishModel
     * decides between finishing the action and setting the view's open-modal flag. Any failure
     * other than a 406 is queued for retry under API_UPDATE_COURSE_STATUS with the same course id
     * and status.
     */
    override fun updateCourseStatus(courseId: Int, status: Int) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.updateCourseStatus(dataManager.accessToken, buildStatusParams(courseId, status))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onPublishUnpublishSuccess(this, it) }, { onUpdateCourseStatusError(this, it, courseId, status) }))
    }

    /**
     * Builds the body shared by createOrder and createCart. Gson's addProperty stores a null
     * String or Number as JSON null, so redemptionId, currentAmount and couponCode are always
     * present as keys. Example: courseId 42, isCouponApplied 0, orderId "A1", isPaymentOrder true
     * and null installment numbers give courseList [42], those three keys as null, isCouponApplied
     * 0, orderId "A1" and paymentType "orderId", with no installmentNumbers key.
     */
    fun buildCreateOrderParams(isPaymentOrder: Boolean, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.add("courseList", buildCourseList(courseId))
        jsonObject.addProperty("redemptionId", redemptionId)
        jsonObject.addProperty("currentAmount", currentAmount)
        jsonObject.addProperty("couponCode", couponCode)
        jsonObject.addProperty("isCouponApplied", isCouponApplied)
        // Delivery address and installment id are added only when ViewUtils.isValidValue accepts
        // them; otherwise the key is left out entirely rather than sent as null.
        if (ViewUtils.isValidValue(deliveryAddressId)) {
            jsonObject.addProperty("deliveryAddressId", deliveryAddressId)
        }

        if (ViewUtils.isValidValue(installmentId)) {
            jsonObject.addProperty("installmentId", installmentId)
        }

        // An empty list still produces an empty installmentNumbers array; only a null list leaves
        // the key out.
        if (installmentNumbers != null) {
            val array = JsonArray()
            for (installmentNumber in installmentNumbers) {
                array.add(installmentNumber)
            }
            jsonObject.add("installmentNumbers", array)
        }
        // Only the order call adds these two keys. The cart body, built with isPaymentOrder false,
        // has neither, so any orderId passed with it would be ignored.
        if (isPaymentOrder) {
            jsonObject.addProperty("orderId", orderId)
            jsonObject.addProperty("paymentType", "orderId")
        }
        return jsonObject
    }

    /**
     * Wraps the single course id in a one-element array, so 42 becomes [42], because courseList is
     * sent as an array.
     */
    fun buildCourseList(courseId: Int): JsonArray {
        val jsonArray = JsonArray()
        jsonArray.add(courseId)
        return jsonArray
    }

	/**
	 * Loads tab-order settings for a batch code. On failure the code is kept in the retry bundle,
	 * so API_GET_BATCH_TAB_ORDER repeats the same lookup.
	 */
	fun fetchBatchTabsOrder(batchCode: String) {
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.getBatchTabsOrder(dataManager.accessToken, batchCode)
                		.subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onBatchTabsOrderLoaded(this, it) }, { onBatchTabsOrderError(this, it, batchCode) }))
    }

    /**
     * Loads batch tabs for a course without showing a loader. The result has the same
     * BatchTabsOrderSettings type used by fetchBatchTabsOrder but goes to showBatchTabs instead.
     */
    override fun fetchBatchTabs(courseId: Int) {
    	if (!isViewAttached) return
        compositeDisposable.add(
                dataManager.getBatchTabs(dataManager.accessToken, courseId)
                		.subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onBatchTabsLoaded(this, it) }, { onBatchTabsError(this, it, courseId) }))
    }

    /**
     * Deletes a course by id. Success shows the server message and then tells the view the course
     * is gone; a failure other than a 406 keeps the id for a retry under API_DEL_COURSE.
     */
    override fun deleteCourse(courseId: Int) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.deleteCourse(dataManager.accessToken, courseId)
                		.subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onCourseDeleted(this, it) }, { onDeleteCourseError(this, it, courseId) }))
    }

    /**
     * Asks for a survey hash for this organization and screen under the fixed COURSE_DETAILS area,
     * passing a null org code through if organizationDetails is absent. The response type picks
     * the path: a positive type may open a deeplink, type 0 shows the survey by its hash, and a
     * negative type or null data does nothing. Failures are ignored after the attach check.
     */
    override fun checkSurvey(context: Context, screenParam: String) {
        compositeDisposable.add(dataManager.getSurveyMonkeyHash(dataManager.accessToken, organizationDetails?.orgCode, "COURSE_DETAILS", screenParam)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // The attach check sits inside the callback because this method starts the
                    // request without checking the view.
                    if (!isViewAttached) return@subscribe
                    // Any exception raised while handling the response is printed and swallowed
                    // here, so it does not reach the RxJava error callback.
                    try {
                        it.data?.let {
                            if (it.type > 0) {
                                // The survey deeplink is opened at most once per app session
                                if (ClassplusApplication.shouldOpenSurveyDeeplink) {
                                    // The flag is cleared before the type 1 hash comparison, so
                                    // even a skipped deeplink uses up the session's one chance.
                                    ClassplusApplication.shouldOpenSurveyDeeplink = false
                                    // For type 1 the link is skipped when its hash equals the one
                                    // saved earlier, so the same link does not reopen. Other
                                    // positive types open even on a match and then overwrite the
                                    // saved hash.
                                    if(it.type == 1 && dataManager.getSavedDeeplinkHash(3) == it.deeplinkHash) return@subscribe
                                    dataManager.saveDeeplinkHash(it.deeplinkHash, 3)
                                    AppNavigator.openDeeplink(context, it.deeplink, dataManager.userType)
                                }
                            } else if (it.type == 0) mvpView.showSurvey(it.surveyHash)
                        }
                    } catch (e : Exception){
                        e.printStackTrace()
                    }
                }, { if (!isViewAttached) return@subscribe }));
    }

    /**
     * Creates a cart for one course with the same body builder as createOrder, but with
     * isPaymentOrder false and no installment numbers, so only installmentId can carry installment
     * data. Success hands the view the order id and gateway order id from the response.
     */
    override fun createCart(courseId: Int, redemptionCode: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?) {
        if (!isViewAttached) return
        mvpView.showPaymentLoading()
        compositeDisposable.add(
                dataManager.createCart(dataManager.accessToken,
                                buildCreateOrderParams(
                                        isPaymentOrder = false,
                                        courseId = courseId,
                                        redemptionId = redemptionCode,
                                        currentAmount = currentAmount,
                                        couponCode = couponCode,
                                        isCouponApplied = isCouponApplied,
                                        orderId = null,
                                        deliveryAddressId = deliveryAddressId,
                                        installmentId = installmentId,
                                        installmentNumbers = null
                                )
                        ).subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onCartCreated(this, it) }, { onCartError(this, it) }))
    }

    /**
     * Looks up an order by id and passes a null id through unchanged. Its error handler calls
     * handleApiError with no bundle or tag, so retryRequest has nothing to repeat for this call.
     */
    override fun fetchOrderStatus(orderId: String?) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.getOrderStatus(dataManager.accessToken, orderId).subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                { onOrderStatusLoaded(this, it) }, { onOrderStatusError(this, it) }))
    }

    /**
     * Replays a failed call from the Bundle and tag that an error handler gave to handleApiError.
     * A null bundle, a null tag or a tag not listed here does nothing. Each branch reads the keys
     * its matching error handler wrote, and a missing int key reads as 0.
     */
    override fun retryRequest(bundle: Bundle?, tag: String?) {
        if (bundle != null && tag != null) {
            when (tag) {
                API_MARK_FEATURED -> markFeatured(
                        bundle.getInt(PARAM_COURSE_ID),
                        bundle.getInt(PARAM_STATUS))
                // The bundle must hold the permission list; the non-null assertion throws if it is
                // absent.
                API_UPDATE_SHARED_PERM -> updateSharedPermissions(
                        bundle.getInt(PARAM_COURSE_ID),
                        bundle.getParcelableArrayList(PARAM_SHARED_PERM)!!)
                API_GET_BATCH_TAB -> fetchBatchTabs(
                        bundle.getInt(PARAM_COURSE_ID))
                API_UPDATE_COURSE_STATUS -> updateCourseStatus(
                        bundle.getInt(PARAM_COURSE_ID),
                        bundle.getInt(PARAM_STATUS))
                // Missing strings default to empty, and the installment id comes back through
                // getSerializable so that null stays distinct from 0, matching how
                // onPurchaseCourseError stores it.
                API_PURCHASE_COURSE ->
                    purchaseCourse(
                            bundle.getString(PARAM_ORDER_ID, ""),
                            bundle.getString(PARAM_TRANSACTION_ID, ""),
                            bundle.getLong(PARAM_AMOUNT),
                            bundle.getBoolean(PARAM_SET_DEF),
                            bundle.getString(PARAM_SELECTED_STATE_NAME, ""),
                            bundle.getString(PARAM_SELECTED_STATE_KEY),
                            bundle.getInt(PARAM_IS_COUPON_APPLIED),
                            bundle.getString(PARAM_REDEMPTION_ID),
                            bundle.getString(PARAM_COUPON_CODE),
                            bundle.getSerializable(PARAM_INSTALLMENT_ID) as Int?,
                            bundle.getIntegerArrayList(PARAM_INSTALLMENT_NUMBERS)
                    )
                API_DEL_COURSE -> deleteCourse(
                        bundle.getInt(PARAM_COURSE_ID))

                // Falls back to an empty batch code if the key is missing, and then runs the same
                // lookup.
                API_GET_BATCH_TAB_ORDER -> {
                    fetchBatchTabsOrder(bundle.getString(PARAM_BATCH_CODE, ""))
                }
                API_UPDATE_ACTIVE_INSTALLMENT -> updateActiveInstallment(
                        bundle.getInt(PARAM_COURSE_ID),
                        bundle.getInt(PARAM_ACTIVE_INSTALLMENT_ID))
            }
        }
    }

    /**
     * Sends the subscribe-cart call that completes a purchase for an order and its payment
     * transaction. setDefault and selectedStateKey are not sent. They travel to the success
     * handler, which saves the selected state only when setDefault is true. On failure every
     * argument is kept for a retry under API_PURCHASE_COURSE.
     */
    override fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        val body = buildSubscribeCartParams(
                orderId,
                razorpayTransactionId,
                amount,
                selectedState,
                isCouponApplied,
                redemptionId,
                couponCode,
                installmentId,
                installmentNumbers
        )

        mvpView.showLoading()
        compositeDisposable.add(dataManager.subscribeCart(dataManager.accessToken, body)
					.subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui()).subscribe({
                										onSubscribeCartLoaded(this, setDefault, selectedStateKey, selectedState, it)
                									}, {
                										onPurchaseCourseError(this, it, orderId, razorpayTransactionId, amount, setDefault, selectedState, selectedStateKey,isCouponApplied, redemptionId, couponCode, installmentId, installmentNumbers)
                									}))
    }

    /**
     * Adds installment data only when both installmentId and installmentNumbers are non-null,
     * unlike buildCreateOrderParams, which checks each one on its own. With id 5 and list [1, 2]
     * the body gains installmentId 5 and installmentNumbers [1, 2], but id 5 with a null list adds
     * neither. A null redemptionId or couponCode is stored as JSON null.
     */
    fun buildSubscribeCartParams(orderId: String, paymentTransactionId: String,
                                         totalAmount: Long, state: String, isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("orderId", orderId)
        jsonObject.addProperty("paymentTransactionId", paymentTransactionId)
        jsonObject.addProperty("totalAmount", totalAmount)
        jsonObject.addProperty("state", state)
        jsonObject.addProperty("isCouponApplied", isCouponApplied)
        jsonObject.addProperty("redemptionId", redemptionId)
        jsonObject.addProperty("couponCode", couponCode)

        if (installmentId != null && installmentNumbers != null) {
            jsonObject.addProperty("installmentId", installmentId)
            val installmentNumbersJsonArray = JsonArray()
            for (installmentNumber in installmentNumbers) {
                installmentNumbersJsonArray.add(installmentNumber)
            }
            jsonObject.add("installmentNumbers", installmentNumbersJsonArray)
        }
        return jsonObject
    }

    /**
     * Saves a course's resell permissions as one flat key-to-status object. A failure other than a
     * 406 keeps both the course id and the parcelable list for a retry under
     * API_UPDATE_SHARED_PERM.
     */
    override fun updateSharedPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.updateSharedPermissions(dataManager.accessToken, courseId, buildSharedPermissionsParams(sharedPermissions))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onSharedPermissionsSaved(this, it) }, { onSharedPermissionsError(this, it, courseId, sharedPermissions) }))
    }

    /**
     * Turns each permission into one property named by its key, with its status as the value, so
     * keys alpha and beta with statuses 1 and 0 give {alpha: 1, beta: 0}. An empty list gives an
     * empty object, and a repeated key keeps the last status because JsonObject replaces an
     * existing member.
     */
    fun buildSharedPermissionsParams(sharedPermissions: ArrayList<ResellPermissionModel>): JsonObject {
        val jsonObject = JsonObject()
        for (model in sharedPermissions) {
            jsonObject.addProperty(model.key, model.status)
        }
        return jsonObject
    }

    /**
     * Sends the same courseId and status body as updateCourseStatus to a different endpoint.
     * Success shows the server message in a dialog with an okay button and then completes the
     * action.
     */
    override fun markFeatured(courseId: Int, status: Int) {
        compositeDisposable.add(
                dataManager.markFeatured(dataManager.accessToken, buildStatusParams(courseId, status))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onMarkFeaturedSuccess(this, it) }, { onMarkFeaturedError(this, it, courseId, status) }))
    }

    /**
     * Sets which installment is active for a course. Success ignores the response body and a
     * failure other than a 406 keeps both ids for a retry.
     */
    override fun updateActiveInstallment(courseId: Int, activeInstallmentId: Int) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.updateActiveInstallment(dataManager.accessToken, buildActiveInstallmentParams(courseId, activeInstallmentId))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe(
                                { onActiveInstallmentUpdated(this, it) }, { onActiveInstallmentError(this, it, courseId, activeInstallmentId) }))
    }

    /**
     * PARAM_ keys name the values a failed call stores in its retry Bundle, and API_ tags tell
     * retryRequest which call to repeat, so a writer and its reader must use the same key. The
     * handlers below are static and take the presenter explicitly, and each returns early when the
     * view has detached before the response arrives.
     */
    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_STATUS = "PARAM_STATUS"
        const val PARAM_SHARED_PERM = "PARAM_SHARED_PERM"
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_ORDER_ID = "PARAM_ORDER_ID"
        const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_SET_DEF = "PARAM_SET_DEF"
        const val PARAM_SELECTED_STATE_NAME = "PARAM_SELECTED_STATE_NAME"
        const val PARAM_SELECTED_STATE_KEY = "PARAM_SELECTED_STATE_KEY"
        const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_ACTIVE_INSTALLMENT_ID = "PARAM_ACTIVE_INSTALLMENT_ID"
        const val PARAM_INSTALLMENT_ID = "PARAM_INSTALLMENT_ID"
        const val PARAM_INSTALLMENT_NUMBERS = "PARAM_INSTALLMENT_NUMBERS"

        const val API_MARK_FEATURED = "API_MARK_FEATURED"
        const val API_UPDATE_SHARED_PERM = "API_UPDATE_SHARED_PERM"
        const val API_GET_BATCH_TAB = "API_GET_BATCH_TAB"
        const val API_UPDATE_COURSE_STATUS = "API_UPDATE_COURSE_STATUS"
        const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
        const val API_DEL_COURSE = "API_DEL_COURSE"
        const val API_GET_BATCH_TAB_ORDER = "API_GET_BATCH_TAB_ORDER"
        const val API_UPDATE_ACTIVE_INSTALLMENT = "API_UPDATE_ACTIVE_INSTALLMENT"

        /**
         * Shared by updateCourseStatus and markFeatured; courseId 7 and status 1 give {courseId:
         * 7, status: 1}.
         */
        fun buildStatusParams(courseId: Int, status: Int): JsonObject {
            val jsonObject = JsonObject()
            jsonObject.addProperty("courseId", courseId)
            jsonObject.addProperty("status", status)
            return jsonObject
        }

        /**
         * Pairs the course id with the installment to activate, for example {courseId: 7,
         * activeInstallmentId: 3}.
         */
        fun buildActiveInstallmentParams(courseId: Int, activeInstallmentId: Int): JsonObject {
            val jsonObject = JsonObject()
            jsonObject.addProperty("courseId", courseId)
            jsonObject.addProperty("activeInstallmentId", activeInstallmentId)
            return jsonObject
        }

        /**
         * After the message is shown, a null publishUnpublishModel ends the action. Otherwise the
         * view is told whether to open a modal, based on the model's isOpenModal.
         */
        private fun <V : OnlineCourseView> onPublishUnpublishSuccess(presenter: OnlineCoursePresenter<V>, response: PublishUnpublishResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showMessage(response.message)
            if (response.publishUnpublishModel == null) presenter.mvpView.onActionComplete()
            else presenter.mvpView.setOpenModal(response.publishUnpublishModel!!.isOpenModal)
        }

        private fun <V : OnlineCourseView> onUpdateCourseStatusError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, courseId: Int, status: Int) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            // A throwable that is not a RetrofitException becomes null here. Having no 406 status,
            // it still goes to handleApiError together with the retry bundle.
            val apiError = throwable as? RetrofitException
            if (apiError?.statusCode == 406) {
                // 406 responses are not passed to the error handler
            } else {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                bundle.putInt(PARAM_STATUS, status)
                presenter.handleApiError(apiError, bundle, API_UPDATE_COURSE_STATUS)
            }
        }

        private fun <V : OnlineCourseView> onSignedPayloadLoaded(presenter: OnlineCoursePresenter<V>, response: SignedPayloadResponse) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            response.data?.let { presenter.mvpView.showSignedPayload(it) }
        }

        /**
         * A failure only hides the loader; the throwable is neither reported nor retried.
         */
        private fun <V : OnlineCourseView> onSignedPayloadError(presenter: OnlineCoursePresenter<V>, throwable: Throwable) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
        }

        /**
         * Uses the payment loader to match createOrder. A response with null data is shown as the
         * generic some_error string instead of a payload.
         */
        private fun <V : OnlineCourseView> onCheckoutPayloadLoaded(presenter: OnlineCoursePresenter<V>, response: SignedPayloadResponse) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hidePaymentLoading()
            val payload = response.data
            if (payload != null) presenter.mvpView.showCheckoutPayload(payload)
            else presenter.mvpView.showError(presenter.mvpView.context.getString(R.string.some_error))
        }

        /**
         * Shows the Retrofit error message directly. For any other throwable the cast yields null
         * and showError receives null, and no retry bundle is built.
         */
        private fun <V : OnlineCourseView> onCheckoutPayloadError(presenter: OnlineCoursePresenter<V>, throwable: Throwable) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hidePaymentLoading()
            val apiError = throwable as? RetrofitException
            presenter.mvpView.showError(apiError?.errorMessage)
        }

        private fun <V : OnlineCourseView> onBatchTabsOrderLoaded(presenter: OnlineCoursePresenter<V>, response: BatchTabsOrderSettings) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showBatchTabsOrder(response)
        }

        private fun <V : OnlineCourseView> onBatchTabsOrderError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, batchCode: String) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val apiError = throwable as? RetrofitException
            // As in the course-status handler, a 406 stops here after the loader is hidden and
            // builds no retry bundle.
            if (apiError?.statusCode == 406) {

            } else {
                val bundle = Bundle()
                bundle.putString(PARAM_BATCH_CODE, batchCode)
                presenter.handleApiError(apiError, bundle, API_GET_BATCH_TAB_ORDER)
            }
        }

        /**
         * Delivers batch tabs to showBatchTabs, separate from the tab-order path above.
         */
        private fun <V : OnlineCourseView> onBatchTabsLoaded(presenter: OnlineCoursePresenter<V>, response: BatchTabsOrderSettings) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showBatchTabs(response)
        }

        private fun <V : OnlineCourseView> onBatchTabsError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, courseId: Int) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val apiError = throwable as? RetrofitException
            // A 406 ends quietly; any other failure keeps the course id so API_GET_BATCH_TAB can
            // reload the tabs.
            if (apiError?.statusCode == 406) {

            } else {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                presenter.handleApiError(apiError, bundle, API_GET_BATCH_TAB)
            }
        }

        /**
         * Ends the payment loader started in createCart and passes both ids from the response data
         * to the view.
         */
        private fun <V : OnlineCourseView> onCartCreated(presenter: OnlineCoursePresenter<V>, response: CartResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hidePaymentLoading()
            presenter.mvpView.onOrderCreated(response.data.orderId, response.data.gatewayOrderId)
        }

        /**
         * Reports the error through showMessage rather than showError and offers no retry, since
         * no bundle is built.
         */
        private fun <V : OnlineCourseView> onCartError(presenter: OnlineCoursePresenter<V>, throwable: Throwable) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hidePaymentLoading()
            val apiError = throwable as? RetrofitException
            presenter.mvpView.showMessage(apiError?.errorMessage)
        }

        /**
         * Passes the response's data straight to the view, with no checks on the order state.
         */
        private fun <V : OnlineCourseView> onOrderStatusLoaded(presenter: OnlineCoursePresenter<V>, response: OrderStatusResponse) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showOrderStatus(response.data)
        }

        /**
         * Passing a null bundle and tag means retryRequest, if called with them, returns without
         * doing anything.
         */
        private fun <V : OnlineCourseView> onOrderStatusError(presenter: OnlineCoursePresenter<V>, throwable: Throwable) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.handleApiError(throwable as? RetrofitException, null, null)
        }

        /**
         * The response body is not read; any success sets the active installment status to true.
         */
        private fun <V : OnlineCourseView> onActiveInstallmentUpdated(presenter: OnlineCoursePresenter<V>, model: BaseResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.setActiveInstallmentStatus(true)
        }

        private fun <V : OnlineCourseView> onActiveInstallmentError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, courseId: Int, activeInstallmentId: Int) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val apiError = throwable as? RetrofitException
            // A 406 ends quietly; otherwise both ids go into the bundle read by the
            // API_UPDATE_ACTIVE_INSTALLMENT branch of retryRequest.
            if (apiError?.statusCode == 406) {

            } else {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                bundle.putInt(PARAM_ACTIVE_INSTALLMENT_ID, activeInstallmentId)
                presenter.handleApiError(apiError, bundle, API_UPDATE_ACTIVE_INSTALLMENT)
            }
        }

        private fun <V : OnlineCourseView> onMarkFeaturedError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, courseId: Int, status: Int) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val apiError = throwable as? RetrofitException
            // A 406 ends quietly; otherwise the course id and status are kept so markFeatured can
            // be called again.
            if (apiError?.statusCode == 406) {

            } else {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                bundle.putInt(PARAM_STATUS, status)
                presenter.handleApiError(apiError, bundle, API_MARK_FEATURED)
            }
        }

        /**
         * Shows the server message in a dialog with the okay string as its button, then completes
         * the action.
         */
        private fun <V : OnlineCourseView> onMarkFeaturedSuccess(presenter: OnlineCoursePresenter<V>, response: BaseResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showDialog(response.message, presenter.mvpView.context.getString(R.string.okay))
            presenter.mvpView.onActionComplete()
        }

        /**
         * The state is saved before the response is checked, so it persists even when a message is
         * shown. A non-empty showMessage field makes the view show messageText instead of calling
         * onSubscribeSuccess.
         */
        private fun <V : OnlineCourseView> onSubscribeCartLoaded(presenter: OnlineCoursePresenter<V>, setDefault: Boolean, selectedStateKey: String?, selectedState: String, subscribeCartResponseModel: SubscribeCartResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            if (setDefault) presenter.dataManager.saveSelectedState(selectedStateKey, selectedState)
            val subscribeCartDataModel = subscribeCartResponseModel.subscribeCartDataModel
            if (ViewUtils.isNotEmpty(subscribeCartDataModel?.showMessage)) {
                presenter.mvpView.showMessage(subscribeCartDataModel?.messageText)
            } else {
                presenter.mvpView.onSubscribeSuccess()
            }
        }

        /**
         * Unlike the other retrying handlers there is no 406 exemption, so every failure is sent
         * with the full argument set and retryRequest can call purchaseCourse again. installmentId
         * is stored as a Serializable because putInt cannot hold null.
         */
        private fun <V : OnlineCourseView> onPurchaseCourseError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val bundle = Bundle()
            bundle.putString(PARAM_ORDER_ID, orderId)
            bundle.putString(PARAM_TRANSACTION_ID, razorpayTransactionId)
            bundle.putLong(PARAM_AMOUNT, amount)
            bundle.putBoolean(PARAM_SET_DEF, setDefault)
            bundle.putString(PARAM_SELECTED_STATE_NAME, selectedState)
            bundle.putString(PARAM_SELECTED_STATE_KEY, selectedStateKey)
            bundle.putInt(PARAM_IS_COUPON_APPLIED, isCouponApplied)
            bundle.putString(PARAM_REDEMPTION_ID, redemptionId)
            bundle.putString(PARAM_COUPON_CODE, couponCode)
            bundle.putSerializable(PARAM_INSTALLMENT_ID, installmentId)
            bundle.putIntegerArrayList(PARAM_INSTALLMENT_NUMBERS, installmentNumbers)
            presenter.handleApiError(throwable as? RetrofitException, bundle, API_PURCHASE_COURSE)
        }

        /**
         * Shows the server message and completes the action; the saved permissions are not read
         * back.
         */
        private fun <V : OnlineCourseView> onSharedPermissionsSaved(presenter: OnlineCoursePresenter<V>, response: BaseResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showMessage(response.message)
            presenter.mvpView.onActionComplete()
        }

        private fun <V : OnlineCourseView> onSharedPermissionsError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val apiError = throwable as? RetrofitException
            // A 406 ends quietly; otherwise the list is stored as a parcelable array list, which
            // the API_UPDATE_SHARED_PERM branch requires to be present.
            if (apiError?.statusCode == 406) {

            } else {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                bundle.putParcelableArrayList(PARAM_SHARED_PERM, sharedPermissions)
                presenter.handleApiError(apiError, bundle, API_UPDATE_SHARED_PERM)
            }
        }

        /**
         * Shows the server message before telling the view the course was deleted.
         */
        private fun <V : OnlineCourseView> onCourseDeleted(presenter: OnlineCoursePresenter<V>, response: BaseResponseModel) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.showMessage(response.message)
            presenter.mvpView.onCourseDeleted()
        }

        private fun <V : OnlineCourseView> onDeleteCourseError(presenter: OnlineCoursePresenter<V>, throwable: Throwable, courseId: Int) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val apiError = throwable as? RetrofitException
            // A 406 ends quietly; any other failure keeps only the course id, which is all
            // deleteCourse needs to run again.
            if (apiError?.statusCode == 406) {

            } else {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                presenter.handleApiError(apiError, bundle, API_DEL_COURSE)
            }
        }
    }
}
