package app.data;

import app.data.prefs.PrefsStore;
import app.data.local.db.DownloadContent;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel;
import co.classplus.app.data.model.videostore.content.GetBatchContentModel;
import co.classplus.app.data.model.videostore.course.CourseListModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel;
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel;
import co.classplus.app.data.model.videostore.overview.GetOverviewModel;
import co.classplus.app.data.model.videostore.overview.LikeResponseModel;
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel;
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel;
import com.google.gson.JsonObject;
import io.reactivex.Single;

/**
 * The app's data: what it keeps on the device (the preferences) and the calls it makes to the
 * backend, each returning an RxJava source of the backend's answer.
 */
public interface DataManager extends PrefsStore {

    @Override
    String getAccessToken();

    @Override
    int getCurrentUserId();

    /** The signed-in user's token, under the names the callers use. */
    String getToken();

    String getAuthToken();

    int getUserId();

    int getUserType();

    String getPhone();

    int getStudentId();

    Single<BaseResponseModel> deleteNotification(String token, int notificationId);

    /** The billing state the buyer saved, shown with a course overview. */
    GetOverviewModel.States getOverviewStates();

    Single<GetOverviewModel> getCourseOverview(String token, int courseId, boolean toStoreEvent, Integer extra);

    /** Coupon queries and mutations: the body holds the query text and its variables. */
    Single<CourseCouponsModel> getCourseCoupons(JsonObject params);

    Single<CourseMaxDiscountCouponModel> getMaxDiscountCoupon(JsonObject params);

    Single<CourseCouponApplyModel> updateCoupon(JsonObject params);

    /** Remembers the coupon the user picked, for as long as the app runs. */
    void selectCoupon(String id);

    Single<UpcomingListResponseModel> getUpcomingLiveList(String token, int courseId, Integer isLive, int limit, int offset);

    Single<CreateLiveSessionResponseModel> getStudentLiveSession(String token, JsonObject params);

    Single<CreateLiveSessionResponseModel> getLiveSession(String token, JsonObject params);

    Single<LikeResponseModel> updateLikeStatus(String token, JsonObject params);

    Single<BaseResponseModel> addCourseToLibrary(String token, JsonObject params);

    Single<CourseListModel> getCourseList(String token, String url);

    /** Keeps a content's download record in the local store. */
    void saveDownloadContent(DownloadContent content);

    /** The download status of a content in the local store. */
    int getCourseStatus(String id);

    /** A page of a folder's content; null folder, keyword, course or free flag are left out. */
    Single<GetBatchContentModel> fetchFolderContent(int userId, Integer folderId, int limit, int offset, String keyword,
                                                    Integer courseId, Integer isFreeContent);

    Single<BaseResponseModel> postCourseEvent(int userId, int courseId, JsonObject params);

    Single<SubscribeCartResponseModel> subscribeToVideoCart(int userId, JsonObject params);

    /** Keeps the billing state the buyer chose as the default. */
    void saveVideoUserState(String key, String state);

    /** Keeps a video's download record and fetches the video into the app's storage. */
    void startDownload(DownloadContent content);

    /** The download status of a content in the local store. */
    int getContentStatus(String contentId);

    /** Forgets a content's download and deletes its file. */
    void removeContent(String contentId);
}
