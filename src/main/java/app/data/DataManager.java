package app.data;

import app.data.prefs.PrefsStore;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel;
import co.classplus.app.data.model.grow.posters.PostersModel;
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse;
import co.classplus.app.data.model.grow.videos.VideoTemplatesModel;
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel;
import co.classplus.app.data.model.studentprofile.ListResponse;
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel;
import co.classplus.app.data.model.studentprofile.course.CourseModel;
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

    Single<PosterFilterTagsResponseModel> getPosterFilterTags(String token);

    Single<PostersModel> getPosters(String token, int tagId, int offset, int limit);

    Single<VideoCollateralFiltersResponse> getVideoFilters(String token);

    Single<VideoTemplatesModel> getVideoTemplates(String token, String category, int offset, int limit);

    Single<ListResponse<AssignmentModel>> getProfileAssignments(String token, int userId, int tabCategory, int offset, int limit,
            String batchIds, String courseIds, String startDate, String endDate, String testTypes);

    Single<ListResponse<BatchProgressModel>> getProfileBatches(String token, int userId, int page);

    Single<ListResponse<CourseModel>> getProfileCourses(String token, int userId, int page);
}
