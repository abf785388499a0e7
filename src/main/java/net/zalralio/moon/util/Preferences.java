package net.zalralio.moon.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.zalralio.moon.R;
import net.zalralio.weather.Weather;

/**
 * Logic shared preferences
 */
public class Preferences {
	
	private static final String TAG = LogHelper.makeLogTag(Preferences.class);
    /**
     * Shared preferences of the app
     */
    private static SharedPreferences mPrefs;

    /**
     * Logic to handle with the properties
     */
    private static Properties mProperties = new Properties();
    private static Preferences mPreferences;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    /**
     * Lazy singleton. The context of the first call is the one kept, and later calls ignore their
     * argument. The check is not synchronized, so the first call is expected to come from one
     * thread.
     */
    public static Preferences getInstance(Context ctx) {
        if(mPreferences == null) {
            mPreferences = new Preferences();
            mPreferences.init(ctx);
        }
        return mPreferences;
    }

    /**
     * Init properties and shared preferences
     * @param context
     */
    private void init(Context context) {
        // mPrefs is static and assigned only here. The static setters and getters (setAlias,
        // setToken, getToken, resetUnreadMessages) read it directly, so getInstance must have run
        // before any of them, or they throw NullPointerException.
        if(mPrefs == null) {
        	mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
		// The properties are shared static state. They are loaded once and reused by every
		// instance.
		mProperties = getProperties(context);
		mContext = context;
        // On the first start, until applyRemoteConfig sets defaults and a fetch is activated,
        // remote getBoolean returns false, getString returns "" and getLong returns 0. Every
        // feature flag that ANDs with a remote flag therefore reads as off.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

	/**
	 * Load the properties from the
	 * app configuration file.
	 * @param context
	 * @return java.util.Properties
	 */
	private static Properties getProperties(Context context) {
		// Loads only while the set is empty. If the asset is missing or unreadable, the error is
		// logged and the set stays empty, so every property getter falls back to its default and
		// the next call tries again.
		if(mProperties.isEmpty()) {
			AssetManager assetManager = context.getAssets();
			try (InputStream inputStream = assetManager.open("zalralio.properties")) {
				mProperties.load(inputStream);
			} catch (IOException e) {
				Log.e(TAG, "IOException: " + e.getMessage());
			}
		}
		return mProperties;
	}

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Method to return a String property.
     * @param key
     * @param defaultValue
     * @return String
     */
    public static String getStringProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }

    /**
     * Method to return a boolean property, if not exist return the default value
     * @param key
     * @param defaultValue
     * @return boolean
     */
    private boolean getBooleanProperty(String key, boolean defaultValue) {
        // Only "true" counts as true, ignoring case and surrounding spaces: " TRUE " gives true.
        // Any other non-blank text, such as "yes" or "1", gives false rather than the default. A
        // blank or absent value gives the default.
        String strValue = mProperties.getProperty(key);
        boolean boolValue = defaultValue;

        if(!StringUtils.isEmpty(strValue)) {
            boolValue = strValue.trim().toLowerCase().equals("true");
        }
        return boolValue;
    }

    /**
     * Method to return an Integer property, if not exist return the default value
     * @param key
     * @param defaultValue
     * @return int
     */
    private int getIntegerProperty(String key, int defaultValue) {
        String intValue = mProperties.getProperty(key);
        int property = defaultValue;

        if(!StringUtils.isEmpty(intValue)) {
            // The value is parsed without trimming. " 5" or "abc" throws NumberFormatException
            // instead of falling back to the default. Only an absent or blank value yields the
            // default.
            property = Integer.parseInt(intValue);
        }
        return property;
    }

    /**
     * Mark the latest changes as already shown.
     */
    public void saveShowLatestChanges() {
        SharedPreferences.Editor editor = mPrefs.edit();
        // The key carries a version suffix and defaults to true when absent. Using a new key makes
        // the message show once more for every user.
        editor.putBoolean("_prefChanges_4.0.6", false);
        // Important to do comits!
        editor.commit();
    }

    /**
     * Should the app show the message with the latest changes?
     * @return must show latest changes last version
     */
    public boolean mustShowLatestChanges() {
        return mPrefs.getBoolean("_prefChanges_4.0.6", true);
    }

    /**
     * The splash activity must be shown when the app starts?
     *
     * @return true/false
     */
    public boolean isShowSplashEnabled() {
        return mPrefs.getBoolean("pref_general_show_splash_enabled", true);
    }

    /**
     * The exit activity must be shown when the app stop?
     *
     * @return true/false
     */
    public boolean isShowExitEnabled() {
        return mPrefs.getBoolean("pref_general_show_exit_enabled", true);
    }

    /**
     * Notification message arrives activated?
     */
    public boolean isNotificationEnabled() {
        // Needs four flags: the user preference, the remote community notification flag, the user
        // community preference and the remote community flag.
        return mPrefs.getBoolean("pref_notifications_new_message_enable", false) &&
                isCommunityNotificationFeatureEnabled();
    }

    /**
     * Notification message vibrate?
     */
    public boolean isNotificationVibrationEnabled() {
        // Defaults to true, but still reads false whenever message notifications are off.
        return mPrefs.getBoolean("pref_notifications_new_message_vibrate_enable", true) && isNotificationEnabled();
    }

    /**
     * Notification message sound?
     */
    public boolean isNotificationSoundEnabled() {
        return mPrefs.getBoolean("pref_notifications_new_message_sound_enabled", true) && isNotificationEnabled();
    }

    /**
     * Get the sound for notification message ring tone
     */
    public String getNotificationSoundName() {
        return mPrefs.getString("pref_notification_sound_ringtone",
                "");
    }

    /**
     * Alert is enabled?
     */
    public boolean isAlertEnabled() {
        return mPrefs.getBoolean("pref_alert_enable", false) && isAlertFeatureEnabled();
    }

    /**
     * Alert enabled by the remote config?
     */
    public boolean isAlertFeatureEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_alert_enabled");
    }

    public boolean isForceCommunityRegistrationEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_force_community_registration_enabled");
    }

    /**
     * Alert enable has phases?
     */
    public boolean isAlertPhaseEnabled() {
        return mPrefs.getBoolean("pref_alert_phase_enable", true) && isAlertEnabled();
    }

    /**
     * Alert enable has vibration?
     */
    public boolean isAlertVibrationEnabled() {
        return mPrefs.getBoolean("pref_alert_vibrate_enable", true) && isAlertEnabled();
    }

    /**
     * Get the sound for the alert ring tone
     */
    public String getAlertSoundName() {
        return mPrefs.getString("pref_alert_sound_ringtone", "");
    }

    /**
     * How long before the alert must be raised
     */
    public int getAlertDaysBefore() {
        // Stored as a string and parsed on each call. A stored non-numeric value throws
        // NumberFormatException. An absent value gives 0.
        return Integer.parseInt(mPrefs.getString("pref_alert_min_before", "0"));
    }

    /**
     * Alert enable has sound? (only for phases)
     */
    public boolean isAlertSoundEnabled() {
        return mPrefs.getBoolean("pref_alert_sound_enabled", true) && isAlertEnabled();
    }

    /**
     * Are quick comments in moon enabled by the user?
     */
    public boolean isQuickCommentsEnabled() {
        return mPrefs.getBoolean("pref_community_quickcomments_enable", true);
    }

    /**
     * Policies accepted by the user?
     */
    public boolean isPoliciesAccepted() {
        // Versioned key that defaults to false. With a new key, every user counts as not having
        // accepted until setAcceptPolicies(true) is called again.
        return mPrefs.getBoolean("_prefRules_4.0.0", false);
    }

    /**
     * Accept the policies
     * @param accepted
     */
    public static void setAcceptPolicies(boolean accepted) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("_prefRules_4.0.0", accepted);
        // Important to do comits!
        editor.commit();
    }

    /**
     * Set an alias by the user, empty string if none
     * @param alias
     */
    public static void setAlias(String alias) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("_PREF_USER_ALIAS_KEY", alias);
        // Important to do comits!
        editor.commit();
    }

    /**
     * returns the user name
     * @return String
     */
    public static String getAlias() {
        return mPrefs.getString("_PREF_USER_ALIAS_KEY", "");
    }

    /**
     * Set the avatar URI
     * @param avatarURI
     */
    public static void setAvatar(String avatarURI) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("_PREF_USER_AVATAR_KEY", avatarURI);
        // Important to do comits!
        editor.commit();
    }

    /**
     * returns the current avatar
     * @return String
     */
    public String getAvatar() {
        // The fallback is read from the remote config on every call. While no avatar is stored,
        // the result equals avatar_default_url, so isDefaultAvatar returns true for it.
        return mPrefs.getString("_PREF_USER_AVATAR_KEY",
                mFirebaseRemoteConfig.getString("avatar_default_url"));
    }

    public boolean isDefaultAvatar(String avatarURI) {
        // Compares exactly. A null argument gives false.
        return mFirebaseRemoteConfig.getString("avatar_default_url").equals(avatarURI);
    }

    /**
     * Set the token Fb id
     * @param token
     */
    public static void setToken(String token) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("_PREF_USER_TOKEN_KEY", token);
        // Important to do comits!
        editor.commit();
    }

    /**
     * returns the user token
     * @return String
     */
    public static String getToken() {
        // The fallback argument is evaluated on every call, even when a token is already stored,
        // so the instance ID is always queried.
        return mPrefs.getString("_PREF_USER_TOKEN_KEY", FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Get the splash delay time
     */
    public long getSplashTime() {
        return mFirebaseRemoteConfig.getLong("splash_delay_time");
    }

    /**
     * URL to the apps store
     * @return Url String
     */
    public String getZalralioMarketUri() {
        return mFirebaseRemoteConfig.getString("zalralio_vendor_market_url");
    }

    /**
     * URL to the apps store app
     * @return Url String
     */
    public String getZalralioAppUri() {
        return mFirebaseRemoteConfig.getString("zalralio_app_market_url");
    }

    /**
     * Check if the user is in the south hemisphere or not
     * @return
     */
    public boolean isSouthernHemisphere() {
        return mPrefs.getBoolean("pref_southern_enable", false);
    }

    /**
     * Is the week must start on monday? If true, week must start in monday otherwise
     * on sunday.
     */
    public boolean isWeekStartOnMonday() {
        return mPrefs.getBoolean("pref_week_on_monday_enabled", true);
    }

    /**
     * Is the zodiac star sign enabled?
     */
    public boolean isZodiacEnabled() {
        return mPrefs.getBoolean("pref_zodiac_enable", true) && isZodiacFeatureEnabled();
    }


    /**
     * Check if the zodiac is enabled from the remote config
     */
    public boolean isZodiacFeatureEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_zodiac_enabled");
    }

    /**
     * Full horoscope has been enabled?
     */
    public boolean isFullZodiacEnabled() {
        return mPrefs.getBoolean("pref_zodiac_full_enable", true);
    }

    /**
     * Show the comments at the bottom of the screen?
     */
    public boolean isShowCommentOnBottomEnabled() {
        return mPrefs.getBoolean("pref_usercomments_bottom_enabled", true);
    }

    /**
     * Is the weather forecast enabled?
     * @return
     */
    public boolean isWeatherEnabled() {
        return mPrefs.getBoolean("pref_weather_enable", true) && isWeatherFeatureEnabled();
    }

    /**
     * Return the flag to check if the weather feature is enabled from the remote config
     * @return
     */
    public boolean isWeatherFeatureEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_weather_enabled");
    }

    /**
     * Return the flag to check if the ads are enabled
     * @return
     */
    public boolean isAdBannerEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_banner_advertising_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads are enabled
     * @return
     */
    public boolean isAdInterstitialEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads from board are enabled
     * @return
     */
    public boolean isAdInterstitialBoardEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_board_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads from events are enabled
     * @return
     */
    public boolean isAdInterstitialEventsEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_events_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads from information are enabled
     * @return
     */
    public boolean isAdInterstitialInformationEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_information_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads from photos are enabled
     * @return
     */
    public boolean isAdInterstitialPhotosEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_photos_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads from weather are enabled
     * @return
     */
    public boolean isAdInterstitialWeatherEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_weather_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads from community are enabled
     * @return
     */
    public boolean isAdInterstitialCommunityEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_community_enabled");
    }

   /**
     * Return the flag to check if the interstitial ads on close app are enabled
     * @return
     */
    public boolean isAdInterstitialOnCloseEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_oncloseapp_enabled");
    }

    /**
     * Return the flag to check if the interstitial ads on open app are enabled
     * @return
     */
    public boolean isAdInterstitialOnOpenEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_interstitial_advertising_onopenapp_enabled");
    }

    /**
     * Define the default metric
     * {@link net.zalralio.weather.Weather.Scale}
     * @return
     */
    public String getDefaultMetricWeather() {
        // Stores the enum constant name, e.g. "Celsius", not a display label.
        return mPrefs.getString("pref_weather_metric", Weather.Scale.Celsius.name());
    }

    /**
     * Return the default view on the app
     * @return
     */
    public int getDefaultView() {
        // Stored as a string and parsed on each call, default 0. A non-numeric stored value throws
        // NumberFormatException.
        return Integer.parseInt(mPrefs.getString("pref_general_default_view", "0"));
    }

    /**
     * Get max messages number
     * @return
     */
    public int getMessagesCount() {
        return mPrefs.getInt("pref_messages_count", 50);
    }

    /**
     * Get max user messages number
     * @return
     */
    public int getUserMessagesCount() {
        return mPrefs.getInt("pref_user_messages_count", 10);
    }

    /**
     * Update the message counters
     * @param messages
     */
    public void updateUnreadMessages(long messages) {
        // Stores the remote total of messages, not the unread count. The unread count is derived
        // in getUnreadMessages.
        setUnreadMessages(messages);
    }

    /**
     * Update the local messages number with the remote messages number
     */
    public static void resetUnreadMessages() {
        long remoteMessages = mPrefs.getLong(
                "pref_remote_messages_count", 0);
        // Copies the remote total into the local count, so getUnreadMessages returns 0 afterwards.
        setReadedMessages(remoteMessages);
    }

    /**
     * Set the remote messages number
     * @param messages
     */
    private static void setUnreadMessages(long messages) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong("pref_remote_messages_count", messages);
        // Important to do comits!
        editor.commit();
    }

    /**
     * Set the readed messages number
     * @param messages
     */
    private static void setReadedMessages(long messages) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong("pref_local_messages_count", messages);
        // Important to do comits!
        editor.commit();
    }

    /**
     * Get unread messages number
     * @return
     */
    public long getUnreadMessages() {
        long remoteMessages = mPrefs.getLong(
                "pref_remote_messages_count", 0);
        long localMessages = getLastReadedMessage();
        // Unread count = remote total - last read total, e.g. 57 - 50 = 7. It becomes negative if
        // a smaller remote total is stored after the local count was set.
        return remoteMessages - localMessages;
    }

    /**
     * Get last local messages
     * @return
     */
    public long getLastReadedMessage() {
        return mPrefs.getLong("pref_local_messages_count", 0);
    }

    /**
     * Show comment counter?
     * @return
     */
    public boolean isCommentsIndicatorEnabled() {
        return mPrefs.getBoolean("pref_community_comments_indicator_enable", true);
    }

    /**
     * Share the user location?
     * @return
     */
    public boolean isSharedLocationEnabled() {
        return mPrefs.getBoolean("pref_community_sharelocation_enable", false);
    }

    /**
     * Check the moon community is enabled or not
     * @return
     */
    public boolean isCommunityEnabled() {
        return mPrefs.getBoolean("pref_community_enable", true) && isCommunityFeatureEnabled();
    }

    /**
     * Check the preferences that control if a feature must be enabled or disabled
     */
    public boolean isCommunityFeatureEnabled() { return mFirebaseRemoteConfig.getBoolean("app_community_enabled"); }

    /**
     * The remote flag alone is not enough. Community must also be enabled by both the user and the
     * remote config.
     */
    public boolean isCommunityNotificationFeatureEnabled() { return mFirebaseRemoteConfig.getBoolean("app_community_notification_enabled") &&
            isCommunityEnabled(); }

    /**
     * Also requires contributions to be enabled by the user and by the remote config.
     */
    public boolean isContributionNotificationFeatureEnabled() { return mFirebaseRemoteConfig.getBoolean("app_contribution_notification_enabled") &&
            isContributionsEnabled(); }

    /**
     * Also requires the gallery to be enabled by the user and by the remote config.
     */
    public boolean isGalleryNotificationFeatureEnabled() { return mFirebaseRemoteConfig.getBoolean("app_gallery_notification_enabled") &&
            isGalleryEnabled(); }

    /**
     * Check the moon gallery is enabled or not
     * @return
     */
    public boolean isGalleryEnabled() {
        return mPrefs.getBoolean("pref_gallery_enable", true) && isGalleryFeatureEnabled();
    }

    /**
     * Gallery notifications enabled?
     *
     * @return
     */
    public boolean isNotificationGalleryEnabled() {
        return mPrefs.getBoolean("pref_notifications_new_photo_enable", false) &&
                isGalleryNotificationFeatureEnabled();
    }

    /**
     * Check the gallery is enabled or not from the remote config file
     *
     * @return
     */
    public boolean isGalleryFeatureEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_gallery_enabled");
    }

    /**
     * Check the contributions is enabled or not
     * @return
     */
    public boolean isContributionsEnabled() {
        return mPrefs.getBoolean("pref_contributions_enable", true) &&
                isContributionsFeatureEnabled();
    }

    /**
     * New contribution notification enabled in the preferences?
     *
     * @return
     */
    public boolean isNotificationContributionsEnabled() {
        return mPrefs.getBoolean("pref_notifications_new_contribution_enable", false) &&
                isContributionNotificationFeatureEnabled();
    }

    /**
     * Check if the contribution feature is enabled on the remote config
     *
     * @return
     */
    public boolean isContributionsFeatureEnabled() {
        // Contributions are gated by the remote key app_board_enabled.
        return mFirebaseRemoteConfig.getBoolean("app_board_enabled");
    }

    /**
     * Hide the past events?
     *
     * @return
     */
    public boolean isHidePastEventsEnabled() {
        return mPrefs.getBoolean("pref_hide_events_enabled", false);
    }

    /**
     * Only use wifi?
     *
     * @return
     */
    public boolean isWifiOnlyEnabled() {
        return mPrefs.getBoolean("pref_wifi_only_enabled", false);
    }

    /**
     * Can the user add custom avatar. (Activated or not on the remote config).
     *
     * @return
     */
    public boolean isCustomAvatarEnabled() {
        return mFirebaseRemoteConfig.getBoolean("app_profile_custom_avatar_enabled");
    }

    /**
     * Get the alias limit length defined on the remote firebase config file.
     *
     * @return
     */
    public long getAliasLengthLimit() {
        return mFirebaseRemoteConfig.getLong("profile_alias_length");
    }

    /**
     * Get the community message limit length defined on the remote firebase config file.
     *
     * @return
     */
    public long getCommunityMessageLengthLimit() {
        return mFirebaseRemoteConfig.getLong("community_message_length");
    }

    /**
     * Get the photo comment limit length defined on the remote firebase config file.
     *
     * @return
     */
    public long getPhotoCommentLengthLimit() {
        return mFirebaseRemoteConfig.getLong("photo_comment_length");
    }

    /**
     * Get the board text limit length defined on the remote firebase config file.
     *
     * @return
     */
    public long getBoardTextLengthLimit() {
        return mFirebaseRemoteConfig.getLong("board_text_length");
    }

    /**
     * Get the notification limit length defined on the remote firebase config file.
     *
     * @return
     */
    public long getNotificationMessageLengthLimit() {
        return mFirebaseRemoteConfig.getLong("notification_body_length");
    }

    /**
     * Get the custom message for the information activity
     *
     * @return
     */
    public String getCustomMessage() {
        return mFirebaseRemoteConfig.getString("information_message_custom");
    }

    /**
     * Get the avatars JSON file url
     *
     * @return
     */
    public String getAvatarsJSONUrl() {
        return mFirebaseRemoteConfig.getString("avatars_json_file");
    }

    /**
     * Should the app update?
     *
     * @return
     */
    public boolean shouldUpdateApp(Context context) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        boolean result = false;
        // True only when the remote version code is strictly greater than the installed one:
        // remote 120 against installed 118 gives true, and equal codes give false. With no remote
        // value set, this is 0 and never triggers.
        long lastVersion = mFirebaseRemoteConfig.getLong("latest_published_version_pro");
        Log.d(TAG, "current version: " + pkgInfo.versionCode);
        Log.d(TAG, "latest version: " + lastVersion);
        if(lastVersion > pkgInfo.versionCode) {
            result = true;
        }
        return result;
    }

    /**
     * The lookup failure is passed to the caller rather than handled here.
     */
    public int appVersion(Context context) throws PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
        return pkgInfo.versionCode;
    }

    /**
     * Defaults are set before the fetch, so getters return the values from default_config until a
     * fetch succeeds. Fetched values are only applied by activateFetched. If a fetch fails, the
     * previously active values stay in use.
     */
    public void applyRemoteConfig(Activity activity) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.default_config);
        // 30 * 60 = 1800 seconds. Calls within this window can be served from the cached fetch
        // instead of a new network request.
        long cacheExpiration = 30 * 60; // 30 minutes in seconds.

        // The completion listener is bound to the activity's lifecycle, so it is dropped when the
        // activity stops. If that happens before completion, nothing is activated on that run.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
    }

    /**
     * Image to be used as a background on the app
     * @return
     */
    public String getBackgroundImageUrl() {
        return mFirebaseRemoteConfig.getString("background_image_url");
    }

    /**
     * App vendor name
     * @return
     */
    public String getAppVendorName() {
        return mFirebaseRemoteConfig.getString("app_vendor_name");
    }

    /**
     * App vendor email
     * @return
     */
    public String getAppVendorEMail() {
        return mFirebaseRemoteConfig.getString("app_vendor_email");
    }

    /**
     * App vendor URL
     * @return
     */
    public String getAppVendorURL() {
        return mFirebaseRemoteConfig.getString("app_vendor_url");
    }

    /**
     * List of banned users
     * @return
     */
    public String getBannedUsers() {
        return mFirebaseRemoteConfig.getString("app_banned_users");
    }

    /**
     * List of admin users
     * @return
     */
    public String getAdminUsers() {
        return mFirebaseRemoteConfig.getString("app_admin_users");
    }

    /**
     * Is the crowd enabled?
     * @return
     */
    public boolean isCrowEnabled() {
        return mPrefs.getBoolean("pref_crowd_view_enabled", false);
    }

    /**
     * Get messages API server URL
     * @return
     */
    public String getMessageServiceURL() {
        return mFirebaseRemoteConfig.getString("service_api_message");
    }

    /**
     * Get user API server URL
     * @return
     */
    public String getUserServiceURL() {
        return mFirebaseRemoteConfig.getString("service_api_user");
    }

    /**
     * Get photo API server URL
     * @return
     */
    public String getPhotoServiceURL() {
        return mFirebaseRemoteConfig.getString("service_api_photo");
    }

    /**
     * Get register API server URL
     * @return
     */
    public String getRegisterServiceURL() {
        return mFirebaseRemoteConfig.getString("service_api_register");
    }

    /**
     * Return the timeout for the API connections
     * @return
     */
    public int getServiceTimeOut() {
        // The remote long is narrowed to int. Values outside the int range wrap around.
        return (int) mFirebaseRemoteConfig.getLong("service_connection_timeout");
    }

    /**
     * Get the port connection with the service
     * @return
     */
    public int getServicePort() {
        // The remote long is narrowed to int. Values outside the int range wrap around.
        return (int) mFirebaseRemoteConfig.getLong("service_connection_port");
    }
}
