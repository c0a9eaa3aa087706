package j.e.z

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** RxJava's CompositeDisposable (final), under the name the code imports it by; b adds to it. */
class a @Inject constructor(val disposables: CompositeDisposable) {
    fun b(disposable: Disposable): Boolean = disposables.add(disposable)
}
