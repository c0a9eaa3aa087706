package co.classplus.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName

/** A page of a folder's content. */
class GetBatchContentModel(@SerializedName("data") val batchContentModel: BatchContentModel? = null) {
    /** The page's list. */
    class BatchContentModel(@SerializedName("list") val contentList: ArrayList<ContentBaseModel>? = null)
}
