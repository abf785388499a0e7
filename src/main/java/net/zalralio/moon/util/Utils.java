/*
 * Static helpers for an Android app, grouped around runtime permission checks, a stored user
 * location and geofence flag in the default shared preferences, network-state queries, date and
 * text validation, reverse geocoding and screen-size decisions. The location helpers work as a
 * pair: storeLocation writes latitude and longitude under two keys, and getLocation reads them
 * back only while location permission is held. No instance is created, and no state is kept
 * between calls except the preferences and one shared DisplayMetrics buffer.
 */
package net.zalralio.moon.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalralio.moon.MoonphasesApplication;

public class Utils {

    /**
     * Log tag used by getLocality; it is the simple name of the application class, not of this
     * class.
     */
    public static final String TAG = MoonphasesApplication.class.getSimpleName();

    private static final String PREFERENCES_LAT = "lat";
    private static final String PREFERENCES_LNG = "lng";
    private static final String PREFERENCES_GEO = "geofence";

    /**
     * Grants true only when both fine and coarse location are granted, so a user who granted only
     * coarse access gets false.
     */
    public static boolean checkFineLocationPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkWriteExternalStoragenPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkReadExternalStoragenPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkCallPhonePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkCameraPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkBluetoothPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkInternetPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkVibratePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Suffixes appended directly to the formatted number, with no space between them.
     */
    private static final String DISTANCE_KM_POSTFIX = "km";
    private static final String DISTANCE_M_POSTFIX = "m";

