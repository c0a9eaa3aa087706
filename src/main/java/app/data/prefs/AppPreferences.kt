/*
 * Persists the app's session, profile, feature-flag and survey state in two private
 * SharedPreferences files, mostly through getter and setter pairs of the PrefsStore interface.
 * Most values live in userPrefs, which clearAll wipes; a smaller set lives in appPrefs and
 * survives it. Nearly every write goes through apply(), which updates the in-memory map at once
 * and writes to disk in the background, so a getter called right after a setter sees the new
 * value. Structured values are stored as JSON text through one lazily created Gson, and the three
 * shouldShow*Survey methods both decide and record a survey display in a single call.
 */
package app.data.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.util.ViewUtils
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.model.utm.UtmModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.utils.AppConstants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Scoped as a singleton for injection, so every caller shares these two preference handles and the
 * one Gson instance.
 */
@Singleton
class AppPreferences @Inject constructor(
    context: Context,
    userPrefFileName: String?,
    appPrefFileName: String?
) : PrefsStore {

    /**
     * Backing file for almost every key here, including tokens, ids, survey state and per-video
     * positions; clearAll empties only this file.
     */
    private val userPrefs: SharedPreferences =
        context.getSharedPreferences(userPrefFileName, Context.MODE_PRIVATE)

    /**
     * Backing file for the keys that must outlive clearAll: currency symbol, SMS status, course
     * coupon limit, AmsSessionId, screen-cast restriction, permissions map, contact deeplink,
     * canceled purchase id and reviewer flag.
     */
    private val appPrefs: SharedPreferences =
        context.getSharedPreferences(appPrefFileName, Context.MODE_PRIVATE)

    /**
     * Built on first JSON use and then reused; Kotlin's default lazy is synchronized, so
     * concurrent first calls still share one Gson.
     */
    val jsonConverter: Gson by lazy {
        Gson()
    }

    /**
     * Clears userPrefs only, so appPrefs values such as currencySymbol remain; afterwards each
     * user getter returns its default, for example -1 from getCurrentUserId and the logged-out
     * code from getLoggedInMode.
     */
    override fun clearAll() {
        userPrefs.edit().clear().apply()
    }
    

    override fun setAttestationData(attestationData: String?) {
        userPrefs.edit().putString("ATTESTATION_DATA", attestationData).apply()
    }

    override fun getAttestationData(): String? {
        return userPrefs.getString("ATTESTATION_DATA", null)
    }

    /**
     * -1 is the sentinel for no stored user, which is also what every read returns after clearAll.
     */
    override fun getCurrentUserId(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_USER_ID", -1)
    }

    override fun getAccessToken(): String? {
        return userPrefs.getString("PREF_KEY_ACCESS_TOKEN", null)
    }

    /**
     * A null token removes the key, because SharedPreferences treats putString with null as
     * remove, and getAccessToken then returns null.
     */
    override fun setAccessToken(accessToken: String?) {
        userPrefs.edit()
            .putString("PREF_KEY_ACCESS_TOKEN", accessToken)
            .apply()
    }

    /**
     * Written in its own edit, so saving an access and refresh token pair queues two independent
     * asynchronous writes rather than one atomic one.
     */
    override fun setRefreshToken(refreshToken: String?) {
        userPrefs.edit()
            .putString("PREF_KEY_REFRESH_TOKEN", refreshToken)
            .apply()
    }

    override fun getRefreshToken(): String? {
        return userPrefs.getString("PREF_KEY_REFRESH_TOKEN", null)
    }

    override fun setCurrentUserId(userId: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_USER_ID", userId).apply()
    }

    override fun getCurrentUserName(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_USER_NAME", null)
    }

    override fun setCurrentUserName(userName: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_USER_NAME", userName).apply()
    }

    override fun getCurrentUserEmail(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_USER_EMAIL", null)
    }

    override fun setCurrentUserEmail(email: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_USER_EMAIL", email).apply()
    }

    override fun setCurrentUserDob(dob: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_USER_DOB", dob).apply()
    }

    override fun getCurrentUserDob(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_USER_DOB", null)
    }

    override fun getCurrentUserBio(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_USER_BIO", null)
    }

    override fun setCurrentUserBio(userBio: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_USER_BIO", userBio).apply()
    }

    override fun getCurrentUserMobile(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_USER_MOBILE", null)
    }

    override fun setCurrentUserMobile(userMobile: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_USER_MOBILE", userMobile).apply()
    }

    override fun getCurrentUserType(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_USER_TYPE", -1)
    }

    override fun setCurrentUserType(userType: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_USER_TYPE", userType).apply()
    }

    override fun setCurrentUserWatermarkActive(watermarkActive: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_USER_WATERMARK_ACTIVE", watermarkActive).apply()
    }

    /**
     * Returns -1 when never set, distinct from a stored 0.
     */
    override fun getCurrentUserWatermarkActive(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_USER_WATERMARK_ACTIVE", -1)
    }

    override fun getCurrentUserImageUrl(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_USER_IMG_URL", null)
    }

    override fun setCurrentUserImageUrl(url: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_USER_IMG_URL", url).apply()
    }
       override fun setFcmDeviceIdSent(value: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_FCM_DEVICE_ID_SENT", value).apply()
    }

    /**
     * Reads false until setFcmDeviceIdSent(true) is stored, and again after clearAll.
     */
    override fun isFcmDeviceIdSent(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_FCM_DEVICE_ID_SENT", false)
    }


    override fun setFcmDeviceId(value: String?) {
        userPrefs.edit().putString("PREF_KEY_FCM_DEVICE_ID", value).apply()
    }

    override fun getFcmDeviceId(): String? {
        return userPrefs.getString("PREF_KEY_FCM_DEVICE_ID", null)
    }
    
    override fun setCurrentTutorUpgradeToPro(upgradeToPro: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_TUTOR_UPGRADE_TO_PRO", upgradeToPro).apply()
    }

    override fun getCurrentTutorUpgradeToPro(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_TUTOR_UPGRADE_TO_PRO", null)
    }

    override fun setCurrentTutorPremiumType(premiumType: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_TUTOR_PREMIUM_TYPE", premiumType).apply()
    }

    /**
     * Unlike the neighbouring string getters, an unset premium type reads as an empty string, not
     * null.
     */
    override fun getCurrentTutorPremiumType(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_TUTOR_PREMIUM_TYPE", "")
    }

    /**
     * The remove and the put are two separate applies. The !! makes a null expiry throw
     * NullPointerException after the remove is already queued, leaving the key absent so
     * getCurrentTutorPremiumExpiry returns 0.
     */
    override fun setCurrentTutorPremiumExpiry(premiumExpiry: Long?) {
        userPrefs.edit().remove("PREF_KEY_CURRENT_TUTOR_PREMIUM_EXPIRY").apply()
        userPrefs.edit().putLong("PREF_KEY_CURRENT_TUTOR_PREMIUM_EXPIRY", premiumExpiry!!).apply()
    }

    // A value stored under this key as a String is removed and read as 0
    override fun getCurrentTutorPremiumExpiry(): Long? {
        // getLong throws ClassCastException when the stored value is a String, so the entry's
        // runtime type is checked through getAll first.
        return if (userPrefs.all["PREF_KEY_CURRENT_TUTOR_PREMIUM_EXPIRY"] is String){
                // Dropping the String entry lets later reads reach getLong; the removal is written
                // asynchronously but the in-memory map changes immediately.
                userPrefs.edit().remove("PREF_KEY_CURRENT_TUTOR_PREMIUM_EXPIRY").apply()
            0L
        }else{
           // 0 stands for no stored expiry here, the same value returned for a String entry.
           userPrefs.getLong("PREF_KEY_CURRENT_TUTOR_PREMIUM_EXPIRY", 0)
        }

    }

    override fun setCurrentTutorPremiumStatus(premiumStatus: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", premiumStatus).apply()
    }

    override fun getCurrentTutorPremiumStatus(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", -1)
    }

    override fun setPip(isEnable: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_PIP", isEnable).apply()
    }

    /**
     * Defaults to true, so isPip reads true until setPip(false) has been stored.
     */
    override fun isPip(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_PIP", true)
    }

    override fun getCurrentTutorId(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_TUTOR_ID", -1)
    }

    override fun setCurrentTutorId(tutorId: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_TUTOR_ID", tutorId).apply()
    }

    override fun getCurrentParentId(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_PARENT_ID", -1)
    }

    override fun setCurrentParentId(parentId: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_PARENT_ID", parentId).apply()
    }

    override fun getCurrentStudentId(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_STUDENT_ID", -1)
    }

    override fun setCurrentStudentId(studentId: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_STUDENT_ID", studentId).apply()
    }

    /**
     * -1 when never set; this key is separate from PREF_KEY_CURRENT_STUDENT_ID, so the two ids
     * change independently.
     */
    override fun getCurrentParentViewingStudentId(): Int {
        return userPrefs.getInt("PREF_KEY_CURRENT_PARENT_VIEWING_STUDENT_ID", -1)
    }

    override fun setCurrentParentViewingStudentId(studentId: Int) {
        userPrefs.edit().putInt("PREF_KEY_CURRENT_PARENT_VIEWING_STUDENT_ID", studentId).apply()
    }

    /**
     * Kept as raw text; unlike the JSON getters below, this class neither serializes nor parses
     * the parents value.
     */
    override fun getCurrentStudentParents(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_STUDENT_PARENTS", null)
    }

    override fun setCurrentStudentParents(parents: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_STUDENT_PARENTS", parents).apply()
    }

    override fun getCurrentParentChildren(): String? {
        return userPrefs.getString("PREF_KEY_CURRENT_PARENT_CHILDREN", null)
    }

    override fun setCurrentParentChildren(children: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_PARENT_CHILDREN", children).apply()
    }

    override fun setCurrentFacebookAppId(facebookAppId: String?) {
        userPrefs.edit().putString("PREF_KEY_CURRENT_FACEBOOK_APP_ID", facebookAppId).apply()
    }

    /**
     * Only the enum's type code is persisted, so getLoggedInMode hands back an Int rather than the
     * enum.
     */
    override fun setLoggedInMode(mode: AppConstants.LoggedInMode) {
        userPrefs.edit().putInt("PREF_KEY_USER_LOGGED_IN_MODE", mode.type).apply()
    }

    override fun getLoggedInMode(): Int {
        // An unset key, including after clearAll, reads as MODE_LOGGED_OUT's code.
        return userPrefs.getInt("PREF_KEY_USER_LOGGED_IN_MODE", AppConstants.LoggedInMode.MODE_LOGGED_OUT.type)
    }

    override fun setTokenExpiryTime(time: String?) {
        userPrefs.edit().putString("PREF_KEY_TOKEN_EXPIRY_TIME", time).apply()
    }

    override fun getGuestId(): Int {
        return userPrefs.getInt("PREF_KEY_GUEST_ID", -1)
    }

    override fun setGuestId(guestId: Int) {
        userPrefs.edit().putInt("PREF_KEY_GUEST_ID", guestId).apply()
    }

    override fun getGuestTotalOrgStudents(): String? {
        return userPrefs.getString("PREF_KEY_GUEST_TOTAL_ORG_STUDENTS", null)
    }

    override fun setGuestTotalOrgStudents(totalOrgStudents: String?) {
        userPrefs.edit().putString("PREF_KEY_GUEST_TOTAL_ORG_STUDENTS", totalOrgStudents).apply()
    }

    override fun getGuestNotifEnabled(): Int {
        return userPrefs.getInt("PREF_KEY_GUEST_NOTIF_ENABLED", -1)
    }

    override fun setUserSettingsContentStore(userSettingsContentStore: Int) {
        userPrefs.edit().putInt("PREF_KEY_USER_SETTINGS_CONTENT_STORE", userSettingsContentStore)
            .apply()
    }

    /**
     * Defaults to 0, unlike the SMS and email settings below which default to -1.
     */
    override fun getUserSettingsContentStore(): Int {
        return userPrefs.getInt("PREF_KEY_USER_SETTINGS_CONTENT_STORE", 0)
    }

    override fun setUserSettingsSms(userSettingsSms: Int) {
        userPrefs.edit().putInt("PREF_KEY_USER_SETTINGS_SMS", userSettingsSms).apply()
    }

    override fun getUserSettingsSms(): Int {
        return userPrefs.getInt("PREF_KEY_USER_SETTINGS_SMS", -1)
    }

    override fun setUserSettingsEmailId(isEmail: Int) {
        userPrefs.edit().putInt("PREF_KEY_USER_SETTINGS_EMAIL", isEmail).apply()
    }

    override fun getUserSettingsEmail(): Int {
        return userPrefs.getInt("PREF_KEY_USER_SETTINGS_EMAIL", -1)
    }

    override fun setUserSettingsNotifications(isNotification: Int) {
        userPrefs.edit().putInt("PREF_KEY_USER_SETTINGS_NOTIFICATIONS", isNotification).apply()
    }



    override fun setNotificationFlag(notificationFlag: Int) {
        userPrefs.edit().putInt("PREF_KEY_NOTIFICATION_FLAG", notificationFlag).apply()
    }

    override fun getNotificationFlag(): Int {
        // Unset reads as AppConstants.STATUS.NO.value rather than -1.
        return userPrefs.getInt("PREF_KEY_NOTIFICATION_FLAG", AppConstants.STATUS.NO.value)
    }

    override fun getTutorTaxAmount(): Float {
        // -1f when no tax amount has been stored.
        return userPrefs.getFloat("PREF_KEY_TUTOR_TAX_AMOUNT", -1f)
    }

    override fun setTutorTaxAmount(taxAmount: Float) {
        userPrefs.edit().putFloat("PREF_KEY_TUTOR_TAX_AMOUNT", taxAmount).apply()
    }

    /**
     * Both strings go through one editor, so they are applied together. A null utmData is
     * serialized by Gson as the text null, which getUtmData reads back as null.
     */
    override fun setUtmData(utmData: UtmModel?, utmStr: String?) {
        userPrefs.edit()
            .putString("PREF_KEY_UTM_DATA", jsonConverter.toJson(utmData))
            .putString("PREF_KEY_UTM_STR", utmStr)
            .apply()
    }

    /**
     * A missing key gives an empty string, which Gson parses to null; malformed stored JSON is not
     * caught here, so its exception reaches the caller.
     */
    override fun getUtmData(): UtmModel? {
        return jsonConverter.fromJson(
            userPrefs.getString("PREF_KEY_UTM_DATA", ""), UtmModel::class.java
        )
    }

    /**
     * Returns an empty string, not null, when unset.
     */
    override fun getUtmStr(): String? {
        return userPrefs.getString("PREF_KEY_UTM_STR", "")
    }

    /**
     * The non-null defaults keep the !! from firing: setState with a null argument removes that
     * key, so it reads back as an empty string.
     */
    override fun getState(): GetOverviewModel.States {
        val state = GetOverviewModel.States()
        state.key = userPrefs.getString("PREF_KEY_STATE_KEY", "")!!
        state.name = userPrefs.getString("PREF_KEY_STATE_NAME", "")!!
        return state
    }

    override fun setState(key: String?, name: String?) {
        // Key and name are applied in two separate edits, so they are not written as one atomic
        // unit.
        userPrefs.edit().putString("PREF_KEY_STATE_KEY", key).apply()
        userPrefs.edit().putString("PREF_KEY_STATE_NAME", name).apply()
    }

    override fun setGoogleApi(googleApi: String?) {
        // Null or empty values are ignored, leaving any earlier stored value in place.
        if (!TextUtils.isEmpty(googleApi)) userPrefs.edit()
            .putString("PREF_KEY_GOOGLE_API", googleApi).apply()
    }

    override fun setCurrencySymbol(currencySymbol: String?) {
        appPrefs.edit().putString("PREF_KEY_CURRENCY_SYMBOL", currencySymbol).apply()
    }

    override fun setSendSmsEnabledStatus(status: Int) {
        appPrefs.edit().putInt("PREF_KEY_SEND_SMS_ENABLED_STATUS", status).apply()
    }

    override fun getSendSmsEnabledStatus(): Int {
        return appPrefs.getInt("PREF_KEY_SEND_SMS_ENABLED_STATUS", -1)
    }

    override fun setCourseMaxCoupon(maxCoupon: String?) {
        appPrefs.edit().putString("PREF_KEY_COURSE_MAX_COUPON", maxCoupon).apply()
    }

    override fun getCourseMaxCoupon(): String? {
        return appPrefs.getString("PREF_KEY_COURSE_MAX_COUPON", null)
    }

    override fun setAmsSessionId(sessionId: String?) {
        appPrefs.edit().putString("PREF_KEY_AMS_SESSION_ID", sessionId).apply()
    }

    override fun getAmsSessionId(): String? {
        return appPrefs.getString("PREF_KEY_AMS_SESSION_ID", null)
    }

    override fun getBackupUserName(): String? {
        return userPrefs.getString("PREF_KEY_BACKUP_CURRENT_USER_NAME", null)
    }

    /**
     * Writes three keys with three separate applies; a null argument removes its key while the
     * others are still written.
     */
    override fun setBackupUserCredentials(
        name: String?,
        lastUsedEmail: String?,
        lastUsedNumber: String?
    ) {
        userPrefs.edit().putString("PREF_KEY_BACKUP_CURRENT_USER_NAME", name).apply()
        userPrefs.edit()
            .putString("PREF_KEY_BACKUP_CURRENT_USER_LAST_USED_EMAIL", lastUsedEmail).apply()
        userPrefs.edit()
            .putString("PREF_KEY_BACKUP_CURRENT_USER_LAST_USED_NUMBER", lastUsedNumber).apply()
    }

    override fun getBackupUserLastUsedEmail(): String? {
        return userPrefs.getString("PREF_KEY_BACKUP_CURRENT_USER_LAST_USED_EMAIL", null)
    }

    override fun getBackupUserLastUsedNumber(): String? {
        return userPrefs.getString("PREF_KEY_BACKUP_CURRENT_USER_LAST_USED_NUMBER", null)
    }

    override fun getLastUsedEmailAddress(): String? {
        // Defaults to an empty string, whereas the backup last-used email above defaults to null.
        return userPrefs.getString("PREF_KEY_LAST_USED_EMAIL_ADDRESS", "")
    }

    override fun setLastUsedEmailAddress(lastUsedEmailAddress: String?) {
        userPrefs.edit()
            .putString("PREF_KEY_LAST_USED_EMAIL_ADDRESS", lastUsedEmailAddress).apply()
    }

    override fun getLastUsedMobileNumber(): String? {
        return userPrefs.getString("PREF_KEY_LAST_USED_MOBILE_NUMBER", "")
    }

    override fun setLastUsedMobileNumber(lastUsedMobileNumber: String?) {
        userPrefs.edit()
            .putString("PREF_KEY_LAST_USED_MOBILE_NUMBER", lastUsedMobileNumber).apply()
    }

    override fun setOrgDrawerData(data: String?) {
        userPrefs.edit().putString("PREF_KEY_ORG_DRAWER_DATA", data).apply()
    }

    override fun getOrgDrawerData(): String? {
        return userPrefs.getString("PREF_KEY_ORG_DRAWER_DATA", null)
    }

    override fun isFcmSubscribeTopicsChecked(): Boolean {
         return userPrefs.getBoolean("PREF_FCM_SUBSCRIBE_TOPICS_CHECK_V35", false)
    }

    override fun setFcmSubscribeTopicsChecked(subscribed: Boolean) {
        userPrefs.edit().putBoolean("PREF_FCM_SUBSCRIBE_TOPICS_CHECK_V35", subscribed).apply()
    }

    override fun getRestrictScreenCast(): Int {
        // Returns 0 when unset; lives in appPrefs so clearAll does not reset it.
        return appPrefs.getInt("PREF_KEY_RESTRICT_SCREEN_CAST", 0)
    }

    override fun setRestrictScreenCast(restrictScreenCast: Int) {
        appPrefs.edit().putInt("PREF_KEY_RESTRICT_SCREEN_CAST", restrictScreenCast).apply()
    }

    override fun setOrgSettings(setting: OrgSettingsResponse?) {
        // Stored as Gson JSON; a null setting is written as the text null, which getOrgSettings
        // turns back into null.
        userPrefs.edit().putString("CACHED_ORG_DETAILS", jsonConverter.toJson(setting))
            .apply()
    }

    override fun getOrgSettings(): OrgSettingsResponse? {
        val orgSettings = userPrefs.getString("CACHED_ORG_DETAILS", "")
        return try {
            // Only strings accepted by ViewUtils.isValidString reach Gson; any other stored value
            // returns null without parsing.
            if (ViewUtils.isValidString(orgSettings)) {
                jsonConverter
                    .fromJson(orgSettings, OrgSettingsResponse::class.java)
            } else null
        } catch (e: Exception) {
            // Parse errors are logged and turned into null, unlike getUtmData,
            // getAppPermissionsStatus, alreadyShownDialogs and helpVideos, which let them
            // propagate.
            Timber.e(e)
            null
        }
    }

    override fun getCaretakerTutorId(): Int {
        // -1 when unset; the enquiry caretaker id below is stored under a different key and never
        // falls back to this one.
        return userPrefs.getInt("CARETAKER_TUTOR_ID", -1)
    }

    override fun setCaretakerTutorId(caretakerTutorId: Int) {
        userPrefs.edit().putInt("CARETAKER_TUTOR_ID", caretakerTutorId).apply()
    }


    override fun getEnquiryCaretakerTutorId(): Int {
        return userPrefs.getInt("ENQUIRY_CARETAKER_TUTOR_ID", -1)
    }

    override fun setEnquiryCaretakerTutorId(caretakerTutorId: Int) {
        userPrefs.edit().putInt("ENQUIRY_CARETAKER_TUTOR_ID", caretakerTutorId).apply()
    }

    override fun setFreeStudyMaterialCount(count: Int) {
        userPrefs.edit().putInt("PREF_KEY_FREE_STUDY_MATERIAL_COUNT", count).apply()
    }

    override fun setSignedUpCount(count: Int) {
        userPrefs.edit().putInt("PREF_KEY_SIGNED_UP_COUNT", count).apply()
    }

    override fun setUserCreatedDate(date: String?) {
        userPrefs.edit().putString("PREF_KEY_USER_CREATED_DATE", date).apply()
    }


    override fun setNewNotificationCount(newNotiCount: Int) {
        // Overwrites rather than adds; getNewNotificationCount returns 0 when unset.
        userPrefs.edit().putInt("PREF_KEY_NEW_NOTI_COUNT", newNotiCount).apply()
    }

    override fun getNewNotificationCount(): Int {
        return userPrefs.getInt("PREF_KEY_NEW_NOTI_COUNT", 0)
    }

    override fun setOrgCreatedDate(date: String?) {
        userPrefs.edit().putString("PREF_KEY_ORG_CREATED_DATE", date).apply()
    }

    override fun setVoiceNoteFlag(value: Int) {
        userPrefs.edit().putInt("PREF_KEY_VOICE_NOTE_FLAG", value).apply()
    }

    override fun getVoiceNoteFlag(): Int {
        return userPrefs.getInt("PREF_KEY_VOICE_NOTE_FLAG", AppConstants.STATUS.NO.value)
    }


    override fun setAppPermissionsStatus(value: Map<String, Boolean>?) {
        // A null map is ignored rather than clearing the stored one, and since this lives in
        // appPrefs it survives clearAll.
        if (value != null) appPrefs.edit()
            .putString("PREF_KEY_APP_PERMISSIONS_STATUS", jsonConverter.toJson(value)).apply()
    }

    override fun getAppPermissionsStatus(): Map<String, Boolean>? {
        // The anonymous TypeToken subclass keeps the generic Map<String, Boolean> type at runtime
        // so Gson builds typed values; an unset key parses to null.
        val type = object : TypeToken<Map<String, Boolean>>() {}.type
        return jsonConverter.fromJson(
            appPrefs.getString("PREF_KEY_APP_PERMISSIONS_STATUS", ""), type
        )
    }

    override fun setContactUsDeeplink(deeplink: String?) {
        // Uses commit(), which writes to disk synchronously on the calling thread, unlike the
        // apply() used elsewhere; its Boolean result is ignored.
        appPrefs.edit().putString("PREF_KEY_CONTACT_US_DEEPLINK", deeplink).commit()
    }

    override fun getContactUsDeeplink(): String? {
        return appPrefs.getString("PREF_KEY_CONTACT_US_DEEPLINK", null)
    }

    override fun setAlreadyShownDialogs(dialogIdentifier: HashSet<String>?) {
        // Null or empty sets are not written, so the stored set can only be replaced by a
        // non-empty one; in this class only clearAll removes it.
        if (dialogIdentifier != null && dialogIdentifier.isNotEmpty()) {
            userPrefs.edit().putString(
                "PREF_KEY_ALREADY_SHOWN_DIALOGS_LIST", jsonConverter.toJson(dialogIdentifier)
            ).apply()
        }
    }

    override val alreadyShownDialogs: HashSet<String>?
        get() {
            // Parses the JSON written by setAlreadyShownDialogs back into a HashSet; before the
            // first non-empty write it returns null, not an empty set.
            val type = object : TypeToken<HashSet<String>>() {}.type
            return jsonConverter.fromJson(
                userPrefs.getString("PREF_KEY_ALREADY_SHOWN_DIALOGS_LIST", ""), type
            )
        }

   override fun isUpdateSubscriberLoading(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_IS_UPDATE_SUBSCRIBER_LOADING", false)
    }

    override fun setUpdateSubscriberLoading(updateSubscriberLoading: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_IS_UPDATE_SUBSCRIBER_LOADING", updateSubscriberLoading).apply()
    }

    override val helpVideos: java.util.ArrayList<HelpVideoData>?
        get() {
            // Returns null until a non-empty list has been saved.
            val type = object : TypeToken<java.util.ArrayList<HelpVideoData>>() {}.type
            return jsonConverter.fromJson(
                userPrefs.getString("PREF_KEY_HELP_VIDEOS", ""), type
            )
        }

    override fun setHelpVideos(helpVideos: java.util.ArrayList<HelpVideoData>?) {
        // Same rule as setAlreadyShownDialogs: a null or empty list leaves the previously stored
        // videos untouched.
        if (helpVideos != null && helpVideos.isNotEmpty()) {
            userPrefs.edit().putString("PREF_KEY_HELP_VIDEOS", jsonConverter.toJson(helpVideos))
                .apply()
        }
    }

    override fun setValueForId(id: Int, time: Int) {
        // The raw id is the key, so it shares the userPrefs namespace with setVideoPosition:
        // setValueForId(42, t) and setVideoPosition("42", t) write the same entry.
        userPrefs.edit().putInt(id.toString(), time).apply()
    }

    override fun getValueForId(id: Int): Int {
        // 0 for an id that was never stored.
        return userPrefs.getInt(id.toString(), 0)
    }

    override fun setVideoPosition(videoId: String, time: Int) {
        // Any string works as a key, so a videoId equal to one of the named keys here would
        // overwrite that setting; positions are cleared by clearAll along with everything else in
        // userPrefs.
        userPrefs.edit().putInt(videoId, time).apply()
    }

    override fun getVideoPosition(videoId: String): Int {
        return userPrefs.getInt(videoId, 0)
    }

    override fun isUserPermissionAccepted(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_USER_PERMISSION_ACCEPTED", false)
    }

    override fun setUserPermissionAccepted(userPermissionAccepted: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_USER_PERMISSION_ACCEPTED", userPermissionAccepted)
            .apply()
    }

    override fun getGroupStudyEnabled(): Int {
        // Unset reads as STATUS.NO.value.
        return userPrefs.getInt("PREF_KEY_IS_GROUP_STUDY_ENABLED", AppConstants.STATUS.NO.value)
    }

    override fun setGroupStudyEnabled(groupStudyEnabled: Int) {
        userPrefs.edit().putInt("PREF_KEY_IS_GROUP_STUDY_ENABLED", groupStudyEnabled).apply()
    }

    override fun getStoreEnabled(): Int {
        return userPrefs.getInt("PREF_KEY_IS_STORE_ENABLED", AppConstants.STATUS.NO.value)
    }

    override fun setStoreEnabled(storeEnabled: Int) {
        userPrefs.edit().putInt("PREF_KEY_IS_STORE_ENABLED", storeEnabled).apply()
    }

    override fun getYoutubeHtmlScript(): String? {
        // An empty string is returned when unset.
        return userPrefs.getString("PREF_KEY_YOUTUBE_HTML_SCRIPT", "")
    }

    override fun setYoutubeHtmlScript(html: String?) {
        userPrefs.edit().putString("PREF_KEY_YOUTUBE_HTML_SCRIPT", html).apply()
    }

    /**
     * data must be non-null: the !! throws NullPointerException before anything is written. A
     * non-empty string stores the data and the flag; an empty one removes both keys, e.g.
     * setSubscriberData("", false) leaves getSubscriberData returning "" and isSubscriberData
     * returning true, its default.
     */
    override fun setSubscriberData(data: String?, isSubscriber: Boolean) {
        if (data!!.isNotEmpty()) {
            userPrefs.edit()
                .putString("PREF_KEY_SUBSCRIBER_DATA", data)
                .apply()
            // The flag uses a second edit, so data and flag reach disk in separate writes.
            userPrefs.edit()
                .putBoolean("PREF_KEY_IS_SUBSCRIBER_DATA", isSubscriber)
                .apply()
        } else {
            userPrefs.edit().remove("PREF_KEY_SUBSCRIBER_DATA")
                .apply()
            userPrefs.edit().remove("PREF_KEY_IS_SUBSCRIBER_DATA")
                .apply()
        }
    }

    override fun setSubscriberDataFlag(subscriberDataFlag: Boolean) {
        // Changes only the flag and leaves any stored subscriber data in place.
        userPrefs.edit()
            .putBoolean("PREF_KEY_IS_SUBSCRIBER_DATA", subscriberDataFlag)
            .apply()
    }

    override fun getSubscriberData(): String {
        return userPrefs.getString("PREF_KEY_SUBSCRIBER_DATA", "")!!
    }

    override fun isSubscriberData(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_IS_SUBSCRIBER_DATA", true)
    }

    override fun setUtmDataSync(utmDataSync: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_UTM_DATA_SYNC", utmDataSync).apply()
    }

    override fun isUtmDataSync(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_UTM_DATA_SYNC", false)
    }

    override fun setShowInfoHint(isShowHint: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_TO_SHOW_INFO_HINT", isShowHint).apply()
    }

    override fun isShowInfoHint(): Boolean {
        // Defaults to true until setShowInfoHint(false) is stored.
        return userPrefs.getBoolean("PREF_KEY_TO_SHOW_INFO_HINT", true)
    }

    override fun setTooltipCount(count: Int) {
        userPrefs.edit().putInt("PREF_KEY_TOOLTIP_COUNT", count).apply()
    }

    override fun getTooltipCount(): Int {
        return userPrefs.getInt("PREF_KEY_TOOLTIP_COUNT", 0)
    }

    override fun setTooltipDate(date: String?) {
        userPrefs.edit().putString("PREF_KEY_TOOLTIP_DATE", date).apply()
    }

    override fun getTooltipDate(): String? {
        return userPrefs.getString("PREF_KEY_TOOLTIP_DATE", null)
    }

    override fun setAppUsageStartDate(date: String?) {
        userPrefs.edit().putString("PREF_KEY_APP_USAGE_START_DATE", date).apply()
    }

    override fun setPurchaseCanceledCourseId(courseId: Int) {
        // Kept in appPrefs, so the canceled course id survives clearAll; -1 when unset.
        appPrefs.edit().putInt("PREF_KEY_PURCHASE_CANCELED_COURSE_ID", courseId).apply()
    }

    override fun getPurchaseCanceledCourseId(): Int {
        return appPrefs.getInt("PREF_KEY_PURCHASE_CANCELED_COURSE_ID", -1)
    }

    override fun setSurveyHashForType(hash: String?, actionType: Int) {
        // Only action types 1, 2 and 3 map to keys; any other value is ignored. These keys are
        // separate from the ones shouldShowHomeSurvey and shouldShowBatchSurvey read.
        when (actionType) {
            1 -> {
                userPrefs.edit().putString("PREF_KEY_SM_SURVEY_HASH_HOME_CP", hash).apply()
            }
            2 -> {
                userPrefs.edit().putString("PREF_KEY_SM_SURVEY_HASH_BATCH_CP", hash).apply()
            }
            3 -> {
                userPrefs.edit().putString("PREF_KEY_SM_SURVEY_HASH_STORE_CP", hash).apply()
            }
        }
    }

    override fun getSurveyHashForType(actionType: Int): String? {
        // Returns an empty string for unset keys and for any action type other than 1 to 3.
        return when (actionType) {
            1 -> {
                userPrefs.getString("PREF_KEY_SM_SURVEY_HASH_HOME_CP", "")
            }
            2 -> {
                userPrefs.getString("PREF_KEY_SM_SURVEY_HASH_BATCH_CP", "")
            }
            3 -> {
                userPrefs.getString("PREF_KEY_SM_SURVEY_HASH_STORE_CP", "")
            }
            else -> ""
        }
    }

    override fun getRemovedGuestToken(): String? {
        return userPrefs.getString("PREF_KEY_REMOVED_GUEST_TOKEN", null)
    }

    override fun setRemovedGuestToken(guestToken: String?) {
        userPrefs.edit().putString("PREF_KEY_REMOVED_GUEST_TOKEN", guestToken).apply()
    }


    override fun getWebSocketEnable(): Int {
        // Unset reads as STATUS.YES.value, the only Int flag here whose default is YES.
        return userPrefs.getInt("PREF_KEY_WEB_SOCKET_ENABLE", AppConstants.STATUS.YES.value)
    }

    override fun setWebSocketEnable(enable: Int) {
        userPrefs.edit().putInt("PREF_KEY_WEB_SOCKET_ENABLE", enable).apply()
    }

    override fun getUxcamEnable(): Int {
        return userPrefs.getInt("PREF_KEY_UXCAM_ENABLE", AppConstants.STATUS.NO.value)
    }

    override fun setUxcamEnable(enable: Int) {
        userPrefs.edit().putInt("PREF_KEY_UXCAM_ENABLE", enable).apply()
    }

    // A hash not yet completed is shown when it is new; a hash already shown is shown
    // again only after a day and while its show count is at most 3
    override fun shouldShowCourseSurvey(tag: String?): Boolean {
        var shouldShow = false
        // A tag equal to the completed hash is never shown and nothing is written.
        if (userPrefs.getString("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COURSE", "") != tag) {
            // A tag differing from the last shown one counts as new, so its show count restarts at
            // 0 before the increment below.
            if (userPrefs.getString("PREF_KEY_SM_SURVEY_HASH_COURSE", "") != tag) {
                shouldShow = true
                // apply() updates the in-memory map at once, so the getInt in the increment below
                // already reads this 0 and the count becomes 1.
                userPrefs.edit().putInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_COURSE", 0).apply()
            } else if (System.currentTimeMillis() - userPrefs.getLong(
                    "PREF_KEY_SM_SURVEY_HASH_TIMESTAMP_COURSE", 0L
                ) >= 24 * 60 * 60 * 1000 &&
                userPrefs.getInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_COURSE", 0) <= 3
            ) {
                // Repeat shows need 86,400,000 ms since the last show and a count of at most 3: a
                // tag first shown reaches count 1, then can reappear at counts 1, 2 and 3, so it
                // is shown at most four times.
                shouldShow = true
            }
        }
        // Every show restamps the time, stores the tag and increments the count, so the next day
        // window starts from this call; calling this method therefore counts as displaying the
        // survey.
        if (shouldShow) {
            userPrefs.edit().putLong(
                "PREF_KEY_SM_SURVEY_HASH_TIMESTAMP_COURSE",
                System.currentTimeMillis()
            ).apply()
            userPrefs.edit().putString("PREF_KEY_SM_SURVEY_HASH_COURSE", tag).apply()
            userPrefs.edit().putInt(
                "PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_COURSE",
                userPrefs.getInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_COURSE", 0) + 1
            ).apply()
        }
        return shouldShow
    }

    /**
     * type is matched case-sensitively against HOME, BATCH and COURSE; any other value, including
     * null, stores nothing. Each key is the one its shouldShow method checks first, which stops
     * that tag from showing again.
     */
    override fun setCompletedSurveyHashForType(hash: String?, type: String?) {
        when (type) {
            "HOME" -> {
                userPrefs.edit().putString("PREF_KEY_SM_COMPLETED_SURVEY_HASH", hash).apply()
            }
            "BATCH" -> {
                userPrefs.edit().putString("PREF_KEY_SM_COMPLETED_SURVEY_HASH_BATCH", hash).apply()
            }
            "COURSE" -> {
                userPrefs.edit().putString("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COURSE", hash).apply()
            }
        }
    }

    /**
     * Same rule as shouldShowCourseSurvey, written as the inverse test: a repeat is refused when
     * less than a day has passed or the count exceeds 3, so shows at counts 1 through 3 still
     * pass.
     */
    override fun shouldShowHomeSurvey(tag: String?): Boolean {
        var shouldShow = false
        if (userPrefs.getString("PREF_KEY_SM_COMPLETED_SURVEY_HASH", "") != tag) {
            // A new tag resets the counter; the in-memory update from apply() means the increment
            // below yields 1.
            if (userPrefs.getString("PREF_KEY_SM_SURVEY_HASH", "") != tag) {
                shouldShow = true
                userPrefs.edit().putInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT", 0).apply()
            } else if (System.currentTimeMillis() - userPrefs.getLong(
                    "PREF_KEY_SM_SURVEY_HASH_TIMESTAMP",
                    0L
                ) < 24 * 60 * 60 * 1000 ||
                userPrefs.getInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT", 0) > 3
            ) {
                shouldShow = false
            } else {
                shouldShow = true
            }
        }
        // Records the show: new timestamp, tag and count plus one, each in its own apply.
        if (shouldShow) {
            userPrefs.edit()
                .putLong("PREF_KEY_SM_SURVEY_HASH_TIMESTAMP", System.currentTimeMillis()).apply()
            userPrefs.edit().putString("PREF_KEY_SM_SURVEY_HASH", tag).apply()
            userPrefs.edit().putInt(
                "PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT",
                userPrefs.getInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT", 0) + 1
            ).apply()
        }
        return shouldShow
    }

    /**
     * Batch variant of the same logic with its own _BATCH keys, so home, batch and course surveys
     * throttle independently; e.g. a batch survey shown 2 hours ago returns false even if the home
     * survey is due.
     */
    override fun shouldShowBatchSurvey(tag: String?): Boolean {
        var shouldShow = false
        if (userPrefs.getString("PREF_KEY_SM_COMPLETED_SURVEY_HASH_BATCH", "") != tag) {
            if (userPrefs.getString("PREF_KEY_SM_SURVEY_HASH_BATCH", "") != tag) {
                shouldShow = true
                userPrefs.edit().putInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_BATCH", 0).apply()
            } else if (System.currentTimeMillis() - userPrefs.getLong(
                    "PREF_KEY_SM_SURVEY_HASH_TIMESTAMP_BATCH",
                    0L
                ) < 24 * 60 * 60 * 1000 ||
                userPrefs.getInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_BATCH", 0) > 3
            ) {
                // Refused while under 86,400,000 ms since the last batch show, e.g. 23 hours
                // later, or once the count has passed 3.
                shouldShow = false
            } else {
                shouldShow = true
            }
        }
        if (shouldShow) {
            userPrefs.edit()
                .putLong("PREF_KEY_SM_SURVEY_HASH_TIMESTAMP_BATCH", System.currentTimeMillis())
                .apply()
            userPrefs.edit().putString("PREF_KEY_SM_SURVEY_HASH_BATCH", tag).apply()
            userPrefs.edit().putInt(
                "PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_BATCH",
                userPrefs.getInt("PREF_KEY_SM_COMPLETED_SURVEY_HASH_COUNT_BATCH", 0) + 1
            ).apply()
        }
        return shouldShow
    }

    override fun setAppReviewer(appReviewer: Int) {
        // Kept in appPrefs, so it persists through clearAll; -1 when unset.
        appPrefs.edit().putInt("PREF_KEY_IS_APP_REVIEWER", appReviewer).apply()
    }

    override fun getAppReviewer(): Int {
        return appPrefs.getInt("PREF_KEY_IS_APP_REVIEWER", -1)
    }

    override fun setNotificationsVibrate(vibrate: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_USER_SETTINGS_NOTIFICATIONS_VIBRATE", vibrate)
            .apply()
    }

    override fun getNotificationsVibrate(): Boolean {
        // Vibrate and sound both default to true until a false value is stored.
        return userPrefs.getBoolean("PREF_KEY_USER_SETTINGS_NOTIFICATIONS_VIBRATE", true)
    }

    override fun setNotificationsSound(sound: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_USER_SETTINGS_NOTIFICATIONS_SOUND", sound).apply()
    }

    override fun isNotificationsSound(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_USER_SETTINGS_NOTIFICATIONS_SOUND", true)
    }

    /**
     * Backed by appPrefs and written by setCurrencySymbol; reads as an empty string when unset and
     * survives clearAll.
     */
    override val currencySymbol: String?
        get() = appPrefs.getString("PREF_KEY_CURRENCY_SYMBOL", "")
}
