package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.dynamiccards.CardModel
import co.classplus.app.data.model.dynamiccards.CardResponse
import co.classplus.app.data.model.dynamiccards.HomeCardsResponse
import co.classplus.app.data.model.dynamiccards.SafetyNetModel
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's calls; every call carries the user's token in its header. */
interface ApiService {

    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    @POST("home/cards")
    fun fetchHomeCards(@Header(TOKEN) token: String?, @Body query: JsonObject): Single<HomeCardsResponse>

    /** Every home card comes from this one path, told apart by its cache key. */
    @POST("cards")
    fun fetchCard(@Header(TOKEN) token: String?, @Body query: JsonObject, @Query("cacheKey") cacheKey: String?): Single<CardResponse<CardModel>>

    @POST("cards")
    fun fetchSafetyNetCard(@Header(TOKEN) token: String?, @Body query: JsonObject, @Query("cacheKey") cacheKey: String?): Single<CardResponse<SafetyNetModel>>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