    /**
     * Returns null when either endpoint is null. The spherical distance is first rounded to whole
     * meters, so 999.6 m becomes 1000 and is shown as 1km. Example: 1234.6 m rounds to 1235, which
     * is at least 1000 and is divided to 1.235, then cut to one fraction digit as 1.2km.
     * Separators follow the default locale.
     */
    public static String formatDistanceBetween(LatLng start, LatLng end) {
        String result = null;
        if (start != null && end != null) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            double distanceMeters = Math.round(SphericalUtil.computeDistanceBetween(start, end));
            if (distanceMeters >= 1000) {
                nf.setMaximumFractionDigits(1);
                result = nf.format((distanceMeters/1000)) + DISTANCE_KM_POSTFIX;
            } else {
                result = nf.format(distanceMeters) + DISTANCE_M_POSTFIX;
            }
        }
        return result;
    }

    /**
     * Preferences have no double type, so each coordinate is kept as its raw 64-bit pattern in a
     * long, which preserves full precision; getLocation reverses this.
     */
    public static void storeLocation(Context context, LatLng location) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFERENCES_LAT, Double.doubleToRawLongBits(location.latitude));
        editor.putLong(PREFERENCES_LNG, Double.doubleToRawLongBits(location.longitude));
        editor.apply();
    }

    /**
     * Returns null without permission, or when either coordinate was never stored.
     */
    public static LatLng getLocation(Context context) {
        LatLng result = null;
        if (checkFineLocationPermission(context)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Long.MAX_VALUE is the missing-value marker; read as a double its bit pattern is NaN,
            // so no real stored coordinate can collide with it.
            final Long defaultLat = Long.MAX_VALUE;
            final Long defaultLng = Long.MAX_VALUE;
            Long lat = prefs.getLong(PREFERENCES_LAT, defaultLat);
            Long lng = prefs.getLong(PREFERENCES_LNG, defaultLng);
            if (lat.longValue() != defaultLat.longValue() && lng.longValue() != defaultLng.longValue()) {
                Double latDbl = Double.longBitsToDouble(lat);
                Double lngDbl = Double.longBitsToDouble(lng);
                result = new LatLng(latDbl, lngDbl);
            }
        }
        return result;
    }

    public static void storeGeofenceEnabled(Context context, boolean enable) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCES_GEO, enable);
        editor.apply();
    }

    /**
     * Defaults to enabled until storeGeofenceEnabled has written a value.
     */
    public static boolean getGeofenceEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                                                    getBoolean(PREFERENCES_GEO, true);
    }

    /**
     * False for a null context or no active network; a network still connecting counts as online.
     */
    public static boolean isOnline(Context con) {
        boolean result = false;
        if (con != null) {
            ConnectivityManager cm = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Matches the active network's type name against MOBILE regardless of case; this says nothing
     * about whether it is actually connected.
     */
    public static boolean isData(Context con) {
        boolean result = false;
        if (con != null) {
            ConnectivityManager connectivitymanager = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivitymanager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same check as isData, but for the WIFI type name.
     */
    public static boolean isWiFi(Context con) {
        boolean result = false;
        if (con != null) {
            ConnectivityManager connectivitymanager = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivitymanager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Validation runs before any intent is built; an invalid string is thrown back as
     * URISyntaxException instead of starting a view activity.
     */
    public static void openUrl(Context app, String url) throws URISyntaxException {

        if (URLUtil.isValidUrl(url)) {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
            app.startActivity(viewIntent);
        } else {
            throw new URISyntaxException(url, "The URL Not valid");
        }
    }

    /**
     * Falls back to na when the package info lookup fails.
     */
    public static String getAppId(Context c) {
        String s = "na";
        try {
            s = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).
                    packageName;
        } catch (PackageManager.NameNotFoundException e) {
            //Disregard;
        }
        return s;
    }

    /**
     * Returns the integer versionCode as text, not the version name, or na on lookup failure.
     */
    public static String getAppVersion(Context c) {
        String s = "na";
        try {
            s = Integer.toString(c.getPackageManager().
                    getPackageInfo(c.getPackageName(), 0).versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            //Disregard
        }
        return s;
    }

    public static String getDeviceId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Anchored at both ends, so find behaves as a whole-string match; the top-level part after the
     * last dot must be 2 to 6 letters, in any case.
     */
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean validateEmailAddress(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }

    public static Date parseDate(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return parseDate(s, sdf);
    }

    public static Date parseDateTime(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        return parseDate(s, sdf);
    }

    /**
     * Strict parsing rejects out-of-range fields such as day 31 in a 30-day month or hour 25,
     * returning null instead of rolling them over. The format is changed in place, so a format
     * passed in stays non-lenient afterwards.
     */
    public static Date parseDate(String s, SimpleDateFormat sdf) {
        Date date = null;
        sdf.setLenient(false);
        try {
            date = sdf.parse(s);
        } catch (ParseException ex) {
            //Strings to be compared can have invalid dates.;
        }
        return date;
    }

    /**
     * True only for a well-formed time and date strictly later than now; unparseable input gives
     * false.
     */
    public static boolean isValidDateAndTime(String s) {
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        try {
            sdf.setLenient(false);
            Date date = sdf.parse(s);
            Date hoy = new Date();
            result = date.after(hoy);
        } catch (ParseException ex) {
            //Strings to be compared can have invalid dates.;
        }
        return result;
    }

    /**
     * Mirror of isValidDateAndTime with a date-only format: true only for a valid date strictly
     * earlier than the current moment.
     */
    public static boolean isValidDateReverse(String s) {
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            sdf.setLenient(false);
            Date date = sdf.parse(s);
            Date hoy = new Date();
            result = date.before(hoy);
        } catch (ParseException ex) {
            //Strings to be compared can have invalid dates.;
        }
        return result;
    }

    /**
     * The uri argument is used as a package name; a missing package is reported as false rather
     * than thrown.
     */
    public static boolean appInstalledOrNot(Context app, String uri) {
        PackageManager packageManager = app.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Trims outer whitespace, removes parentheses and hyphens but keeps inner spaces, then
     * prefixes 9. Example: (12) 34-56 becomes 912 3456.
     */
    public static String cleanNumber(String string) {
        return "9" + string.trim().replace("(", "").replace(")", "").replace("-", "");
    }

    /**
     * Shared static buffer that isSmall overwrites with the default display's metrics on each
     * call.
     */
    private static final DisplayMetrics displaymetrics = new DisplayMetrics();

    /**
     * The decision uses the resources' density only: 1.5 gives true, 2.0 or more gives false.
     */
    public static boolean isSmall(Activity context) {
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = context.getResources().getDisplayMetrics().density;
        return density < 2;
    }

    /**
     * Returns an empty string for a null location, without calling the geocoder.
     */
    public static String getLocality(Context context, LatLng merchantLocation) {
        String locality = "";
        if (merchantLocation != null) {
            locality =
                    getLocality(context,
                            getLatitude(merchantLocation), getLongitude(merchantLocation));
        }
        return locality;
    }

    /**
     * Null-tolerant accessor; a null location reads as 0.
     */
    public static double getLatitude(LatLng loc) {
        double latitude = 0;
        if (loc != null) {
            latitude = loc.latitude;
        }
        return latitude;
    }

    public static double getLongitude(LatLng loc) {
        double longitude = 0;
        if (loc != null) {
            longitude = loc.longitude;
        }
        return longitude;
    }

    /**
     * Geocoder lookup blocks the calling thread while it resolves the address. Only the first
     * match is used; the result stays empty when there is no match or on IOException, which is
     * logged, and can be null when the address has no locality.
     */
    public static String getLocality(Context context, double lat, double lon) {
        String result = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (!addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (address != null) {
                    result = address.getLocality();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the screen width from pixels to density-independent units and allows 180 of
        // them per column, truncating. Example: 1080 px at density 3.0 is 360, giving 2 columns.
        int noOfColumns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 180);
        return noOfColumns;
    }


    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * foreground; a null process list yields false.
     */
    public static boolean isAppOnForeground(Context context) {
        boolean result = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return result;
    }
}
