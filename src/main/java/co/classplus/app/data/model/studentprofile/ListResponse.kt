package co.classplus.app.data.model.studentprofile

/** A page of a profile's list (assignments, batches or courses) as the backend sends it. */
class ListResponse<T>(val data: ArrayList<T>?)
