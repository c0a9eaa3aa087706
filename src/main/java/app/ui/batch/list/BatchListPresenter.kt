/*
 * Adds no members of its own; it receives its three dependencies through injection, passes them to
 * BasePresenter and implements BatchListMvpPresenter.
 */
package app.ui.batch.list

import co.classplus.app.ui.base.BasePresenter
import app.data.DataManager
import app.util.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BatchListPresenter<V> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchListMvpPresenter<V>
