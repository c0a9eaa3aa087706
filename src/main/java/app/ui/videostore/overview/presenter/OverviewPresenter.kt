/*
 * Presenter for a course overview screen. It loads the overview, coupons, course price, the
 * best-discount coupon, upcoming live sessions, live-session joins, likes and library adds, and
 * passes each result to the attached view. Every network call is an Rx chain that runs on the io
 * scheduler, delivers on the ui scheduler and is added to the shared compositeDisposable. Coupon
 * work goes through dataManager.getCourseCoupons, getMaxDiscountCoupon and updateCoupon as JSON
 * bodies: a GraphQL text under "query" plus a "variables" object. Most result callbacks first
 * check isViewAttached, so a response that arrives after the view detaches is dropped. The coupon
 * list and the upcoming live list share one set of paging fields.
 */
package app.ui.videostore.overview.presenter

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.LikeResponseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R

import app.data.DataManager
import app.data.local.db.DownloadContent
import app.util.DrawableHelper
import app.util.rx.SchedulerProvider
import app.util.ViewUtils

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class OverviewPresenter<V : OverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OverviewPresenterContract<V> {
    /**
     * Number of items asked for per page by both the coupon list and the upcoming live list. A
     * response with fewer items than this is treated as the last page.
     */
    @JvmField
    var pageSize = 20
    /**
     * Offset sent with the next paged request. The coupon list and the upcoming live list both use
     * it. It moves forward by pageSize only after a full page arrives, and resetPaging sets it
     * back to 0.
     */
    @JvmField
    var pageOffset = 0
    /**
     * Set to true when a paged load starts and read back through isLoading(); the callbacks here
     * never set it back.
     */
    @JvmField
    var isLoading = false
    /**
     * Whether another page may exist. It is set to false when a page comes back short and to true
     * by resetPaging or by a full page.
     */
    @JvmField
    var hasMore = true
    /**
     * Tutor coupon-list request. It reads the user's region and the course price, checks with
     * hashCoupons (limit 1) whether the tutor has any coupon at all, and pages through the tutor's
     * coupons for the course, including their redemption counts. The script between mapper<safejs-
     * and -js> reshapes the response through courseOverview and attaches totalCount, which it
     * reads from a key built from the tutor id.
     */
    @JvmField
    var couponListQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String!) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "  coursePrice(courseIds : [\$courseId], primaryCourseId:\"\", isBundlingCourse: false){\n" +
            "   name\n" +
            "   id\n" +
            "   ifFeeHandledByTutor\n" +
            "   handlingFactor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "  }\n" +
            "  tutor {\n" +
            "   id\n" +
            "   hashCoupons : coupons(limit:1, offset:0){\n" +
            "    id \n" +
            "   }\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "}}}}}\n" +
            "mapper<safejs-  \n" +
            "if (data) {\n" +
            "const hashCoupon = data.withAuth.user.tutor.hashCoupons.length > 0;\n" +
            "const totalCount = data[\"tutor_\"+data.withAuth.user.tutor.id+\"_coupons_total\"]\n" +
            "data = courseOverview(data.withAuth.user.tutor.coupons, data.withAuth.user.coursePrice, totalCount, false, hashCoupon,\"primaryCourseId\", 0, data.withAuth.user.region);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount; }}\n" +
            "-js>\n"

    /**
     * Student best-coupon request for the given course ids. Its mapper returns {data:null} when
     * any link in data.withAuth.user.student.optimumCoupon is missing. Otherwise it lifts
     * optimumCoupon to the top level and deletes withAuth.
     */
    @JvmField
    var optimumCouponQuery = "query (\$token: String!, \$courseIds: [String]!) {\n" +
            "  withAuth(token: \$token) {\n" +
            "    user {\n" +
            "      id\n" +
            "      student {\n" +
            "        id\n" +
            "        coupons(courseIds: \$courseIds) {\n" +
            "          name\n" +
            "          code\n" +
            "        }\n" +
            "        optimumCoupon(courseIds: \$courseIds) {\n" +
            "          coupon {\n" +
            "            code\n" +
            "            name\n" +
            "          }\n" +
            "          maxDiscount\n" +
            "          hasCoupon\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\n" +
            "mapper<safejs-\n" +
            "if(!(" +
            "data &&" +
            " data.withAuth &&" +
            " data.withAuth.user &&" +
            " data.withAuth.user.student\n" +
            "&& data.withAuth.user.student.optimumCoupon)){\n" +
            "  return {data:null};\n" +
            "}\n" +
            "data.optimumCoupon = data.withAuth.user.student.optimumCoupon;\n" +
            "delete data.withAuth\n" +
            "-js>"
    @JvmField
    var studentCouponsQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "  id\n" +
            "  student {\n" +
            "   id\n" +
            "   inVisibleCouponCount(courseId: \$courseId)\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "}}\n" +
            "  redeems(courseIds:[\$courseId], state: CLAIMED){ \n" +
            "   id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "}}}}\n" +
            "mapper<safejs-  \n" +
            "const inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\n" +
            "const redeems = data.withAuth.user.redeems &&  data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0] : {coupon: null, id: null};\n" +
            "const totalCount = data[\"student_\"+data.withAuth.user.student.id+\"_coupons_total\"];\n" +
            "data = couponApplyAndRemove(data.withAuth.user.student.coupons, redeems.coupon, redeems.id, totalCount, data.withAuth.user.region);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount;data.inVisibleCouponCount = inVisibleCouponCount; }\n" +
            "-js>\n"

    /**
     * Redeem mutation for a coupon code on one course, optionally tied to an existing redemption
     * id. The mapper gives null when the coupon lookup by code is null, and otherwise gives the
     * redeem result (its id).
     */
    @JvmField
    var redeemMutation = "mutation(\$token: String!,\$code: String!, \$courseId: String, \$redeemId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "        redeem(courseIds:[\$courseId],redemptionId: \$redeemId, isBundlingCourse: false){\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.redeem : null  ;\n" +
            "-js>"
    /**
     * Reverse mutation for a redemption. It sends a fixed reason string, and the mapper gives the
     * reverse result (id and state) or null when the coupon lookup is null.
     */
    @JvmField
    var reverseMutation = "mutation(\$token: String!,\$code: String!,\$redemptionId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update {\n" +
            "      coupon(code:\$code){\n" +
            "        reverse(reason: \"Reverse by Android user\", redemptionId :\$redemptionId) {\n" +
            "        id\n" +
            "        state\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.reverse : null  ;\n" +
            "-js>"
    /**
     * Course price request with the student's current coupon state. The mapper builds
     * courseOverview from the price, the first CLAIMED redemption's coupon (or null), a hasCoupons
     * flag and the invisible count. When a redemption exists, it copies that redemption id into
     * both data.label and the first coupon entry.
     */
    @JvmField
    var coursePriceQuery = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "      inVisibleCouponCount(courseId: \$courseId)\n" +
            "   }\n" +
            "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
            "    id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, inVisibleCouponCount, data.withAuth.user.region);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Loads one page of coupons for the course, using the tutor or student query chosen in
     * couponsParams. The result goes to onCouponsLoaded, which advances paging.
     */
    override fun loadCoupons(reset: Boolean, courseId: Int) {
        if(!isViewAttached){
            return
        }
        setLoading(true)
        // Paging is reset before couponsParams runs, because the offset is read into the request
        // variables at build time. A reset therefore always asks for offset 0.
        if (reset) {
            resetPaging()
        }
        compositeDisposable.add(
            dataManager.getCourseCoupons(couponsParams(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onCouponsLoaded(reset, response)
                }, { throwable ->
                    onCouponsError(throwable)
                })
        )
    }

    /**
     * Replays a failed call using the tag and bundle that an error callback stored through
     * handleError. The keys read here must match the keys each error callback writes. For these
     * tags the bundle must be non-null, because !! throws on null. An unknown tag does nothing.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        when (tag) {
            "API_GET_OVERVIEW" -> loadOverview(
                bundle!!.getInt("PARAM_COURSE_ID"),
                bundle.getBoolean("PARAM_TO_STORE_EVENT",false),
                bundle.getSerializable("PARAM_EXTRA") as Int?
            )
            "GET_AGORA_SESSION" -> loadAgoraSession(
                bundle!!.getInt("PARAM_SESSION_ID"),
                bundle.getBoolean("PARAM_SESSION_SCD")
            )
            "API_ADD_COURSE_TO_LIBRARY" -> addCourseToLibrary(bundle!!.getInt("PARAM_COURSE_ID"))
        }
    }

    /**
     * Fetches a course list from the given url with the stored token. A success goes to the view
     * together with the courseId passed in; a failure is dropped without any message.
     */
    override fun loadCourseList(courseId: Int, url: String) {
        compositeDisposable.add(dataManager.getCourseList(dataManager.token, url)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                onCourseListLoaded(courseId, response)
            }, { throwable ->
                onCourseListError(throwable)

            }))
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    /**
     * Loads the price and applied-coupon summary for one course through coursePriceQuery and hands
     * it to onCourseCouponsLoaded.
     */
    override fun loadCourseCoupons(courseId: Int) {
        if(!isViewAttached){
            return
        }
        compositeDisposable.add(
            dataManager.getCourseCoupons(coursePriceParams(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onCourseCouponsLoaded(response)
                }, { throwable ->
                    onCourseCouponsError(throwable)
                })
        )
    }

    /**
     * Students use getStudentLiveSession and other roles use getLiveSession, both with the same
     * liveSessionId body. Both success paths end in the view's onLiveSessionCreated with the scd
     * flag passed through. Both error paths store sessionId and scd so that onRetry can call this
     * again. There is no isViewAttached check before the call starts.
     */
    fun loadAgoraSession(sessionId: Int, scd: Boolean) {
        if (isStudent()) {
            compositeDisposable.add(
                dataManager.getStudentLiveSession(dataManager.token, liveSessionParams(sessionId))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({ response ->
                        onAgoraSessionCreated(scd, response)
                    }, { throwable ->
                        onAgoraSessionError(sessionId, scd, throwable)
                    })
            )
        } else {
            compositeDisposable.add(
                dataManager.getLiveSession(dataManager.token, liveSessionParams(sessionId))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({ response ->
                        onSessionCreated(scd, response)
                    }, { throwable ->
                        onSessionError(sessionId, scd, throwable)
                    })
            )
        }
    }

    /**
     * Loads a page of upcoming live sessions for the course using the shared pageSize and
     * pageOffset. isLive is converted by ViewUtils.toFlag before it is sent.
     */
    override fun loadUpcomingLive(reset: Boolean, courseId: Int, isLive: Boolean?) {
        if(!isViewAttached){
            return
        }
        setLoading(true)
        // As in loadCoupons, a reset has to happen before the current pageOffset is read into the
        // call below.
        if (reset) {
            resetPaging()
        }
        compositeDisposable.add(
            dataManager.getUpcomingLiveList(
                dataManager.token,
                courseId,
                ViewUtils.toFlag(isLive),
                pageSize,
                pageOffset
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onUpcomingLoaded(reset, response)
                }, { throwable ->
                    onUpcomingError(throwable)
                })
        )
    }

    /**
     * Reverses a coupon redemption through reverseMutation. The loading indicator stays up until
     * onCouponRemoved or onCouponRemoveError hides it.
     */
    override fun removeCoupon(code: String, redeemId: String) {
        if(!isViewAttached){
            return
        }
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.updateCoupon(reverseCouponParams(redeemId, code))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onCouponRemoved(code, response)
                }, { throwable ->
                    onCouponRemoveError(throwable)
                })
        )
    }

    /**
     * Sends the new like status for the course. On success the server message is shown as a toast
     * and any returned status goes to the view; failures are ignored.
     */
    override fun likeContent(courseId: Int, status: Int) {
        if(!isViewAttached){
            return
        }
        compositeDisposable.add(
            dataManager.updateLikeStatus(dataManager.token, likeParams(courseId, status))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onLikeResponse(response)
                }, { throwable ->
                    onLikeError(throwable)
                })
        )
    }

    override fun selectCoupon(id: String) {
        dataManager.selectCoupon(id)
    }

    /**
     * Redeems a coupon code for the course. An existing redeemId is passed along only when it is
     * not blank (see couponVariables). The loading indicator is hidden in both callbacks.
     */
    override fun applyCoupon(code: String, courseId: Int, redeemId: String?) {
        if(!isViewAttached){
            return
        }
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.updateCoupon(redeemCouponParams(courseId, code, redeemId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onCouponApplied(code, response)
                }, { throwable ->
                    onCouponApplyError(throwable)
                })
        )
    }

    /**
     * Loads the course overview. The same three arguments are stored by onOverviewError so that a
     * retry can repeat exactly this request.
     */
    override fun loadOverview(courseId: Int, toStoreEvent: Boolean, extra: Int?) {
        if(!isViewAttached){
            return
        }
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getCourseOverview(dataManager.token, courseId,toStoreEvent, extra)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ overview ->
                    onOverviewLoaded(overview)
                }, { throwable ->
                    onOverviewError(courseId, toStoreEvent, extra, throwable)
                })
        )
    }

    override fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    /**
     * Converts the content into a DownloadContent row for the course and hands it to dataManager
     * for saving; nothing here waits for or checks the result.
     */
    override fun saveContent(contentBaseModel: ContentBaseModel, courseId: Int) {
        dataManager.saveDownloadContent(toDownloadContent(contentBaseModel, courseId))
    }

    /**
     * Fetches the best-discount coupon for a student. Errors go to ignoreError, so a failure shows
     * nothing and the view is not called.
     */
    override fun loadMaxDiscount(courseId: Int) {
        if(!isViewAttached){
            return
        }
        compositeDisposable.add(
            dataManager.getMaxDiscountCoupon(optimumCouponParams(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onMaxDiscountLoaded(response)
                }, { throwable ->
                    ignoreError(
                        throwable
                    )
                })
        )
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun getCourseStatus(id: String): Int {
        return dataManager.getCourseStatus(id)
    }

    /**
     * Adds the course to the user's library. There is no isViewAttached check before the call;
     * both callbacks check.
     */
    override fun addCourseToLibrary(courseId: Int) {
        compositeDisposable.add(dataManager.addCourseToLibrary(dataManager.token, courseIdParams(courseId))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                onAddToLibrarySuccess(response)
            }, { throwable ->
                onAddToLibraryError(courseId, throwable)
            }))
    }

    /**
     * Starts paging over from offset 0 with hasMore set to true. It is shared by the coupon list
     * and the upcoming live list.
     */
    fun resetPaging() {
        pageOffset = 0
        setHasMore(true)
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * Chooses the query by role: tutors get couponListQuery and students get studentCouponsQuery.
     * The tutor check comes first. If neither role matches, the body carries only variables.
     */
    fun couponsParams(courseId: Int): JsonObject {
        val json = JsonObject()
        when {
            isTutor() -> {
                json.addProperty("query", couponListQuery)
            }
            isStudent() -> {
                json.addProperty("query", studentCouponsQuery)
            }
        }
        json.add("variables", couponPagingVariables(courseId))
        return json
    }

    /**
     * courseId is sent as a string because both coupon queries declare it as String. limit and
     * offset are taken from the paging fields at the moment this runs.
     */
    fun couponPagingVariables(courseId: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.token)
        variables.addProperty("limit", pageSize)
        variables.addProperty("offset", pageOffset)
        variables.addProperty("courseId", courseId.toString())
        return variables
    }

    fun coursePriceParams(courseId: Int): JsonObject {
        val json = JsonObject()
        json.addProperty("query", coursePriceQuery)
        json.add("variables", coursePriceVariables(courseId))
        return json
    }

    /**
     * The course is sent as both courseId and primaryCourseId, with isBundlingCourse set to false,
     * so the price is computed for this course on its own.
     */
    fun coursePriceVariables(courseId: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.token)
        variables.addProperty("courseId", courseId.toString())
        variables.addProperty("primaryCourseId", courseId.toString())
        variables.addProperty("isBundlingCourse", false)
        return variables
    }

    /**
     * Body for both live-session endpoints, containing only the numeric liveSessionId.
     */
    fun liveSessionParams(sessionId: Int): JsonObject {
        val sessionParams = JsonObject()
        sessionParams.addProperty("liveSessionId", sessionId)
        return sessionParams
    }

    /**
     * Body for updateLikeStatus. courseId and status are sent as numbers, with status passed
     * through as given.
     */
    fun likeParams(courseId: Int, status: Int): JsonObject {
        val likeParams = JsonObject()
        likeParams.addProperty("courseId", courseId)
        likeParams.addProperty("status", status)
        return likeParams
    }

    /**
     * Body with only the numeric courseId, used by addCourseToLibrary.
     */
    fun courseIdParams(courseId: Int): JsonObject {
        val course = JsonObject()
        course.addProperty("courseId", courseId)
        return course
    }

    /**
     * Wraps redeemMutation with its variables for dataManager.updateCoupon.
     */
    fun redeemCouponParams(courseId: Int, code: String, redeemId: String?): JsonObject {
        val json = JsonObject()
        json.addProperty("query", redeemMutation)
        json.add("variables", couponVariables(courseId, code, redeemId))
        return json
    }

    /**
     * Token, courseId (as a string) and code are always set. redeemId is added only when it is
     * non-null and not blank. For example, both null and "  " leave it out, so $redeemId in the
     * mutation is unset.
     */
    fun couponVariables(courseId: Int, code: String, redeemId: String?): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.token)
        variables.addProperty("courseId", courseId.toString())
        variables.addProperty("code", code)
        redeemId?.let {
            if (it.isNotBlank())
                variables.addProperty("redeemId", it)
        }
        return variables
    }

    /**
     * Wraps reverseMutation with its variables for dataManager.updateCoupon.
     */
    fun reverseCouponParams(redemptionId: String, code: String): JsonObject {
        val json = JsonObject()
        json.addProperty("query", reverseMutation)
        json.add("variables", reverseCouponVariables(redemptionId, code))
        return json
    }

    /**
     * Unlike couponVariables, redemptionId is always added here, because the parameter is
     * non-null.
     */
    fun reverseCouponVariables(redemptionId: String, code: String): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.token)
        variables.addProperty("redemptionId", redemptionId)
        variables.addProperty("code", code)
        return variables
    }

    /**
     * Only students get optimumCouponQuery; for other roles the body holds only variables.
     */
    fun optimumCouponParams(courseId: Int): JsonObject {
        val json = JsonObject()
        when {
            isStudent() -> {
                json.addProperty("query", optimumCouponQuery)
            }
        }
        json.add("variables", optimumCouponVariables(courseId))
        return json
    }

    /**
     * The single course id goes into a one-element string array, because optimumCouponQuery takes
     * $courseIds as [String]!. For example, course 42 gives ["42"].
     */
    fun optimumCouponVariables(courseId: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.token)
        val ids = JsonArray()
        ids.add(courseId.toString())
        variables.add("courseIds", ids)
        return variables
    }

    /**
     * Builds a DownloadContent row from an online content model, typed as video, with fixed
     * placeholder values for fields that only exist after a download. The duration comes from
     * parsing model.duration; if that throws, model.durationInMiliSecond is used instead. A null
     * status or a null videoCountAvailable becomes -1.
     */
    fun toDownloadContent(model: ContentBaseModel, courseId: Int): DownloadContent {
        // Falls back to the millisecond duration when the duration text cannot be parsed
        val duration = try {
            DrawableHelper.durationToMillis(model.duration)
        } catch (e: Exception) {
            model.durationInMiliSecond
        }
        val downloadContent = DownloadContent(
            model.id.toString(),
            model.name,
            model.description,
            model.status ?: -1,
            AppConstants.ONLINE_CONTENT_TYPE.VIDEO.value.toString(), model.url,
            courseId,
            model.vidKey,
            duration
        )
        downloadContent.setHost(model.host)
        downloadContent.setLastSeek(model.lastSeek)
        downloadContent.setVideoCountAvailable(model.videoCountAvailable ?: -1)
        downloadContent.setVideoDurationAvailable(model.videoDurationAvailable)
        downloadContent.setVideoMaxDuration(model.videoMaxDuration)
        downloadContent.setVideoMaxCount(model.videoMaxCount)
        // A value of -1 marks no limit. videoMaxCount -1 gives 0 (not limited), 5 gives 1, and
        // null also gives 1.
        downloadContent.setVideoCountLimited(if (model.videoMaxCount == null || model.videoMaxCount != -1) 1 else 0)
        // The same rule for duration: videoMaxDuration -1L gives 0, and any other value, including
        // null, gives 1.
        downloadContent.setVideoDurationLimited(if (model.videoMaxDuration == null || model.videoMaxDuration != -1L) 1 else 0)
        downloadContent.setSecuredDownloads(model.securedDownloads)
        // The -1 and "-1" values mark a row with no download started yet: there is no download id,
        // file or thumbnail path, and no timestamps.
        downloadContent.setDownloadStatus(-1)
        downloadContent.setDownloadId(-1)
        downloadContent.setFilePath("-1")
        downloadContent.setThumbnailPath("-1")
        downloadContent.setCreatedAt("-1")
        downloadContent.setUpdatedAt("-1")
        return downloadContent
    }

    private fun onAddToLibrarySuccess(baseResponseModel: BaseResponseModel) {
        if(!isViewAttached){
            return
        }
        mvpView.onCourseAddedToLibrary()
    }

    /**
     * Hides loading and passes the error to handleError with the courseId stored under the tag
     * that onRetry maps back to addCourseToLibrary. A throwable that is not a RetrofitException is
     * passed on as null.
     */
    private fun onAddToLibraryError(courseId: Int, throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        val retrofitException = throwable as? RetrofitException
        val bundle = Bundle()
        bundle.putInt("PARAM_COURSE_ID", courseId)
        handleError(
            retrofitException,
            bundle,
            "API_ADD_COURSE_TO_LIBRARY"
        )
    }

    /**
     * Hides loading and shows the overview together with dataManager.overviewStates, which is read
     * at this moment rather than when the request started.
     */
    private fun onOverviewLoaded(overview: GetOverviewModel) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        mvpView.showOverview(overview.overviewModel, dataManager.overviewStates)
    }

    /**
     * Hides loading. A RetrofitException with code 406 shows the server's message in a dialog and
     * offers no retry. Any other error, including one that is not a RetrofitException, goes to
     * handleError with the original arguments stored for onRetry.
     */
    private fun onOverviewError(courseId: Int, toStoreEvent: Boolean, extra: Int?, throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        val retrofitException = throwable as? RetrofitException
        if (retrofitException?.code == 406) {
            mvpView.showErrorDialog(retrofitException.errorMessage)
        } else {
            val bundle = Bundle()
            bundle.putInt("PARAM_COURSE_ID", courseId)
            bundle.putBoolean("PARAM_TO_STORE_EVENT", toStoreEvent)
            // extra may be null, so it is stored as a Serializable and read back with
            // getSerializable in onRetry.
            bundle.putSerializable("PARAM_EXTRA", extra)
            handleError(
                retrofitException,
                bundle,
                "API_GET_OVERVIEW"
            )
        }
    }

    /**
     * When the response has errors, the first error's message is shown as a toast. A null message
     * is turned into "null", and any message equal to "null" in any case is not shown. Only when
     * errors is null (or the model itself is null) does run reach the view, and a null model is
     * passed to the view as it is.
     */
    private fun onCourseCouponsLoaded(model: CourseCouponsModel?) {
        if(!isViewAttached){
            return
        }
        model?.errors?.let {
            val message = it[0].message ?: "null"
            if (!message.equals("null", true)) {
                mvpView.showToast(message)
            }
        } ?: run {
            mvpView.showCourseCoupons(model)
        }
    }

    /**
     * Shows the RetrofitException message as a toast; for any other throwable the toast gets null.
     */
    private fun onCourseCouponsError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        val retrofitException = throwable as? RetrofitException
        mvpView.showToast(retrofitException?.errorMessage)
    }

    /**
     * Error handling is the same as in onCourseCouponsLoaded. On success, paging moves forward
     * only when the coupon list is present. The view is still given the model, and the reset flag
     * tells it whether to replace or append.
     */
    private fun onCouponsLoaded(reset: Boolean, model: CourseCouponsModel?) {
        if(!isViewAttached){
            return
        }
        model?.errors?.let {
            val message = it[0].message ?: "null"
            if (!message.equals("null", true)) {
                mvpView.showToast(message)
            }
        } ?: run {
            model?.data?.couponsList?.let {
                // With pageSize 20: a page of 20 sets offset 0 to 20 and keeps hasMore true; a
                // following page of 7 sets hasMore to false and leaves the offset at 20.
                if (it.size < pageSize) {
                    setHasMore(false)
                } else {
                    setHasMore(true)
                    pageOffset += pageSize
                }
            }
            mvpView.showCoupons(reset, model)
        }
    }

    /**
     * Every failure shows the same generic string resource; the throwable's details are not used.
     */
    private fun onCouponsError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        mvpView.showError(ClassplusApplication.context.getString(R.string.something_went_wrong))
    }

    /**
     * A response with null data is dropped without calling the view.
     */
    private fun onAgoraSessionCreated(scd: Boolean, response: CreateLiveSessionResponseModel) {
        if(!isViewAttached){
            return
        }
        response.data?.let {
            mvpView.onLiveSessionCreated(it, scd)
        }
    }

    /**
     * Error handling for the student live-session call: code 406 shows a dialog, and anything else
     * is stored under GET_AGORA_SESSION so that onRetry calls loadAgoraSession with the same
     * sessionId and scd.
     */
    private fun onAgoraSessionError(sessionId: Int, scd: Boolean, throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        val retrofitException = throwable as? RetrofitException
        if (retrofitException?.code == 406) {
            mvpView.showErrorDialog(retrofitException.errorMessage)
        } else {
            val bundle = Bundle()
            bundle.putInt("PARAM_SESSION_ID", sessionId)
            bundle.putBoolean("PARAM_SESSION_SCD", scd)
            handleError(retrofitException, bundle, "GET_AGORA_SESSION")
        }
    }

    /**
     * Success handling for the non-student live-session call, the same as onAgoraSessionCreated.
     */
    private fun onSessionCreated(scd: Boolean, response: CreateLiveSessionResponseModel) {
        if(!isViewAttached){
            return
        }
        response.data?.let {
            mvpView.onLiveSessionCreated(it, scd)
        }
    }

    /**
     * Error handling for the non-student live-session call. It stores the same retry tag and keys
     * as onAgoraSessionError, so a retry chooses the endpoint again by role.
     */
    private fun onSessionError(sessionId: Int, scd: Boolean, throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        val retrofitException = throwable as? RetrofitException
        if (retrofitException?.code == 406) {
            mvpView.showErrorDialog(retrofitException.errorMessage)
        } else {
            val bundle = Bundle()
            bundle.putInt("PARAM_SESSION_ID", sessionId)
            bundle.putBoolean("PARAM_SESSION_SCD", scd)
            handleError(retrofitException, bundle, "GET_AGORA_SESSION")
        }
    }

    /**
     * When the list is null, paging is left unchanged and the view is not called. Otherwise paging
     * follows the same rule as the coupons: a short page ends paging and a full page adds pageSize
     * to the offset.
     */
    private fun onUpcomingLoaded(reset: Boolean, response: UpcomingListResponseModel?) {
        if(!isViewAttached){
            return
        }
        response?.upcomingDataModel?.upcomingLiveModelList?.let {
            if (it.size < pageSize) {
                setHasMore(false)
            } else {
                setHasMore(true)
                pageOffset += pageSize
            }
            mvpView.showUpcomingLive(reset, it)
        }
    }

    /**
     * Shows the RetrofitException message, or an empty string when the throwable is not a
     * RetrofitException.
     */
    private fun onUpcomingError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        val retrofitException = throwable as? RetrofitException
        mvpView.showError(retrofitException?.errorMessage ?: "")
    }

    /**
     * A non-null errors list shows its first message as a toast. Otherwise the view gets the code
     * and model?.data?.id, the id picked out by the redeem mutation's mapper, which may be null.
     */
    private fun onCouponApplied(code: String, model: CourseCouponApplyModel?) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        if (model?.errors != null) {
            mvpView.showToast(model.errors?.get(0)?.message)
        } else {
            mvpView.onCouponApplied(code, model?.data?.id)
        }
    }

    /**
     * Hides the loading indicator started by applyCoupon and shows the RetrofitException message
     * as a toast.
     */
    private fun onCouponApplyError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        val retrofitException = throwable as? RetrofitException
        mvpView.showToast(retrofitException?.errorMessage)
    }

    /**
     * Same branching as onCouponApplied, but the id comes from the reverse mutation result and
     * goes to the view's onCouponRemoved.
     */
    private fun onCouponRemoved(code: String, model: CourseCouponApplyModel?) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        if (model?.errors != null) {
            mvpView.showToast(model.errors?.get(0)?.message)
        } else {
            mvpView.onCouponRemoved(code, model?.data?.id)
        }
    }

    /**
     * Hides the loading indicator started by removeCoupon and shows the RetrofitException message
     * as a toast.
     */
    private fun onCouponRemoveError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
        mvpView.hideLoading()
        val retrofitException = throwable as? RetrofitException
        mvpView.showToast(retrofitException?.errorMessage)
    }

    /**
     * Passes the courseId given to loadCourseList back with the list, so the view can match the
     * result to its course.
     */
    private fun onCourseListLoaded(courseId: Int, response: CourseListModel) {
        if(!isViewAttached){
            return
        }

        mvpView.showCourseList(courseId, response.courseList)
    }

    /**
     * After the attach check nothing happens, so a failed course-list load shows nothing.
     */
    private fun onCourseListError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
    }

    /**
     * Passes the model, which may be null, straight to the view. Unlike the other callbacks, there
     * is no isViewAttached check here.
     */
    private fun onMaxDiscountLoaded(model: CourseMaxDiscountCouponModel?) {
        mvpView.showMaxDiscountCoupon(model)
    }

    /**
     * Error sink for loadMaxDiscount; the empty body means these failures have no effect.
     */
    private fun ignoreError(throwable: Throwable) {
    }

    /**
     * Shows the server message first, then passes the new status to the view only when data and
     * status are both present.
     */
    private fun onLikeResponse(response: LikeResponseModel) {
        if(!isViewAttached){
            return
        }
        mvpView.showToast(response.message)
        response.data?.status?.let { mvpView.onLikeStatusUpdated(it) }
    }

    /**
     * Like onCourseListError, this does nothing after the attach check, so like failures show
     * nothing.
     */
    private fun onLikeError(throwable: Throwable) {
        if(!isViewAttached){
            return
        }
    }

    companion object
}
