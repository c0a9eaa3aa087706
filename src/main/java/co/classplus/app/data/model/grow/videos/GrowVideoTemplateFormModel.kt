package co.classplus.app.data.model.grow.videos

/** The backend's answer for a template's edit form. */
class GrowVideoTemplateFormModel(val videoTemplateFormModel: TemplateForm? = null)
