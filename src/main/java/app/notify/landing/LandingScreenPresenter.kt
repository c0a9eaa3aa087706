/*
 * Contract for presenters that fetch and show the landing screen.
 */
package app.notify.landing

import app.base.MvpPresenter

interface LandingScreenPresenter<V : LandingScreenView> : MvpPresenter<V> {
    fun loadLandingScreen()
}
