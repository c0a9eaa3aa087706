/*
 * Gives views a broad contract in which almost every member has a neutral default (false, zero,
 * null, an empty string or a no-op), so an implementer overrides only what it uses; handleError
 * and restoreState have no body and must be supplied. The defaults that do real work read shared
 * state from the SharedPreferencesManager for App.getInstance(): the logged-in user, the selected
 * organization and help videos. showMessage shows a toast through DrawableHelper.
 */
package app.base

import android.os.Bundle

import app.util.DrawableHelper

import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.network.retrofit.RetrofitException

import rebus.permissionutils.PermissionEnum

interface AttachmentView {

    fun isSelected(): Boolean {
        return false
    }
    fun getScale(): Float {
        return 0f
    }
    fun getMaxCount(): Int {
        return 0
    }
    fun getTotalCount(): Int {
        return 0
    }

    fun setCount(count: Int) {}

    fun isDeleted(): Boolean {
        return false
    }
    fun setPosition(position: Int?) {}
    fun setFilterVisible(visible: Boolean) {}
    fun isExpanded(): Boolean {
        return false
    }
    fun isProcessing(): Boolean {
        return false
    }
    fun isEditable(): Boolean {
        return false
    }
    fun hasData(): Boolean {
        return false
    }
    fun isOffline(): Boolean {
        return false
    }
    val columnCount: Int
        get() = 0
    /**
     * Overriding getSelectedOrganization changes this result too, since the default delegates to
     * it.
     */
    fun getOrganization(): OrganizationDetails {
        return getSelectedOrganization()
    }
    fun isConnected(): Boolean {
        return false
    }
    fun getCurrentTabIndex(): Int {
        return 0
    }
    fun getFile(): String? {
        return null
    }
    fun getSubtitle(): String {
        return ""
    }
    fun isAvailable(): Boolean {
        return false
    }
    fun applyFilters(
        batchId: Int?,
        subjectId: Int?,
        contentId: Int?,
        launchDate: Int?,
        startDate: Int?,
        endDate: Int?,
        startTimestamp: String?,
        endTimestamp: String?
    ) {}

    fun getRole(): Int {
        return 0
    }
    fun getCount(): Int {
        return 0
    }
    fun showOptions(type: Int?, desc: String?, title: String?, positive: String?, negative: String?) {}


    fun isValid(name: String?): Boolean {
        return false
    }
    fun openLink(link: String, type: String) {}

    fun refreshList() {}

    fun isSessionActive(): Boolean {
        return false
    }

    /**
     * Same conversion as getPermissionList, returned as an array in the order given.
     */
    fun getPermissionArray(vararg permissionList: String): Array<PermissionEnum> {
        return getPermissionList(*permissionList).toTypedArray()
    }

    fun getPermissionList(vararg permissionList: String): List<PermissionEnum> {
        val list = ArrayList<PermissionEnum>()
        for (permission in permissionList) {
            // Enum valueOf matches the constant name exactly, so each string must be a
            // PermissionEnum name; any other throws IllegalArgumentException and no list is
            // returned, while an empty vararg yields an empty list.
            list.add(PermissionEnum.valueOf(permission))
        }
        return list
    }

    fun getUserModel(): UserBaseModel {
        return SharedPreferencesManager.getInstance(App.getInstance()).loggedInUser
    }

    fun getSelectedOrganization(): OrganizationDetails {
        return SharedPreferencesManager.getInstance(App.getInstance())
            .getOrganization(App.getInstance())
    }

    fun getHelpVideos(): ArrayList<HelpVideoData>? {
        return SharedPreferencesManager.getInstance(App.getInstance()).helpVideos
    }

    fun showMessage(message: String) {
        DrawableHelper.showToast(App.getInstance(), message)
    }

    //region error handling
    fun handleError(errorModel: RetrofitException, bundle: Bundle? = null, tag: String? = null)
    //endregion

    fun saveState(bundle: Bundle, tag: String) {}
    /**
     * Required of every implementer, unlike saveState, whose default does nothing.
     */
    fun restoreState(bundle: Bundle, tag: String)

    fun setRefreshing(refreshing: Boolean) {}
}
