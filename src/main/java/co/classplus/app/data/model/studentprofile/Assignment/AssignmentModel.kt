package co.classplus.app.data.model.studentprofile.Assignment

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** An assignment on a student's profile, with the link that opens it. */
class AssignmentModel(val id: Int, val title: String?, val deeplink: DeeplinkModel?)
