package co.classplus.app.data.model.grow.posters

/** A page of posters; toClear says whether it replaces the posters shown (a first page). */
class PostersModel(val data: ArrayList<Poster>?, var toClear: Boolean? = null)

/** A poster as the grid shows it. */
class Poster(val id: Int, val name: String?, val imageUrl: String?)
