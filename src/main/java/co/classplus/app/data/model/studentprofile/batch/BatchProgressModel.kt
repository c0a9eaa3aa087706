package co.classplus.app.data.model.studentprofile.batch

/** A batch the student is in, as the profile's filter lists it. */
class BatchProgressModel(val batchId: Int, val name: String?)
