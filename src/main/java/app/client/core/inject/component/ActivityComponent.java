package app.client.core.inject.component;

import app.base.BaseDialogFragment;
import app.client.core.inject.module.ActivityModule;
import app.client.core.inject.module.ViewModelModule;
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import batch.resources.ui.ResourcesActivity;
import batch.resources.ui.ResourcesFragment;
import co.classplus.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import dagger.Subcomponent;

/** A screen's injector, shared by the screen and its fragments and dialogs. */
@Subcomponent(modules = {ActivityModule.class, ViewModelModule.class})
public interface ActivityComponent {
    void inject(BaseDialogFragment fragment);

    void inject(NewFolderActivity activity);

    void inject(ResourcesFragment fragment);

    void inject(ResourcesActivity activity);

    void inject(AddResourceActivity activity);
}
