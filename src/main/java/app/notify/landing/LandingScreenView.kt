/*
 * View callback that receives the landing screen data to display.
 */
package app.notify.landing

import app.base.MvpView
import co.classplus.app.data.model.notifications.landing.LandingScreenResponseModel

interface LandingScreenView : MvpView {
    fun showLandingScreen(response: LandingScreenResponseModel?)
}
