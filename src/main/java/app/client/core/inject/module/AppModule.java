/*
 * Supplies the application-wide objects: the application as both Application and Context, one
 * AppPreferences, one DataManager backed by AppDataManager, one scheduler provider and one
 * Retrofit ApiService. CompositeDisposable is not a singleton, so each injection point gets its
 * own set.
 */
package app.client.core.inject.module;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

import app.data.AppDataManager;
import app.data.DataManager;
import app.data.network.ApiService;
import app.data.prefs.AppPreferences;
import app.util.rx.AppSchedulerProvider;
import app.util.rx.SchedulerProvider;
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory;
import co.lynde.ukfcw.R;
import dagger.Module;
import dagger.Provides;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class AppModule {
    /**
     * The names of the two preference files that AppPreferences is built with.
     */
    public static final String USER_PREFS = "user_prefs";
    public static final String APP_PREFS = "app_prefs";
    /** The system property that, when set, names the backend's address in place of the app's string. */
    public static final String BASE_URL = "app.api.base.url";

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    AppPreferences provideAppPreferences(Context context) {
        return new AppPreferences(context, USER_PREFS, APP_PREFS);
    }

    @Provides
    @Singleton
    DataManager provideDataManager(AppDataManager dataManager) {
        return dataManager;
    }

    @Provides
    @Singleton
    SchedulerProvider provideSchedulerProvider() {
        return new AppSchedulerProvider();
    }

    @Provides
    CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }

    @Provides
    @Singleton
    ApiService provideApiService(Context context) {
        // The system property wins when it is set; otherwise the address comes from the
        // api_base_url string resource. Retrofit rejects a base URL whose path does not end in a
        // slash, and it throws when building.
        String baseUrl = System.getProperty(BASE_URL, context.getString(R.string.api_base_url));
        // Gson converts the bodies, and RxErrorHandlingCallAdapterFactory supplies the adapters
        // for the service's return types.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
