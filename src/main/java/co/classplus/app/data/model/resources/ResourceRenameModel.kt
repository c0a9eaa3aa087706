package co.classplus.app.data.model.resources

/** A rename that succeeded: the new name, the row it belongs to and the backend's message. */
class ResourceRenameModel(val updatedName: String, val renamedItemPosition: Int, val responseMessage: String?)
