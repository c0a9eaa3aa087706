package co.classplus.app.data.model.studentprofile.course

/** A course the student has, as the profile's filter lists it. */
class CourseModel(val id: Int, val name: String?)
