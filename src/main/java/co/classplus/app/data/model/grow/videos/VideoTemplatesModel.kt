package co.classplus.app.data.model.grow.videos

/** A page of video templates; toClear says whether it replaces the templates shown. */
class VideoTemplatesModel(val videoTemplates: ArrayList<VideoTemplate>?, var toClear: Boolean? = null)
