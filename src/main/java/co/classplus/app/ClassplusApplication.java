package co.classplus.app;

import android.content.Context;

import app.base.App;
import app.client.core.inject.component.AppComponent;
import app.client.core.inject.component.DaggerAppComponent;
import app.client.core.inject.module.AppModule;

/** The application: it builds the app's injector when it starts. */
public class ClassplusApplication extends App {
    public static ClassplusApplication instance;
    public static Context context;
    /** Whether a survey deeplink may still open in this run of the app. */
    public static boolean shouldOpenSurveyDeeplink = true;

    private AppComponent component;

    public static ClassplusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getComponent() {
        return component;
    }
}
