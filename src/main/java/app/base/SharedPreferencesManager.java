/*
 * Reads account data from the app's preference store: the current user's id, name and image as a
 * new UserBaseModel, the organisation parsed from stored JSON, and the help video list. Each
 * getInstance call builds a new reader around the store that the application's injector provides.
 */
package app.base;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.data.prefs.PrefsStore;
import co.classplus.app.ClassplusApplication;
import co.classplus.app.data.model.base.UserBaseModel;
import co.classplus.app.data.model.jwplayer.HelpVideoData;
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails;
import timber.log.Timber;

/** Reads the signed-in user, the organisation and the help videos from the app's preferences. */
public class SharedPreferencesManager {
    private final PrefsStore prefs;

    private SharedPreferencesManager(PrefsStore prefs) {
        this.prefs = prefs;
    }

    public static SharedPreferencesManager getInstance(Context context) {
        // Goes through the application context, so any context of this app will do; that context
        // must be the application class named in the cast, or the cast throws.
        return new SharedPreferencesManager(((ClassplusApplication) context.getApplicationContext()).getComponent().appPreferences());
    }

    public UserBaseModel getLoggedInUser() {
        UserBaseModel user = new UserBaseModel();
        user.setId(prefs.getCurrentUserId());
        user.setName(prefs.getCurrentUserName());
        user.setImageUrl(prefs.getCurrentUserImageUrl());
        return user;
    }

    /** The organisation kept with the drawer data; an empty one when nothing is kept. */
    public OrganizationDetails getOrganization(Context context) {
        OrganizationDetails details = null;
        try {
            // A parse failure is only logged, and a missing stored value makes Gson return null.
            // Either way the caller gets an empty OrganizationDetails and never null.
            details = new Gson().fromJson(prefs.getOrgDrawerData(), OrganizationDetails.class);
        } catch (Exception e) {
            Timber.e(e);
        }
        return details != null ? details : new OrganizationDetails();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return prefs.getHelpVideos();
    }
}
