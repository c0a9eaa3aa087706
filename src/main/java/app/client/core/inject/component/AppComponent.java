package app.client.core.inject.component;

import javax.inject.Singleton;

import app.client.core.inject.module.ActivityModule;
import app.client.core.inject.module.AppModule;
import app.data.DataManager;
import app.data.prefs.AppPreferences;
import dagger.Component;

/** The application's injector: the data layer, schedulers and preferences, one of each. */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    DataManager dataManager();

    AppPreferences appPreferences();

    /**
     * Each call builds a new screen injector bound to the module's activity. It also sees this
     * component's singletons.
     */
    ActivityComponent activityComponent(ActivityModule module);
}
