package co.classplus.app.ui.base;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import app.base.MvpPresenter;
import app.base.MvpView;
import app.base.SharedPreferencesManager;
import app.data.DataManager;
import app.util.rx.SchedulerProvider;
import co.classplus.app.ClassplusApplication;
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.utils.AppConstants;
import io.reactivex.disposables.CompositeDisposable;

/**
 * What every presenter shares: the data layer, the schedulers, the subscriptions it holds while
 * its view is attached, and the handling of failed calls with their retry.
 *
 * A retry that the view asks for enters at {@link #onRetry} and runs down the hooks
 * onRetry, onApiResponse, retryFailedApi, retryFailedRequest, retryRequest, so it reaches
 * whichever one the presenter overrides, with the bundle and tag saved when the call failed.
 */
public class BasePresenter<V> implements MvpPresenter<V> {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    /**
     * Tags that have had their one silent retry; a tag leaves the set when its second failure is
     * dropped.
     */
    private final Set<String> silentRetries = new HashSet<>();
    private V mvpView;

    @Inject
    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void onDetach() {
        // clear disposes the subscriptions but keeps the container usable, so a later onAttach can
        // add new ones.
        compositeDisposable.clear();
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public V getView() {
        return mvpView;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public OrganizationDetails getOrganizationDetails() {
        return SharedPreferencesManager.getInstance(ClassplusApplication.getInstance()).getOrganization(ClassplusApplication.getInstance());
    }

    public boolean isStudent() {
        return dataManager.getCurrentUserType() == AppConstants.ROLE_TYPE.STUDENT.getValue();
    }

    public boolean isTutor() {
        return dataManager.getCurrentUserType() == AppConstants.ROLE_TYPE.TUTOR.getValue();
    }

    public boolean isChatV2Enabled() {
        // Settings not yet saved count as chat v2 being off.
        return dataManager.getOrgSettings() != null && dataManager.getOrgSettings().isChatV2Enabled();
    }

    /** Shows the failure's message on the view and offers to run the call again. */
    public void handleError(RetrofitException e, Bundle bundle, String tag) {
        // A view that is not an MvpView gets no retry offer, and neither does a null view after
        // onDetach.
        if (!(mvpView instanceof MvpView)) return;
        ((MvpView) mvpView).showRetry(e != null ? e.getErrorMessage() : null, bundle, tag);
    }

    public void handleApiError(RetrofitException e, Bundle bundle, String tag) {
        handleError(e, bundle, tag);
    }

    /**
     * A failure the user is not told of: the call is run again once; when that fails as well it is
     * dropped.
     */
    public void handleSilentError(RetrofitException e, Bundle bundle, String tag) {
        // add is false for a tag that was already retried. For example, the first failure of "x"
        // retries, the second drops it and removes "x", and a third retries again. A null tag is
        // shared by all such calls.
        if (silentRetries.add(tag)) {
            onRetry(bundle, tag);
        } else {
            silentRetries.remove(tag);
        }
    }

    public void onRetry(Bundle bundle, String tag) {
        onApiResponse(bundle, tag);
    }

    public void onApiResponse(Bundle bundle, String tag) {
        retryFailedApi(bundle, tag);
    }

    public void retryFailedApi(Bundle bundle, String tag) {
        retryFailedRequest(bundle, tag);
    }

    public void retryFailedRequest(Bundle bundle, String tag) {
        retryRequest(bundle, tag);
    }

    /**
     * This does nothing here, so a retry runs no call unless a subclass overrides one of the
     * hooks.
     */
    public void retryRequest(Bundle bundle, String tag) {
    }
}
