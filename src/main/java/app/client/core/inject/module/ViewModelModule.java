package app.client.core.inject.module;

import androidx.lifecycle.ViewModel;

import app.base.AttachmentViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import live.session.viewmodel.LiveSessionViewModel;

/** The view models that ViewModelFactory can build, each under its class. */
@Module
public abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AttachmentViewModel.class)
    abstract ViewModel bindAttachmentViewModel(AttachmentViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(app.grow.videos.templates.viewmodel.PostersViewModel.class)
    abstract ViewModel bindPostersViewModel(app.grow.videos.templates.viewmodel.PostersViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(app.grow.videos.templates.viewmodel.VideoTemplatesViewModel.class)
    abstract ViewModel bindVideoTemplatesViewModel(app.grow.videos.templates.viewmodel.VideoTemplatesViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(LiveSessionViewModel.class)
    abstract ViewModel bindLiveSessionViewModel(LiveSessionViewModel viewModel);
}
