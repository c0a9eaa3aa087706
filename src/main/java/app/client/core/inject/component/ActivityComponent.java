/*
 * Declares the injector that each screen builds from its ActivityModule and ViewModelModule,
 * reached through AppComponent.activityComponent. It has one inject method for each listed screen,
 * fragment and dialog class. Dagger fills the @Inject fields of the static type passed, so a
 * subclass that is not listed gets only its parent's fields injected. Fragments reach it through
 * their host activity's component and so share that activity's bindings.
 */
package app.client.core.inject.component;

import app.base.BaseDialogFragment;
import app.ui.dynamiccards.DynamicCardsActivity;
import app.client.core.inject.module.ActivityModule;
import app.client.core.inject.module.ViewModelModule;
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import batch.resources.ui.ResourcesActivity;
import batch.resources.ui.ResourcesFragment;
import co.classplus.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import dagger.Subcomponent;
import live.session.ui.LiveSessionActivity;

/** A screen's injector, shared by the screen and its fragments and dialogs. */
@Subcomponent(modules = {ActivityModule.class, ViewModelModule.class})
public interface ActivityComponent {
    void inject(BaseDialogFragment fragment);

    void inject(app.grow.videos.templates.PostersFragment fragment);

    void inject(app.grow.videos.templates.VideoTemplatesFragment fragment);

    void inject(app.ui.profile.assignment.AssignmentListFragment fragment);
    void inject(LiveSessionActivity activity);
    void inject(app.notify.landing.NotificationsActivity activity);

    void inject(app.notify.template.TemplateActivity activity);

    void inject(app.ui.recharge.RechargeActivity activity);
    void inject(app.course.online.ui.OnlineCourseActivity activity);

    void inject(app.course.overview.online.CourseOverviewActivity activity);
    void inject(DynamicCardsActivity activity);
    void inject(app.ui.videostore.overview.VideoStoreOverviewActivity activity);

    void inject(app.videostore.folder.content.FolderContentActivity activity);
    // ParticipantsActivity and BatchSelectActivity call their methods in onCreate, before they
    // attach their presenter.
    void inject(app.chat.participants.ParticipantsActivity activity);
    void inject(app.ui.batch.list.BatchListActivity activity);

    void inject(app.batch.select.BatchSelectActivity activity);
    void inject(NewFolderActivity activity);

    void inject(ResourcesFragment fragment);

    void inject(ResourcesActivity activity);

    void inject(AddResourceActivity activity);
}
