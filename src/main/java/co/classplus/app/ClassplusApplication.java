package co.classplus.app;

import android.content.Context;

import app.base.App;
import app.client.core.inject.component.AppComponent;
import app.client.core.inject.component.DaggerAppComponent;
import app.client.core.inject.module.AppModule;
import co.classplus.app.data.model.dynamiccards.SafetyNetModel;
import timber.log.Timber;

/** The application: it builds the app's injector when it starts. */
public class ClassplusApplication extends App {
    /**
     * instance and context are static and set once in onCreate; getInstance returns null before
     * onCreate has run.
     */
    public static ClassplusApplication instance;
    public static Context context;
    /** Whether a survey deeplink may still open in this run of the app. */
    public static boolean shouldOpenSurveyDeeplink = true;

    private AppComponent component;
    /** The attestation key and nonce of the last device check. */
    private SafetyNetModel safetyNetResponse;

    public static ClassplusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        Timber.plant(new Timber.DebugTree());
        // The injector is built here once per process; getComponent returns null until onCreate
        // has run.
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getComponent() {
        return component;
    }

    public SafetyNetModel getSafetyNetResponse() {
        return safetyNetResponse;
    }

    public void setSafetyNetResponse(SafetyNetModel safetyNetResponse) {
        this.safetyNetResponse = safetyNetResponse;
    }
}
