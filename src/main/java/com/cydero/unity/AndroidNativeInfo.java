/*
 * Gathers device and app facts for a native session and returns them as one flat String array of
 * alternating keys and values. getNativeProperties calls the private getters in a fixed order and
 * writes each pair through addPropertyToArray, which advances a shared index by two; values such
 * as the carrier or Android ID can be null. The public helpers for emulator detection, advertising
 * ID, ad tracking and notification state can also be called on their own, and the emulator result
 * is cached in two static fields keyed on the activity passed in.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AndroidNativeInfo {
    /**
     * Cache for checkIsEmulator: the last activity checked and its result.
     */
    private static Activity checkedActivity;
    private static boolean isEmulator;

    /**
     * The existence of any one of these files counts as a rooted device.
     */
    private static final String[] ROOT_FILE_PATHS = new String[]{
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"};

    public static String[] getNativeProperties(@NonNull Activity activity) {
        int i = 0;
        // Sized for exactly the 15 key/value pairs written below; one more pair would throw
        // ArrayIndexOutOfBoundsException unless the size grows by two.
        String[] output = new String[30];

        i = addPropertyToArray("deviceCarrier", getDeviceCarrier(activity), i, output);
        i = addPropertyToArray("deviceBrand", getDeviceBrand(), i, output);
        i = addPropertyToArray("deviceModel", getDeviceModel(), i, output);
        i = addPropertyToArray("deviceManufacturer", getDeviceManufacturer(), i, output);

        // Read once and reported under both "androidId" and "deviceId".
        String deviceId = getAndroidID(activity);
        i = addPropertyToArray("androidId", deviceId, i, output);
        i = addPropertyToArray("deviceId", deviceId, i, output);

        i = addPropertyToArray("appBuildNumber", getAppBuildNumber(activity), i, output);
        i = addPropertyToArray("locale", getLocale(), i, output);
        // getAdID and getAdTrackingEnabled each query the advertising info separately, so it is
        // fetched twice per call; a failed fetch yields "" and "false".
        i = addPropertyToArray("adId", getAdID(activity), i, output);
        i = addPropertyToArray("adTrackingEnabled", String.valueOf(getAdTrackingEnabled(activity)), i, output);

        // idForVendor is always empty and macAddress always "UNAVAILABLE" here
        i = addPropertyToArray("idForVendor", "", i, output);
        i = addPropertyToArray("macAddress", getMacAddress(), i, output);

        i = addPropertyToArray("openGLVersion", getOpenGLVersion(activity), i, output);
        // isRooted also reports true on emulators matched by its own product check.
        i = addPropertyToArray("isRooted", String.valueOf(isRooted(activity)), i, output);

        i = addPropertyToArray("timeZoneOffset", Integer.toString(getTimeZoneOffset()), i, output);

        return output;
    }

    /**
     * Example: index 0 stores the key at 0 and the value at 1, then returns 2, the next free slot.
     */
    private static int addPropertyToArray(String key, String value, int index, String[] array) {
        array[index] = key;
        array[++index] = value;

        return ++index;
    }

    public static boolean checkIsEmulator(@NonNull Activity activity) {
        // Compares by identity, so EmulatorDetector reruns only when a different Activity object
        // is passed.
        if (checkedActivity == null || checkedActivity != activity) {
            isEmulator = EmulatorDetector.isEmulator(activity);
            checkedActivity = activity;
        }

        return isEmulator;
    }

    private static String getDeviceCarrier(@NonNull Activity activity) {
        TelephonyManager manager = (TelephonyManager) (activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Null when the device has no telephony service.
        return manager != null ? manager.getNetworkOperatorName() : null;
    }


    private static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    private static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    private static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    @NonNull
    private static String getAppBuildNumber(@NonNull Activity activity) {
        // "0" is returned when the package lookup fails.
        String appBuildNumber = "0";

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appBuildNumber = Integer.toString(info.versionCode);
        } catch (Exception ex) {
            Log.w("[SOLROLOR-SDK]", "Unable to get package info to build native session properties");
        }

        return appBuildNumber;
    }

    private static String getLocale() {
        // Language and country joined by an underscore, e.g. "en_US".
        return Locale.getDefault().toString();
    }

    public static String getAdID(@NonNull Activity activity) {
        String adID = "";
        AdvertisingIdClient.Info adInfo = getAdvertisingInfo(activity);

        if (adInfo != null) {
            adID = adInfo.getId();
        }

        return adID;
    }

    public static boolean getAdTrackingEnabled(@NonNull Activity activity) {
        boolean trackingEnabled = false;
        AdvertisingIdClient.Info adInfo = getAdvertisingInfo(activity);
        if (adInfo != null) {
            // Inverted: a user limiting ad tracking yields false, and missing info also yields
            // false.
            trackingEnabled = !adInfo.isLimitAdTrackingEnabled();
        }
        return trackingEnabled;
    }

    private static AdvertisingIdClient.Info getAdvertisingInfo(@NonNull Activity activity) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            // Any exception is caught and logged, and the method then returns null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            if (adInfo == null) {
                Log.e("[SOLROLOR-SDK]", "Failed to retrieve Advertising ID");
            }

        } catch (Exception ex) {
            Log.e("[SOLROLOR-SDK]", "Failed to retrieve Advertising ID", ex);
        }

        return adInfo;
    }

    private static String getAndroidID(@NonNull Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean getPushEnabled(@NonNull Activity activity) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    @NonNull
    private static String getOpenGLVersion(@NonNull Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The GL ES version string in "major.minor" form, e.g. "3.2".
        return activityManager.getDeviceConfigurationInfo().getGlEsVersion();
    }

    private static boolean isRooted(@NonNull Context context) {
        // Checks run in this order and stop at the first that returns true.
        return isEmulator(context) || wasBuiltWithTestKeys() || rootApkInstalled(context);
    }

    private static boolean isEmulator(@NonNull Context context) {
        // Separate from EmulatorDetector: a missing ANDROID_ID or a product of "sdk" or
        // "google_sdk" is enough.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null || "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT);
    }

    private static boolean wasBuiltWithTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private static boolean rootApkInstalled(@NonNull Context context) {
        // Returns on the first path that exists.
        for (String path : ROOT_FILE_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    private static int getTimeZoneOffset() {
        Date now = new Date();
        TimeZone timeZone = TimeZone.getDefault();
        // getOffset at the current instant includes daylight saving; e.g. UTC+5:30 gives 19800000
        // ms, and the integer division yields 19800 seconds.
        int offsetMilliseconds = timeZone.getOffset(now.getTime());
        return (offsetMilliseconds / 1000);
    }

    @NonNull
    private static String getMacAddress() {
        return "UNAVAILABLE";
    }
}
