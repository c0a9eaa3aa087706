package app.util.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** Calls run on RxJava's io threads; results come back on the main thread. */
class AppSchedulerProvider @Inject constructor() : SchedulerProvider {
    /**
     * RxJava's io pool grows as needed, which suits blocking network and disk calls.
     */
    override fun io(): Scheduler = Schedulers.io()
    /**
     * Views may be touched from here.
     */
    override fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
