package co.classplus.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/** A list of courses, such as those related to a course. */
class CourseListModel(@SerializedName("data") val courseList: List<Course>? = null) {
    /** A course by its id and name. */
    class Course(val id: Int = 0, val name: String? = null)
}
