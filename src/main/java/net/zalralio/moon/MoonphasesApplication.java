/*
 * Application subclass that starts the app and then serves as a static front over its settings.
 * onCreate starts Crashlytics, stores the application context and calls initialize. initialize
 * then sets up Firebase, the analytics tracker, the Preferences instance, this object as
 * preference listener, offline database persistence and push registration, in that order. Most
 * static methods pass straight through to mPreferences, and the configure methods turn each
 * notification flag into topic subscriptions and Register calls, or their reverse. Later
 * preference changes come back through onSharedPreferenceChanged, which re-runs the configure
 * method for the changed key.
 */
package net.zalralio.moon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;

import io.fabric.sdk.android.Fabric;

import java.net.SocketTimeoutException;

import net.zalralio.moon.alerts.EventNotificationReceiver;
import net.zalralio.moon.alerts.PhaseNotificationReceiver;
import net.zalralio.moon.api.APIRegister;
import net.zalralio.moon.model.Register;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Preferences;
import net.zalralio.moon.util.Utils;

/**
 * Most static getters read mPreferences, which is set in initialize(); they throw
 * NullPointerException if called before that step has run; onCreate throws on any failure of it.
 */
public class MoonphasesApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Log tag used by the unread message methods below.
     */
    private static String TAG = LogHelper.makeLogTag(MoonphasesApplication.class);

    /**
     * Holds this instance; onCreate sets it before initialize, which passes it to FirebaseApp and
     * Preferences.getInstance.
     */
    private MoonphasesApplication mApplication;
    /**
     * Assigned in initialize and read by almost every static getter; only applyRemoteConfig and
     * isAlertPhaseEnabled check it for null.
     */
    private static Preferences mPreferences;
    /**
     * Cached analytics tracker filled by getDefaultTracker; it stays null if
     * GoogleAnalytics.getInstance returned null.
     */
    private static Tracker mTracker;
    private static Context mContext;
    /**
     * Created at class load and used here only as helpers to set and cancel reminders in
     * configureAlerts and configurePhaseAlerts.
     */
    private static EventNotificationReceiver alarm = new EventNotificationReceiver();
    private static PhaseNotificationReceiver alarmPhase = new PhaseNotificationReceiver();
    private FirebaseDatabase mFirebaseDatabase;
    /**
     * Community user passed into every Register built here; it stays null until setUser is called.
     */
    private static User user;

    /**
     * Each alert key re-runs configureAlerts, which also refreshes phase alerts, and the phase key
     * runs configurePhaseAlerts. Each notification or feature key for community, contributions and
     * gallery re-runs its registration method. Those methods test only the notification flag, so
     * toggling a feature key sends again the state the notification flag already gives. Example:
     * switching off pref_notifications_new_photo_enable unregisters both photo references.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_alert_enable".equals(key) || "pref_alert_min_before".equals(key))
            configureAlerts();
        if ("pref_alert_phase_enable".equals(key))
            configurePhaseAlerts();
        if ("pref_notifications_new_message_enable".equals(key) || "pref_community_enable".equals(key))
            configureCommunityNotifications();
        if ("pref_notifications_new_contribution_enable".equals(key) || "pref_contributions_enable".equals(key))
            configureContributionNotifications();
        if ("pref_notifications_new_photo_enable".equals(key) || "pref_gallery_enable".equals(key))
            configurePhotosNotifications();
    }

    /**
     * MultiDex.install runs here because attachBaseContext comes before onCreate, so classes in
     * secondary dex files can load before any startup code needs them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Crashlytics is started before anything else so that failures in the later steps can be
     * reported.
     */
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            Fabric.with(this, new Crashlytics());
            // Must be set before initialize(): getDeviceId_2 and appVersion, reached from
            // configureNotifications, read getAppContext().
            mContext = getApplicationContext();
            mApplication = this;
            mApplication.initialize();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Order matters here. FirebaseApp must exist before the Database, Messaging and Auth instances
     * are fetched. mPreferences must be assigned before the listener is registered and before
     * configureNotifications, because both use it.
     */
    private void initialize() {
        FirebaseApp.initializeApp(mApplication);
        setTracker(getDefaultTracker());
        MoonphasesApplication.mPreferences = Preferences.getInstance(mApplication);
        registerOnSharedPreferenceChangeListener(this);
        // Firebase accepts setPersistenceEnabled only before the database instance is used for
        // anything else, so the call comes straight after getInstance.
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mFirebaseDatabase.setPersistenceEnabled(true);
        // Registers or unregisters each push reference from the stored flags; initialize itself
        // does not set alarm reminders.
        configureNotifications();
        // Makes AsyncHttpClient retry requests that fail with SocketTimeoutException; since this
        // is a static setting, it applies to every client in the process.
        AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
    }

    /**
     * Each of the three reads its own notification flag and either registers or unregisters; none
     * of them checks the matching feature flag.
     */
    public static void configureNotifications() {
        configureCommunityNotifications();
        configurePhotosNotifications();
        configureContributionNotifications();
    }

    /**
     * Creates the tracker lazily under this object's lock; if GoogleAnalytics returns null, the
     * field stays null and the next call tries again.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
            if (analytics != null)
                mTracker = analytics.newTracker(R.xml.analytics_tracker);
        }
        return mTracker;
    }

    /**
     * Matches emulator product names: "sdk" exactly, or any name containing "_sdk" or "sdk_", such
     * as "sdk_gphone_x86"; a null Build.PRODUCT yields false.
     */
    public static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null)
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        return isEmulator;
    }

    /**
     * When enabled, it subscribes to the alert topic and registers the messages reference with the
     * user, app version, Firebase uid ("" if signed out), ANDROID_ID and token. When disabled, it
     * unsubscribes and unregisters by reference and token alone.
     */
    public static void configureCommunityNotifications() {
        APIRegister apiRegister = APIRegister.instance();
        if (isNotificationEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic(Constants.NOTIFICATION_ALERT_NAME);
            apiRegister.register(new Register(getUser_2(),
                    appVersion(),
                    Constants.getMessagesChildReference(),
                    getFirebaseUserId(), getDeviceId_2(),
                    getToken()));
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.NOTIFICATION_ALERT_NAME);
            apiRegister.unRegister(Constants.getMessagesChildReference(), getToken());
        }
    }

    /**
     * Uses two references, photos and photo comments, which are registered or unregistered
     * together; unlike the community method, it touches no messaging topic.
     */
    public static void configurePhotosNotifications() {
        APIRegister apiRegister = APIRegister.instance();
        if (isGalleryNotificationEnabled()) {
            apiRegister.register(new Register(getUser_2(),
                    appVersion(),
                    Constants.getPhotoChildReference(),
                    getFirebaseUserId(), getDeviceId_2(),
                    getToken()));
            apiRegister.register(new Register(getUser_2(),
                    appVersion(),
                    Constants.getPhotoCommentsChildReference(),
                    getFirebaseUserId(), getDeviceId_2(),
                    getToken()));
        } else {
            apiRegister.unRegister(Constants.getPhotoChildReference(), getToken());
            apiRegister.unRegister(Constants.getPhotoCommentsChildReference(), getToken());
        }
    }

    /**
     * Same pattern for the posts reference alone, with no topic subscription.
     */
    public static void configureContributionNotifications() {
        APIRegister apiRegister = APIRegister.instance();
        if (isContributionsNotificationEnabled()) {
            apiRegister.register(new Register(getUser_2(),
                    appVersion(),
                    Constants.getPostsChildReference(),
                    getFirebaseUserId(), getDeviceId_2(),
                    getToken()));
        } else apiRegister.unRegister(Constants.getPostsChildReference(), getToken());
    }

    /**
     * Each branch cancels first, so reminders made under earlier settings are dropped before new
     * ones are set; phase alerts are then refreshed too, whatever the alert flag.
     */
    public void configureAlerts() {
        if (isAlertEnabled()) {
            alarm.cancelReminders(mPreferences.getContext());
            alarm.setReminders(mPreferences.getContext());
        } else
            alarm.cancelReminders(mPreferences.getContext());
        configurePhaseAlerts();
    }

    /**
     * Same cancel-then-set pattern as configureAlerts, but for phase reminders through
     * setPhaseReminder.
     */
    public void configurePhaseAlerts() {
        if (isAlertPhaseEnabled()) {
            alarmPhase.cancelReminders(mPreferences.getContext());
            alarmPhase.setPhaseReminder(mPreferences.getContext());
        } else
            alarmPhase.cancelReminders(mPreferences.getContext());
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    /**
     * Overwrites the cache that getDefaultTracker fills; setting null makes the next
     * getDefaultTracker call build a new tracker.
     */
    public static void setTracker(Tracker mTracker) {
        MoonphasesApplication.mTracker = mTracker;
    }

    /**
     * Passes through to mPreferences, so it works only after initialize; initialize itself
     * registers this application this way.
     */
    public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean isShowSplashEnabled() {
        return mPreferences.isShowSplashEnabled();
    }

    public static long getSplashTime() {
        return mPreferences.getSplashTime();
    }

    public static void savePrefShowChanges() {
        mPreferences.saveShowLatestChanges();
    }

    public static boolean mustShowLatestChanges() {
        return mPreferences.mustShowLatestChanges();
    }

    public static String getZalralioMarketUri() {
        return mPreferences.getZalralioMarketUri();
    }

    public static String getZalralioAppUri() {
        return mPreferences.getZalralioAppUri();
    }

    /**
     * Read by configureCommunityNotifications to choose between subscribing and unsubscribing.
     */
    public static boolean isNotificationEnabled() {
        return mPreferences.isNotificationEnabled();
    }

    public static boolean isNotificationVibrationEnabled() {
        return mPreferences.isNotificationVibrationEnabled();
    }

    public static boolean isNotificationSoundEnabled() {
        return mPreferences.isNotificationSoundEnabled();
    }

    /**
     * Read by configureAlerts to choose between setting and cancelling reminders.
     */
    public static boolean isAlertEnabled() {
        return mPreferences.isAlertEnabled();
    }

    public static boolean isAlertVibrationEnabled() {
        return mPreferences.isAlertVibrationEnabled();
    }

    public static String getAlertSoundName() {
        return mPreferences.getAlertSoundName();
    }

    public static boolean isAlertSoundEnabled() {
        return mPreferences.isAlertSoundEnabled();
    }

    public static int getAlertDaysBefore() {
        return mPreferences.getAlertDaysBefore();
    }

    public static String getNotificationSoundName() {
        return mPreferences.getNotificationSoundName();
    }

    public static boolean isPoliciesAccepted() {
        return mPreferences.isPoliciesAccepted();
    }

    public static boolean isSouthernHemisphere() {
        return mPreferences.isSouthernHemisphere();
    }

    public static boolean isWeekStartOnMonday() {
        return mPreferences.isWeekStartOnMonday();
    }

    public static boolean isZodiacEnabled() {
        return mPreferences.isZodiacEnabled();
    }

    public static boolean isFullZodiacEnabled() {
        return mPreferences.isFullZodiacEnabled();
    }

    public static String getDefaultMetricWeather() {
        return mPreferences.getDefaultMetricWeather();
    }

    public static int getDefaultView() {
        return mPreferences.getDefaultView();
    }

    public static boolean isWeatherEnabled() {
        return mPreferences.isWeatherEnabled();
    }

    public static boolean isWeatherFeatureEnabled() {
        return mPreferences.isWeatherFeatureEnabled();
    }

    public static boolean isContributionsEnabled() {
        return mPreferences.isContributionsEnabled();
    }

    /**
     * Passes through to the differently named isNotificationContributionsEnabled; read by
     * configureContributionNotifications.
     */
    public static boolean isContributionsNotificationEnabled() {
        return mPreferences.isNotificationContributionsEnabled();
    }

    public static boolean isContributionsFeatureEnabled() {
        return mPreferences.isContributionsFeatureEnabled();
    }

    public static boolean isCustomAvatarEnabled() {
        return mPreferences.isCustomAvatarEnabled();
    }

    public static boolean isGalleryEnabled() {
        return mPreferences.isGalleryEnabled();
    }

    /**
     * Passes through to isNotificationGalleryEnabled; read by configurePhotosNotifications.
     */
    public static boolean isGalleryNotificationEnabled() {
        return mPreferences.isNotificationGalleryEnabled();
    }

    public static boolean isGalleryFeatureEnabled() {
        return mPreferences.isGalleryFeatureEnabled();
    }

    public static boolean isCrowEnabled() {
        return mPreferences.isCrowEnabled();
    }

    public static boolean isCommunityEnabled() {
        return mPreferences.isCommunityEnabled();
    }

    public static boolean isWifiOnlyEnabled() {
        return mPreferences.isWifiOnlyEnabled();
    }

    public static boolean isCommunityFeatureEnabled() {
        return mPreferences.isCommunityFeatureEnabled();
    }

    public static boolean isZodiacFeatureEnabled() {
        return mPreferences.isZodiacFeatureEnabled();
    }

    public static boolean isAlertFeatureEnabled() {
        return mPreferences.isAlertFeatureEnabled();
    }

    public static boolean isCommunityNotificationFeatureEnabled() {
        return mPreferences.isCommunityNotificationFeatureEnabled();
    }

    public static boolean isShowExitEnabled() {
        return mPreferences.isShowExitEnabled();
    }

    /**
     * This call and the other calls on the Preferences class itself (alias, avatar, token, unread
     * reset) are static, so unlike most methods here they do not use mPreferences.
     */
    public static void setAcceptPolicies(boolean accepted) {
        Preferences.setAcceptPolicies(accepted);
    }

    public static void setAlias(String alias) {
        Preferences.setAlias(alias);
    }

    public static String getAlias() {
        return Preferences.getAlias();
    }

    public static String getAvatar() {
        return mPreferences.getAvatar();
    }

    public static boolean isDefaultAvatar(String avatar) {
        return mPreferences.isDefaultAvatar(avatar);
    }

    public static boolean isForceCommunityRegistrationEnabled() {
        return mPreferences.isForceCommunityRegistrationEnabled();
    }

    public static String getAvatarsJSONUrl() {
        return mPreferences.getAvatarsJSONUrl();
    }

    public static void setAvatar(String avatar) {
        Preferences.setAvatar(avatar);
    }

    public static long getMessagesCount() {
        return mPreferences.getMessagesCount();
    }

    /**
     * Token sent with every register and unregister call built in the configure methods.
     */
    public static String getToken() {
        return Preferences.getToken();
    }

    public static void setToken(String token) {
        Preferences.setToken(token);
    }

    public static boolean isShowCommentOnBottomEnabled() {
        return mPreferences.isShowCommentOnBottomEnabled();
    }

    public static long getUserMessagesCount() {
        return mPreferences.getUserMessagesCount();
    }

    /**
     * Returns "" rather than null when nobody is signed in; the ban and admin checks test for this
     * with isEmpty.
     */
    public static String getFirebaseUserId() {
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser mFirebaseUser = mFirebaseAuth.getCurrentUser();
        return mFirebaseUser != null ? mFirebaseUser.getUid() : "";
    }

    /**
     * Reads ANDROID_ID through getAppContext, so it throws if called before onCreate has stored
     * the context.
     */
    public static String getDeviceId_2() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Matching looks for a substring of the whole banned string and does not split it into
     * entries. Example: banned "u7,dev42" with device id "dev42" makes contains true, so the
     * method returns false.
     */
    public static boolean isUserEnabled() {
        String banned = mPreferences.getBannedUsers();
        String deviceId = getDeviceId_2();
        String userId = getFirebaseUserId();
        // An empty user id (nobody signed in) would match any banned list
        return !(banned.contains(deviceId) || (!userId.isEmpty() && banned.contains(userId)));
    }

    /**
     * Same substring matching against the admin string; true if either the device id or a
     * non-empty user id appears in it.
     */
    public static boolean isAdmin() {
        String admins = mPreferences.getAdminUsers();
        String deviceId = getDeviceId_2();
        String userId = getFirebaseUserId();
        // An empty user id (nobody signed in) would match any admin list
        return (admins.contains(deviceId) || (!userId.isEmpty() && admins.contains(userId)));
    }

    /**
     * Stores the count through the instance, while resetUnreadMessages goes through the static
     * Preferences method.
     */
    public static void updateUnreadMessages(long unreadMessages) {
        Log.d(TAG, "Update Unread Messages: " + unreadMessages);
        mPreferences.updateUnreadMessages(unreadMessages);
    }

    public static void resetUnreadMessages() {
        Log.d(TAG, "Reset Unread Messages");
        Preferences.resetUnreadMessages();
    }

    public static long getLastReadedMessage() {
        return mPreferences.getLastReadedMessage();
    }

    public static long getUnreadMessages() {
        return mPreferences.getUnreadMessages();
    }

    /**
     * True only when both the comments indicator and the community preference are on.
     */
    public static boolean isCommentsIndicatorEnabled() {
        return mPreferences.isCommentsIndicatorEnabled() && mPreferences.isCommunityEnabled();
    }

    public static boolean isSharedLocationEnabled() {
        return mPreferences.isSharedLocationEnabled();
    }

    /**
     * Returns "" when nobody is signed in; otherwise it returns whatever display name Firebase
     * holds.
     */
    public static String getUserRealName() {
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser mFirebaseUser = mFirebaseAuth.getCurrentUser();
        return mFirebaseUser != null ? mFirebaseUser.getDisplayName() : "";
    }

    /**
     * Length limits for aliases, messages, comments, board text and notifications are read from
     * mPreferences on each call, not cached here.
     */
    public static long getAliasLengthLimit() {
        return mPreferences.getAliasLengthLimit();
    }

    public static long getCommunityMessageLengthLimit() {
        return mPreferences.getCommunityMessageLengthLimit();
    }

    public static long getPhotoCommentLengthLimit() {
        return mPreferences.getPhotoCommentLengthLimit();
    }

    public static long getBoardTextLengthLimit() {
        return mPreferences.getBoardTextLengthLimit();
    }

    public static long getNotificationMessageLengthLimit() {
        return mPreferences.getNotificationMessageLengthLimit();
    }

    /**
     * Checks for null first, so a call before initialize does nothing instead of throwing.
     */
    public static void applyRemoteConfig(Activity app) {
        if (mPreferences != null)
            mPreferences.applyRemoteConfig(app);
    }

    public static boolean shouldUpdateApp(Activity app) {
        return mPreferences.shouldUpdateApp(app);
    }

    /**
     * Falls back to "0" when the package lookup throws NameNotFoundException; the result goes into
     * each Register.
     */
    public static String appVersion() {
        String version = "0";
        try {
            version = String.valueOf(mPreferences.appVersion(MoonphasesApplication.getAppContext()));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String getCustomMessage() {
        return mPreferences.getCustomMessage();
    }

    public static String getBackgoundImageUrl() {
        return mPreferences.getBackgroundImageUrl();
    }

    /**
     * Each shouldShow method needs its feature enabled and either wifi-only off or a WiFi
     * connection. Example: with community on and wifi-only on, any non-WiFi connection gives
     * false.
     */
    public static boolean shouldShowCommunity() {
        return isCommunityEnabled() && (!isWifiOnlyEnabled() || Utils.isWiFi(MoonphasesApplication.getAppContext()));
    }

    public static boolean shouldShowGallery() {
        return isGalleryEnabled() && (!isWifiOnlyEnabled() || Utils.isWiFi(MoonphasesApplication.getAppContext()));
    }

    public static boolean shouldShowContributions() {
        return isContributionsEnabled() && (!isWifiOnlyEnabled() || Utils.isWiFi(MoonphasesApplication.getAppContext()));
    }

    /**
     * Returns false instead of throwing when mPreferences is still null.
     */
    public static boolean isAlertPhaseEnabled() {
        return mPreferences != null ? mPreferences.isAlertPhaseEnabled() : false;
    }

    public static boolean isAdBannerEnabled() {
        return mPreferences.isAdBannerEnabled();
    }

    public static boolean isAdInterstitialEnabled() {
        return mPreferences.isAdInterstitialEnabled();
    }

    public static boolean isHidePastEventsEnabled() {
        return mPreferences.isHidePastEventsEnabled();
    }

    /**
     * Service URLs, timeout and port are read from mPreferences on each call, not cached here.
     */
    public static String getMessageServiceURL() {
        return mPreferences.getMessageServiceURL();
    }

    public static String getUserServiceURL() {
        return mPreferences.getUserServiceURL();
    }

    public static String getRegisterServiceURL() {
        return mPreferences.getRegisterServiceURL();
    }

    public static String getPhotoServiceURL() {
        return mPreferences.getPhotoServiceURL();
    }

    /**
     * True only when wifi-only is on and Utils.isData reports a data connection; it tests isData,
     * not the isWiFi check that the shouldShow methods use.
     */
    public static boolean shouldSkipConnection() {
        return isWifiOnlyEnabled() && Utils.isData(MoonphasesApplication.getAppContext());
    }

    public static int getServiceTimeOut() {
        return mPreferences.getServiceTimeOut();
    }

    public static int getServicePort() {
        return mPreferences.getServicePort();
    }

    public static boolean isGalleryNotificationFeatureEnabled() {
        return mPreferences.isGalleryNotificationFeatureEnabled();
    }

    public static boolean isContributionNotificationFeatureEnabled() {
        return mPreferences.isContributionNotificationFeatureEnabled();
    }

    /**
     * The user set here goes out with later registrations; setting it does not re-run any
     * configure method.
     */
    public static void setUser(User u) {
        user = u;
    }

    public static User getUser_2() {
        return user;
    }

    public static String getAppVendorURL() {
        return mPreferences.getAppVendorURL();
    }

    public static String getAppVendorEMail() {
        return mPreferences.getAppVendorEMail();
    }

    /**
     * Per-screen interstitial flags; each reads only its own preference, and none of them checks
     * isAdInterstitialEnabled.
     */
    public static boolean isAdInterstitialBoardEnabled() {
        return mPreferences.isAdInterstitialBoardEnabled();
    }

    public static boolean isAdInterstitialEventsEnabled() {
        return mPreferences.isAdInterstitialEventsEnabled();
    }

    public static boolean isAdInterstitialInformationEnabled() {
        return mPreferences.isAdInterstitialInformationEnabled();
    }

    public static boolean isAdInterstitialPhotosEnabled() {
        return mPreferences.isAdInterstitialPhotosEnabled();
    }

    public static boolean isAdInterstitialWeatherEnabled() {
        return mPreferences.isAdInterstitialWeatherEnabled();
    }

    public static boolean isAdInterstitialCommunityEnabled() {
        return mPreferences.isAdInterstitialCommunityEnabled();
    }

    /**
     * Open and close interstitial flags, read apart from the per-screen ones.
     */
    public static boolean isAdInterstitialOnCloseEnabled() {
        return mPreferences.isAdInterstitialOnCloseEnabled();
    }

    public static boolean isAdInterstitialOnOpenEnabled() {
        return mPreferences.isAdInterstitialOnOpenEnabled();
    }

}
