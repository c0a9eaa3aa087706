/*
 * Declares what the app stores on the device and reads back later, as one method or property for
 * each value, so callers depend on this contract and not on how values are kept. Because it
 * extends TokenStore, an implementer must also supply getAccessToken and getCurrentUserId, whose
 * writers, setAccessToken and setCurrentUserId, are declared here. Most values come as a getter
 * and a setter of the same type. Several writers take more than one value in one call, and those
 * values are read back through separate getters.
 */
package app.data.prefs

import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.model.utm.UtmModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.utils.AppConstants

/**
 * What the app keeps on the device between runs: the signed-in user, the organisation and the
 * app's own settings. AppPreferences keeps it in two preference files.
 */
interface PrefsStore : TokenStore {
    /**
     * Takes nothing and returns nothing, so which stored values it removes is set by the
     * implementation and not by this contract.
     */
    fun clearAll()
    fun setAttestationData(attestationData: String?)
    fun getAttestationData(): String?
    fun setAccessToken(accessToken: String?)
    fun setRefreshToken(refreshToken: String?)
    fun getRefreshToken(): String?
    fun setCurrentUserId(userId: Int)
    fun getCurrentUserName(): String?
    fun setCurrentUserName(userName: String?)
    fun getCurrentUserEmail(): String?
    fun setCurrentUserEmail(email: String?)
    fun setCurrentUserDob(dob: String?)
    fun getCurrentUserDob(): String?
    fun getCurrentUserBio(): String?
    fun setCurrentUserBio(userBio: String?)
    fun getCurrentUserMobile(): String?
    fun setCurrentUserMobile(userMobile: String?)
    fun getCurrentUserType(): Int
    fun setCurrentUserType(userType: Int)
    fun setCurrentUserWatermarkActive(watermarkActive: Int)
    fun getCurrentUserWatermarkActive(): Int
    fun getCurrentUserImageUrl(): String?
    fun setCurrentUserImageUrl(url: String?)
    fun setFcmDeviceIdSent(value: Boolean)
    fun isFcmDeviceIdSent(): Boolean
    fun setFcmDeviceId(value: String?)
    fun getFcmDeviceId(): String?
    fun setCurrentTutorUpgradeToPro(upgradeToPro: String?)
    fun getCurrentTutorUpgradeToPro(): String?
    fun setCurrentTutorPremiumType(premiumType: String?)
    fun getCurrentTutorPremiumType(): String?
    fun setCurrentTutorPremiumExpiry(premiumExpiry: Long?)
    fun getCurrentTutorPremiumExpiry(): Long?
    fun setCurrentTutorPremiumStatus(premiumStatus: Int)
    fun getCurrentTutorPremiumStatus(): Int
    fun setPip(isEnable: Boolean)
    fun isPip(): Boolean
    fun getCurrentTutorId(): Int
    fun setCurrentTutorId(tutorId: Int)
    fun getCurrentParentId(): Int
    fun setCurrentParentId(parentId: Int)
    fun getCurrentStudentId(): Int
    fun setCurrentStudentId(studentId: Int)
    fun getCurrentParentViewingStudentId(): Int
    fun setCurrentParentViewingStudentId(studentId: Int)
    fun getCurrentStudentParents(): String?
    fun setCurrentStudentParents(parents: String?)
    fun getCurrentParentChildren(): String?
    fun setCurrentParentChildren(children: String?)
    fun setCurrentFacebookAppId(facebookAppId: String?)
    /**
     * Written as an AppConstants.LoggedInMode but read back by getLoggedInMode as an Int. Callers
     * therefore compare the stored mode as a number, and the implementation converts between the
     * two.
     */
    fun setLoggedInMode(mode: AppConstants.LoggedInMode)
    fun getLoggedInMode(): Int
    fun setTokenExpiryTime(time: String?)
    fun getGuestId(): Int
    fun setGuestId(guestId: Int)
    fun getGuestTotalOrgStudents(): String?
    fun setGuestTotalOrgStudents(totalOrgStudents: String?)
    fun getGuestNotifEnabled(): Int
    fun setUserSettingsContentStore(userSettingsContentStore: Int)
    fun getUserSettingsContentStore(): Int
    fun setUserSettingsSms(userSettingsSms: Int)
    fun getUserSettingsSms(): Int
    fun setUserSettingsEmailId(isEmail: Int)
    fun getUserSettingsEmail(): Int
    fun setUserSettingsNotifications(isNotification: Int)
    fun setNotificationFlag(notificationFlag: Int)
    fun getNotificationFlag(): Int
    fun getTutorTaxAmount(): Float
    fun setTutorTaxAmount(taxAmount: Float)
    /**
     * Stores a UtmModel and its String form in one call. They are read back separately through
     * getUtmData and getUtmStr, and both may be null.
     */
    fun setUtmData(utmData: UtmModel?, utmStr: String?)
    fun getUtmData(): UtmModel?
    fun getUtmStr(): String?
    fun getState(): GetOverviewModel.States
    fun setState(key: String?, name: String?)
    fun setGoogleApi(googleApi: String?)
    fun setCurrencySymbol(currencySymbol: String?)
    fun setSendSmsEnabledStatus(status: Int)
    fun getSendSmsEnabledStatus(): Int
    fun setCourseMaxCoupon(maxCoupon: String?)
    fun getCourseMaxCoupon(): String?
    fun setAmsSessionId(sessionId: String?)
    fun getAmsSessionId(): String?
    fun getBackupUserName(): String?
    fun setBackupUserCredentials( name: String?, lastUsedEmail: String?, lastUsedNumber: String? )
    fun getBackupUserLastUsedEmail(): String?
    fun getBackupUserLastUsedNumber(): String?
    fun getLastUsedEmailAddress(): String?
    fun setLastUsedEmailAddress(lastUsedEmailAddress: String?)
    fun getLastUsedMobileNumber(): String?
    fun setLastUsedMobileNumber(lastUsedMobileNumber: String?)
    fun setOrgDrawerData(data: String?)
    fun getOrgDrawerData(): String?
    fun isFcmSubscribeTopicsChecked(): Boolean
    fun setFcmSubscribeTopicsChecked(subscribed: Boolean)
    fun getRestrictScreenCast(): Int
    fun setRestrictScreenCast(restrictScreenCast: Int)
    fun setOrgSettings(setting: OrgSettingsResponse?)
    fun getOrgSettings(): OrgSettingsResponse?
    fun getCaretakerTutorId(): Int
    fun setCaretakerTutorId(caretakerTutorId: Int)
    fun getEnquiryCaretakerTutorId(): Int
    fun setEnquiryCaretakerTutorId(caretakerTutorId: Int)
    fun setFreeStudyMaterialCount(count: Int)
    fun setSignedUpCount(count: Int)
    fun setUserCreatedDate(date: String?)
    fun setNewNotificationCount(newNotiCount: Int)
    fun getNewNotificationCount(): Int
    fun setOrgCreatedDate(date: String?)
    fun setVoiceNoteFlag(value: Int)
    fun getVoiceNoteFlag(): Int
    /**
     * Holds a map from a String key to a Boolean. The map itself may be null on write and on read.
     */
    fun setAppPermissionsStatus(value: Map<String, Boolean>?)
    fun getAppPermissionsStatus(): Map<String, Boolean>?
    fun setContactUsDeeplink(deeplink: String?)
    fun getContactUsDeeplink(): String?
    fun setAlreadyShownDialogs(dialogIdentifier: HashSet<String>?)
    /**
     * Read as a property but written through setAlreadyShownDialogs, so a Kotlin implementer
     * overrides a val and a Java one supplies getAlreadyShownDialogs. helpVideos and
     * currencySymbol are paired with their setters in the same way.
     */
    val alreadyShownDialogs: HashSet<String>?
    fun isUpdateSubscriberLoading(): Boolean
    fun setUpdateSubscriberLoading(updateSubscriberLoading: Boolean)
    val helpVideos: java.util.ArrayList<HelpVideoData>?
    fun setHelpVideos(helpVideos: java.util.ArrayList<HelpVideoData>?)
    /**
     * Stores one Int for each Int id. getValueForId returns a non-null Int, so an id that was
     * never set still yields a number chosen by the implementation.
     */
    fun setValueForId(id: Int, time: Int)
    fun getValueForId(id: Int): Int
    /**
     * Keeps an Int position for each non-null String video id. The read side takes the same key
     * and also returns a non-null Int.
     */
    fun setVideoPosition(videoId: String, time: Int)
    fun getVideoPosition(videoId: String): Int
    fun isUserPermissionAccepted(): Boolean
    fun setUserPermissionAccepted(userPermissionAccepted: Boolean)
    fun getGroupStudyEnabled(): Int
    fun setGroupStudyEnabled(groupStudyEnabled: Int)
    fun getStoreEnabled(): Int
    fun setStoreEnabled(storeEnabled: Int)
    fun getYoutubeHtmlScript(): String?
    fun setYoutubeHtmlScript(html: String?)
    /**
     * Writes the data and its flag in one call, while setSubscriberDataFlag changes only the flag.
     * The data may be written as null, but getSubscriberData returns a non-null String.
     */
    fun setSubscriberData(data: String?, isSubscriber: Boolean)
    fun setSubscriberDataFlag(subscriberDataFlag: Boolean)
    fun getSubscriberData(): String
    fun isSubscriberData(): Boolean
    fun setUtmDataSync(utmDataSync: Boolean)
    fun isUtmDataSync(): Boolean
    fun setShowInfoHint(isShowHint: Boolean)
    fun isShowInfoHint(): Boolean
    fun setTooltipCount(count: Int)
    fun getTooltipCount(): Int
    fun setTooltipDate(date: String?)
    fun getTooltipDate(): String?
    fun setAppUsageStartDate(date: String?)
    fun setPurchaseCanceledCourseId(courseId: Int)
    fun getPurchaseCanceledCourseId(): Int
    /**
     * Survey hashes written here are keyed by an Int action type. setCompletedSurveyHashForType
     * keys them by a String type instead, so the two calls do not share keys.
     */
    fun setSurveyHashForType(hash: String?, actionType: Int)
    fun getSurveyHashForType(actionType: Int): String?
    fun getRemovedGuestToken(): String?
    fun setRemovedGuestToken(guestToken: String?)
    fun getWebSocketEnable(): Int
    fun setWebSocketEnable(enable: Int)
    fun getUxcamEnable(): Int
    fun setUxcamEnable(enable: Int)
    /**
     * Returns a yes or no answer for a tag rather than a stored value. The implementation decides
     * it, and shouldShowHomeSurvey and shouldShowBatchSurvey work the same way.
     */
    fun shouldShowCourseSurvey(tag: String?): Boolean
    fun setCompletedSurveyHashForType(hash: String?, type: String?)
    fun shouldShowHomeSurvey(tag: String?): Boolean
    fun shouldShowBatchSurvey(tag: String?): Boolean
    fun setAppReviewer(appReviewer: Int)
    fun getAppReviewer(): Int
    fun setNotificationsVibrate(vibrate: Boolean)
    fun getNotificationsVibrate(): Boolean
    fun setNotificationsSound(sound: Boolean)
    fun isNotificationsSound(): Boolean
    val currencySymbol: String?
}
