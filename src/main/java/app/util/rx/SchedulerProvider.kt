package app.util.rx

import io.reactivex.Scheduler

/** Where backend calls run and where their results are delivered. */
interface SchedulerProvider {
    /**
     * Calls subscribe on this scheduler.
     */
    fun io(): Scheduler
    /**
     * Results are observed on this one; views are updated only there.
     */
    fun ui(): Scheduler
}
