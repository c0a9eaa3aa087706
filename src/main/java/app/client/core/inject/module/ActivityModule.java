/*
 * Hands the screen it is built with to anything in that screen's injector that asks for a
 * BaseActivity or a BaseView.
 */
package app.client.core.inject.module;

import app.base.BaseView;
import co.classplus.app.ui.base.BaseActivity;
import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    private final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Provides
    BaseActivity provideActivity() {
        return activity;
    }

    @Provides
    BaseView provideBaseView() {
        return activity;
    }
}
