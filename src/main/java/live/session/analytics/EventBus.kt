package live.session.analytics

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Carries a live session's events (the classes of live.session.event) to whoever subscribed, on the poster's thread. */
class EventBus {
    /**
     * Serialized so that posts from several threads reach subscribers one at a time. Nothing is
     * kept: a subscriber hears only what is posted after it subscribed.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun events(): Observable<Any> = subject

    /**
     * After close, posts reach no one.
     */
    fun post(event: Any) = subject.onNext(event)

    /** Ends the stream: subscribers hear nothing more. */
    fun close() = subject.onComplete()
}
