package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

/** The backend's calls; every call carries the user's token in its header. */
interface ApiService {

    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
