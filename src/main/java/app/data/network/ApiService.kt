package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

/** The backend's calls; every call carries the user's token in its header. */
interface ApiService {

    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    @GET("chat/conversations/{id}/participants")
    fun getParticipants(@Header(TOKEN) token: String?, @Path("id") conversationId: String?, @Query("userId") userId: Int,
                        @Query("search") search: String?, @Query("limit") limit: Int, @Query("offset") offset: Int): Single<ParticipantsResponseModel>

    @POST("chat/conversations")
    fun createConversation(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<CreateConversationResponse>

    @POST("chat/participants/reply-status")
    fun switchReplyStatus(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    @POST("chat/conversations/update")
    fun updateGroup(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    @POST("chat/participants/remove")
    fun removeParticipant(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    @GET("batches")
    fun getBatches(@Header(TOKEN) token: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<BatchesListingModel>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
