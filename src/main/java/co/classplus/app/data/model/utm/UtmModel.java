package co.classplus.app.data.model.utm;

/** The campaign data the app was installed or opened with; the app keeps it as JSON. */
public class UtmModel {
}
