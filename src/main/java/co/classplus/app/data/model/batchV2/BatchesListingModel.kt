package co.classplus.app.data.model.batchV2

import co.classplus.app.data.model.base.StudentBaseModel

/** The backend's page of batches. */
class BatchesListingModel(val batchesList: ArrayList<BatchNew>? = null) {

    /** A batch as the list shows it: name, label, a few of its students and how many it has. */
    class BatchNew(
        val id: Int = 0,
        val name: String? = null,
        val labelDesc: String? = null,
        val students: ArrayList<StudentBaseModel>? = null,
        val currentStudentsCount: Int = 0
    )
}
