package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.freeresources.TagsListModel
import co.classplus.app.data.model.resources.AddResourceModel
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Header
import retrofit2.http.Path

/** The backend's calls; every call carries the user's token in its header. */
interface ApiService {

    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    @GET("tags")
    fun getTags(@Header(TOKEN) token: String?, @Query("status") status: Int, @Query("offset") offset: Int?, @Query("limit") limit: Int?): Single<TagsListModel>

    @POST("free-resources/folders")
    fun addFreeStudyFolder(@Header(TOKEN) token: String?, @Query("batchId") batchId: String?, @Body body: JsonObject): Single<BaseResponseModel>

    @POST("batches/{batchCode}/videos/folders")
    fun addBatchVideosFolder(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Single<BaseResponseModel>

    @POST("free-videos/folders")
    fun addFreeVideosFolder(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("batches/{batchCode}/videos/folders/{id}")
    fun editBatchVideosFolder(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Path("id") folderId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("free-resources/folders/{id}")
    fun editFolder(@Header(TOKEN) token: String?, @Path("id") folderId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("free-videos/folders/{id}")
    fun editFreeVideosFolder(@Header(TOKEN) token: String?, @Path("id") folderId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @GET("batches/{id}")
    fun getBatchDetails(@Header(TOKEN) token: String?, @Path("id") batchId: Int): Single<BatchBaseModel>

    @GET("batches/{batchCode}/videos")
    fun getBatchVideos(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Query("folderId") folderId: Int?, @Query("offset") offset: Int,
                       @Query("limit") limit: Int, @Query("sortBy") sortBy: Int, @Query("search") search: String?, @Query("tags") tags: String?): Single<FreeResourceV2ApiModel>

    @GET("free-resources")
    fun getFreeResources(@Header(TOKEN) token: String?, @Query("batchId") batchId: Int?, @Query("folderId") folderId: Int?, @Query("offset") offset: Int,
                         @Query("limit") limit: Int, @Query("sortBy") sortBy: Int, @Query("search") search: String?, @Query("tags") tags: String?): Single<FreeResourceV2ApiModel>

    @DELETE("resources/videos/{id}")
    fun deleteVideo(@Header(TOKEN) token: String?, @Path("id") videoId: Int): Single<BaseResponseModel>

    @DELETE("free-resources/folders/{id}")
    fun deleteFreeFolder(@Header(TOKEN) token: String?, @Path("id") folderId: Int, @Query("deleteContent") deleteContent: Int): Single<BaseResponseModel>

    @DELETE("batches/{batchCode}/videos/folders/{id}")
    fun deleteBatchFolder(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Path("id") folderId: Int): Single<BaseResponseModel>

    @PUT("free-resources/videos/{id}")
    fun renameFreeResource(@Header(TOKEN) token: String?, @Path("id") videoId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("batches/{batchCode}/videos/{id}")
    fun renameBatchResource(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Path("id") videoId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("resources/videos/{id}/visibility")
    fun setVideoVisibility(@Header(TOKEN) token: String?, @Path("id") videoId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @POST("resources/videos")
    fun addVideo(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<AddResourceModel>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
