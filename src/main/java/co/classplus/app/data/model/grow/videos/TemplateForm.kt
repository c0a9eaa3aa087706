package co.classplus.app.data.model.grow.videos

/** A template's form: the title and message a notification from this template carries. */
class TemplateForm(val title: String? = null, val message: String? = null)
