package app.data;

import app.data.prefs.PrefsStore;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.freeresources.TagsListModel;
import co.classplus.app.data.model.base.BatchBaseModel;
import co.classplus.app.data.model.resources.AddResourceModel;
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel;
import com.google.gson.JsonObject;
import f.n.d.m_2;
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

    Single<TagsListModel> getTags(String token, int status, Integer offset, Integer limit);

    Single<BaseResponseModel> addFreeStudyFolder(String token, String batchId, m_2 body);

    Single<BaseResponseModel> addBatchVideosFolder(String token, String batchCode, m_2 body);

    Single<BaseResponseModel> addFreeVideosFolder(String token, m_2 body);

    Single<BaseResponseModel> editBatchVideosFolder(String token, String batchCode, int folderId, m_2 body);

    Single<BaseResponseModel> editFolder(String token, int folderId, m_2 body);

    Single<BaseResponseModel> editFreeVideosFolder(String token, int folderId, m_2 body);

    Single<BatchBaseModel> getBatchDetails(String token, int batchId);

    Single<FreeResourceV2ApiModel> getBatchVideos(String token, String batchCode, Integer folderId, int offset, int limit, int sortBy, String search, String tags);

    Single<FreeResourceV2ApiModel> getFreeResources(String token, Integer batchId, Integer folderId, int offset, int limit, int sortBy, String search, String tags);

    Single<BaseResponseModel> deleteVideo(String token, int videoId);

    Single<BaseResponseModel> deleteFreeFolder(String token, int folderId, int deleteContent);

    Single<BaseResponseModel> deleteBatchFolder(String token, String batchCode, int folderId);

    Single<BaseResponseModel> renameFreeResource(String token, int videoId, JsonObject body);

    Single<BaseResponseModel> renameBatchResource(String token, String batchCode, int videoId, JsonObject body);

    Single<BaseResponseModel> setVideoVisibility(String token, int videoId, JsonObject body);

    Single<AddResourceModel> addVideo(String token, JsonObject body);
}
