package app.base

/** A presenter that drives one view while it is attached. */
interface MvpPresenter<V> {
    fun onAttach(mvpView: V)

    /**
     * After this the presenter has no view to drive until the next onAttach.
     */
    fun onDetach()
}
