/*
 * Collects device, OS, locale, screen, advertising and identifier values into one flat
 * String-keyed map, with build details nested as a second map under "system", and offers it as a
 * JSON string for Unity. getSystemInfo calls each helper in turn and routes nearly every value
 * through addSystemInfo, which drops nulls, so most keys appear only when their lookup produced
 * something. After all fields are gathered it derives device_id from them in a fixed priority
 * order, so the serial, Android ID and install ID lookups must run before that step. getMemory and
 * getAndroidId are also callable on their own.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class SystemInfo
{
    private static final String SystemKey_cpu = "cpu";
    private static final String SystemKey_sdk = "sdk";
    private static final String SystemKey_hardware = "hardware";
    private static final String SystemKey_name = "name";
    private static final String SystemKey_manufacturer = "manufacturer";
    private static final String SystemKey_fingerprint = "fingerprint";
    private static final String SystemKey_version = "version";
    private static final String GuestModeKey_enabled = "enabled";
    private static final String GuestModeKey_seed = "seed";

    private static final String PlatformInfoKey_Model = "model";
    private static final String PlatformInfoKey_Device = "device";
    private static final String PlatformInfoKey_Platform = "platform";
    private static final String PlatformInfoKey_GsnEnvironment = "GsnEnv";
    private static final String PlatformInfoKey_Country = "country";
    private static final String PlatformInfoKey_Language = "language";
    private static final String PlatformInfoKey_IsLimitAdTrackingEnabled = "adTrackingEnabled";
    private static final String PlatformInfoKey_AdvertisingID = "googleAdId";
    private static final String PlatformInfoKey_DeviceIdType = "device_id_type";
    private static final String PlatformInfoKey_DeviceId = "device_id";
    private static final String PlatformInfoKey_TimeZone = "timezone";
    private static final String PlatformInfoKey_GmtOffset = "gmtOffset";

    private static final String SystemInfoKey_AndroidId = "androidId";
    private static final String SystemInfoKey_BundleId = "bundleId";
    private static final String SystemInfoKey_PackageName = "packageName";
    private static final String SystemInfoKey_OSVersion = "osVersion";
    private static final String SystemInfoKey_LegacyUserAgent = "legacyUserAgent";
    private static final String SystemInfoKey_UserAgent = "userAgent";
    private static final String SystemInfoKey_InstallId = "installId";
    private static final String SystemInfoKey_OperatingSystem = "operating_system";
    private static final String SystemInfoKey_system = "system"; // json object containing all system fields
    private static final String SystemInfoKey_screenHeight = "screenHeight";
    private static final String SystemInfoKey_screenWidth = "screenWidth";
    private static final String SystemInfoKey_GuestMode = "guestMode";
    private static final String SystemInfoKey_IsJailBroken = "isJailBroken";

    private static final String FacebookAttributionId = "facebookAttrId";
    private static final String GigyaEnvironment = "com.zaltatia.gigya";

    private static final String Private_MacAddress = "02:00:00:00:00:00";

    /**
     * Builds the map and converts it with UnityHelpers.toJson, so the nested "system" map becomes
     * a nested JSON object rather than a string.
     */
    public static String getSystemInfoJson (Activity activity, String gameId)
    {
        return UnityHelpers.toJson (getSystemInfo (activity, gameId)).toString ();
    }

    /**
     * A null gameId is passed on to GsnData.getInstance, which selects the install ID store.
     */
    public static String getSystemInfoJson (Activity activity)
    {
        return getSystemInfoJson (activity, null);
    }

    /**
     * Walks a slash-separated path through nested maps: "system/sdk" reads the "system" map from
     * info, then returns its "sdk" entry. A path with no slash is a plain lookup. A missing
     * intermediate key makes info null and the result null. An intermediate value that is not a
     * Map throws ClassCastException on the cast and also yields null.
     */
    private static Object getValueAtPath (Map<String, Object> info, String path)
    {
        Object result = null;

        if (path.indexOf ('/') != -1)
        {
            String [] keys = path.split ("/");
            String lastKey = keys [keys.length - 1];

            // Stops one key short of the end, because the last key is read from the final map
            // below.
            for (int i = 0; i < keys.length - 1 && info != null; ++i)
            {
                try
                {
                    info = (Map<String, Object>)info.get (keys [i]);
                }
                catch (ClassCastException e)
                {
                    return null;
                }
            }

            path = lastKey;
        }

        if (info != null)
            result = info.get (path);

        return result;
    }

    /**
     * Skips null values so absent data leaves no key instead of a null entry. It returns the value
     * either way, so a caller can store and test it in one step.
     */
    private static Object addSystemInfo (Map<String, Object> systemInfo, String key, Object value)
    {
        if (value != null)
            systemInfo.put (key, value);
        return value;
    }

    /**
     * Returns the named string from the application's manifest meta-data, or null when there is no
     * meta-data, no such key or the package lookup fails.
     */
    private static String ReadAppKey (Context context, String keyName)
    {
        // Read our app key
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo (context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            return appInfo.metaData == null ? null : appInfo.metaData.getString(keyName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static Map<String, Object> getSystemInfo (Activity activity, String gameId)
    {
        // set debug flag
        GSNBuildConfig.setDebugFlag (activity);

        // A fresh map is built on every call, so each result reflects the device state at call
        // time and nothing is cached between calls.
        Map<String, Object> systemInfo = new HashMap<String, Object> ();

        systemInfo.put (PlatformInfoKey_Platform, "android");

        // The install ID comes from the GsnData store for this gameId. It is also the last
        // fallback for device_id below.
        addSystemInfo (systemInfo, SystemInfoKey_InstallId, GetInstallationId(activity, gameId));

        // package name and bundle id carry the same value
        addSystemInfo (systemInfo, SystemInfoKey_PackageName, activity.getPackageName ());
        addSystemInfo (systemInfo, SystemInfoKey_BundleId, activity.getPackageName ());
        // GsnEnv is present only when the manifest declares the com.zaltatia.gigya meta-data
        // string.
        addSystemInfo (systemInfo, PlatformInfoKey_GsnEnvironment, ReadAppKey (activity,GigyaEnvironment));

        addSystemInfo (systemInfo, PlatformInfoKey_Device, Build.MODEL);
        // "model" holds the size class, not the hardware model. Large or extra-large screen
        // layouts give "tablet" and all others, including an undefined size, give "phone". The
        // hardware model is stored under "device" above.
        addSystemInfo (systemInfo, PlatformInfoKey_Model, isScreenLarge(activity) ? "tablet" : "phone");

        addSystemInfo (systemInfo, SystemInfoKey_OperatingSystem, "Android " + Build.VERSION.RELEASE);
        addSystemInfo (systemInfo, SystemInfoKey_OSVersion, Build.VERSION.RELEASE);

        // Joined with single spaces in the order model, hardware, locale display name.
        addSystemInfo (systemInfo, SystemInfoKey_LegacyUserAgent, "Android " + Build.MODEL + " " + Build.HARDWARE + " " + Locale.getDefault().getDisplayName());
        // The http.agent system property may be unset. In that case userAgent is omitted.
        addSystemInfo (systemInfo, SystemInfoKey_UserAgent, System.getProperty("http.agent"));

        // get screen size
        getBestScreenSize(activity, systemInfo);

        // get locale info and time zone
        getLocaleInfo(activity, systemInfo);

        // get system information
        addSystemInfo (systemInfo, SystemInfoKey_system, getAndroidBuildInfo ());

        // get facebook attribution id
        addSystemInfo (systemInfo, FacebookAttributionId, getFacebookAttributionId (activity));

        // A null serial leaves serialId out of the map. The device_id choice below depends on
        // that.
        String serialId = getSerialId ();
        addSystemInfo (systemInfo, "serialId", serialId);

        // add Advertising ID info
        String advertisingID = getAdvertisingID (activity);
        // getAdvertisingID returns null on any failure, so googleAdId is then absent.
        addSystemInfo (systemInfo, PlatformInfoKey_AdvertisingID, advertisingID);
        
        // This does a second, separate advertising-info lookup. A failure yields false, and
        // because the value is a boxed boolean the key is always present.
        boolean isLimitAdTrackingEnabled = isLimitAdTrackingEnabled(activity);
        addSystemInfo (systemInfo, PlatformInfoKey_IsLimitAdTrackingEnabled, isLimitAdTrackingEnabled);

        // get the android id
        String androidId = getAndroidId(activity);
        // getAndroidId never returns null, so androidId is always stored, possibly as an empty
        // string. That is why the test below checks the length and not just the key.
        addSystemInfo (systemInfo, SystemInfoKey_AndroidId, androidId);

        // get device_id
        if (systemInfo.containsKey("serialId") && systemInfo.get("serialId").toString().length() != 0)
        {
            // Priority is serial, then Android ID, then install ID. Example: with no usable serial
            // and an Android ID shorter than 15 characters (stored as ""), both tests fail and
            // device_id takes the install ID with type "installId".
            systemInfo.put (PlatformInfoKey_DeviceId, systemInfo.get("serialId"));
            systemInfo.put (PlatformInfoKey_DeviceIdType, "serialId");
        } 
        else if (systemInfo.containsKey(SystemInfoKey_AndroidId) && systemInfo.get(SystemInfoKey_AndroidId).toString().length() != 0)
        {
            systemInfo.put (PlatformInfoKey_DeviceId, systemInfo.get(SystemInfoKey_AndroidId));
            // The type value is the map key name itself, "androidId".
            systemInfo.put (PlatformInfoKey_DeviceIdType, SystemInfoKey_AndroidId);
        }
        else
        {
            systemInfo.put (PlatformInfoKey_DeviceId, systemInfo.get(SystemInfoKey_InstallId));
            // Here the type value is the key name "installId".
            systemInfo.put (PlatformInfoKey_DeviceIdType, SystemInfoKey_InstallId);
        }

        // get isJailBroken
        boolean isJailBroken = DeviceIsRooted.isDeviceRooted();
        addSystemInfo (systemInfo, SystemInfoKey_IsJailBroken, isJailBroken);

        return systemInfo;
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo is a blocking call that throws when made on the
     * main thread. Any exception, including that one, is logged and turns into a null ID.
     */
    private static String getAdvertisingID(Activity activity) {
        String advertisingID = null;
        try {
            advertisingID = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        } catch (Exception e) { 
            LogHelpers.logInfo("Error retrieving Advertising ID: " + e);
        }
        return advertisingID;
    }
      
    /**
     * Returns false when the lookup fails, so a failure looks the same as tracking not being
     * limited.
     */
    private static boolean isLimitAdTrackingEnabled(Activity activity) {
        boolean adTrackingEnabled = false;
        try {
            adTrackingEnabled = AdvertisingIdClient.getAdvertisingIdInfo(activity).isLimitAdTrackingEnabled();
        } catch (Exception e) { 
            LogHelpers.logInfo("Error retrieving AdTrackingEnabled: " + e);
        }
        return adTrackingEnabled;
    }
    
    /**
     * Reads language and country from the activity's current configuration, and time zone values
     * from the JVM default zone.
     */
    private static void getLocaleInfo(Activity activity, Map<String, Object> systemInfo)
    {
        Locale locale = activity.getResources().getConfiguration().locale;
        addSystemInfo (systemInfo, PlatformInfoKey_Language, locale.getLanguage());
        addSystemInfo (systemInfo, PlatformInfoKey_Country, locale.getCountry());

        addSystemInfo (systemInfo, PlatformInfoKey_TimeZone, TimeZone.getDefault().getDisplayName());  

        // getRawOffset is in milliseconds and excludes daylight saving. Dividing by 1000 gives
        // seconds, so a raw offset of -18000000 is stored as -18000.
        addSystemInfo (systemInfo, PlatformInfoKey_GmtOffset, TimeZone.getDefault().getRawOffset() / 1000);
    }

    /**
     * This map is stored under the "system" key. Its sdk entry is a boxed int and the others are
     * strings; a null Build field is left out.
     */
    private static Map<String, Object> getAndroidBuildInfo ()
    {
        Map<String, Object> con = new HashMap<String, Object> ();

        addSystemInfo (con, SystemKey_version, fixVersionComponents ());
        addSystemInfo (con, SystemKey_name, Build.PRODUCT);
        addSystemInfo (con, SystemKey_cpu, Build.CPU_ABI);
        addSystemInfo (con, SystemKey_sdk, Build.VERSION.SDK_INT);
        addSystemInfo (con, SystemKey_fingerprint, Build.FINGERPRINT);
        addSystemInfo (con, SystemKey_hardware, Build.HARDWARE);
        addSystemInfo (con, SystemKey_manufacturer, Build.MANUFACTURER);

        return con;
    }

    /**
     * Replaces each character that is not a digit or dot with "0", so "4.4W" becomes "4.40". A
     * result with no dot gets ".0.0" appended, so "11" becomes "11.0.0". Any throwable falls back
     * to the raw release string.
     */
    private static String fixVersionComponents ()
    {
        try
        {
            String version = Build.VERSION.RELEASE;
            version = version.replaceAll ("[^\\d.]", "0");
            if (!version.contains("."))
                version = version + ".0.0";
            return version;
        }
        catch (Throwable e)
        {
        }

        return Build.VERSION.RELEASE;
    }

    /**
     * Stores the full physical display size in pixels as screenWidth and screenHeight.
     */
    private static void getBestScreenSize(Activity activity, Map<String, Object> systemInfo) {
        // On older android versions getRealSize is not available so we have to rely on hidden methods
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            // getRealSize, available from API 17, includes system decoration areas such as the
            // navigation bar.
            display.getRealSize(size);
            addSystemInfo (systemInfo, SystemInfoKey_screenWidth, size.x);
            addSystemInfo (systemInfo, SystemInfoKey_screenHeight, size.y);
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            try {
                // Below API 17 it looks up the hidden getRawHeight and getRawWidth methods by
                // reflection.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Integer realWidth = (Integer) mGetRawW.invoke(display);
                Integer realHeight = (Integer) mGetRawH.invoke(display);

                addSystemInfo (systemInfo, SystemInfoKey_screenWidth, realWidth);
                addSystemInfo (systemInfo, SystemInfoKey_screenHeight, realHeight);
            } catch (Exception ex) {
                // When reflection fails, getMetrics gives the usable area, which can be smaller
                // than the physical screen.
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                addSystemInfo (systemInfo, SystemInfoKey_screenWidth, dm.widthPixels);
                addSystemInfo (systemInfo, SystemInfoKey_screenHeight, dm.heightPixels);
            }
        }
    }

    /**
     * Masks out the size bits of screenLayout. The SCREENLAYOUT_SIZE constants rise from small to
     * xlarge, so a >= test means "at least this size". An undefined size (0) is treated as not
     * reaching any size.
     */
    private static boolean isLayoutSizeAtLeast(Configuration conf, int size)
    {
        int cur = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (cur == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
            return false;
        return cur >= size;
    }

    private static boolean isScreenLarge(Context context)
    {
        Configuration conf = context.getResources().getConfiguration();
        return isLayoutSizeAtLeast(conf, Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Returns Build.SERIAL only from Gingerbread on, and only when it is non-null and not
     * "unknown" in any case. Otherwise it returns null.
     */
    private static String getSerialId()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.SERIAL != null && !"unknown".equalsIgnoreCase(Build.SERIAL))
        {
            return Build.SERIAL;
        }
        return null;
    }

    /**
     * Returns JVM heap figures in bytes as [max, total, free]. Free memory is part of total, and
     * total is bounded by max.
     */
    public static long[] getMemory()
    {
        Runtime rt = Runtime.getRuntime ();
        long [] memory = new long [3];

        memory [0] = rt.maxMemory ();
        memory [1] = rt.totalMemory ();
        memory [2] = rt.freeMemory ();

        return memory;
    }

    /**
     * Returns "" when the setting is missing, shorter than 15 characters, or the lookup throws. So
     * the result is either "" or an ID of at least 15 characters.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try
        {
            androidId =  Settings.Secure.getString (context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null)
                return "";

            // Ids shorter than 15 characters are not used
            if (androidId != null && androidId.length() < 15)
                return "";
        }
        catch (Exception ex)
        {
            LogHelpers.logInfo("Error retrieving ANDROID_ID: " + ex);
        }
        return androidId;
    }

    /**
     * The static synchronized modifier locks SystemInfo.class, so concurrent calls from this class
     * reach GsnData one at a time.
     */
    private static synchronized String GetInstallationId (Context context, String gameId)
    {
        return GsnData.getInstance(context, gameId).getInstallId();
    }
    
    /**
     * Finds com.facebook.Settings by reflection, so the class only has to exist at run time. Its
     * static getAttributionId is invoked with a null receiver and the content resolver. Each
     * listed reflection failure is logged and leaves the result null.
     */
    private static String getFacebookAttributionId (Context context)
    {
        String attrId = null;
        try
        {
            Class<?> facebookSettings = Class.forName ("com.facebook.Settings");
            Method getAttributionId = (facebookSettings != null) ? 
                facebookSettings.getMethod ("getAttributionId", ContentResolver.class) : null;
            attrId = (String) getAttributionId.invoke (null, context.getContentResolver ());
        }
        catch (ClassNotFoundException e)
        {
            LogHelpers.logError (
                "Failed to load com.facebook.Settings", e);
        }
        catch (NoSuchMethodException e)
        {
            LogHelpers.logError (
                "Failed to find getAttributionId()", e);
        }
        catch (IllegalArgumentException e)
        {
            LogHelpers.logError ("getAttributionId failed", e);
        }
        catch (IllegalAccessException e)
        {
            LogHelpers.logError ("getAttributionId failed", e);
        }
        catch (InvocationTargetException e)
        {
            LogHelpers.logError ("getAttributionId failed", e);
        }
        return attrId;
    }
}
