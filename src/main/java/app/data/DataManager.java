package app.data;

import app.data.prefs.PrefsStore;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.batchV2.BatchesListingModel;
import co.classplus.app.data.model.chat.CreateConversationResponse;
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel;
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

    Single<ParticipantsResponseModel> getParticipants(int userId, String conversationId, String search, int limit, int offset);

    Single<CreateConversationResponse> createConversation(int userId, JsonObject body);

    Single<BaseResponseModel> switchReplyStatus(int userId, JsonObject body);

    Single<BaseResponseModel> updateGroup(int userId, JsonObject body);

    Single<BaseResponseModel> removeParticipant(int userId, JsonObject body);

    Single<BatchesListingModel> getBatches(int offset, int limit);
}
