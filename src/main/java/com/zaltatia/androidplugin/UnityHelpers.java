/*
 * Gives Unity scripts static entry points into Android services. These include sending messages
 * into the Unity scene, converting maps to JSON, showing alert dialogs on the UI thread, reading
 * memory, disk and package facts, and requesting storage permission. Persisted per-game values
 * such as the guest-mode flag and seed, the referrer and the SEAM user ID, session token and flags
 * go through GsnData.getInstance(activity, gameId). Each such method has an overload that passes a
 * null gameId. Getters turn a stored null string into "". Firebase traces are returned as opaque
 * Object handles that must be passed back to stopFirebaseTrace.
 */
package com.zaltatia.androidplugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class UnityHelpers
{
    /**
     * Delivers message to the named method of the named GameObject in the running Unity scene.
     */
    public static void sendMessage (String gameObject, String methodName, String message)
    {
        UnityPlayer.UnitySendMessage (gameObject, methodName, message);
    }

    /**
     * Opens url in the app that views it, with the url also under EXTRA_MESSAGE.
     */
    public static void launchWebView (final Activity activity, String url)
    {
        // If no installed app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException to the caller.
        Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
        intent.putExtra (EXTRA_MESSAGE, url);
        activity.startActivity (intent);
    }

    /**
     * Extra key under which launchWebView repeats the URL in the intent.
     */
    public static final String EXTRA_MESSAGE = "UnityHelpers.MESSAGE";

    /**
     * Copies each entry into a JSONObject, converting nested Map values recursively. For example,
     * the "system" map from SystemInfo becomes a nested object. Other values are put as they are.
     * If putting one entry throws, the exception is logged at debug level and that key is skipped
     * while the rest are kept.
     */
    public static JSONObject toJson (Map<String, ?> map)
    {
        JSONObject json = new JSONObject ();
        for (String key : map.keySet ())
        {
            try
            {
                Object value = map.get (key);
                if (value instanceof Map<?, ?>)
                    json.put (key, toJson((Map) value));
                else
                    json.put (key, value);
            }
            catch (Exception e)
            {
                LogHelpers.logDebug (e);
            }
        }
        return json;
    }
  
    /**
     * Builds a dialog with one positive button that only dismisses it. It must run on the UI
     * thread, which showAlert ensures.
     */
    private static void showAlertDialog(final Activity activity, String alertTitle, String alertText, String buttonText)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(alertTitle);
        alertDialog.setMessage(alertText);
        alertDialog.setButton (DialogInterface.BUTTON_POSITIVE, buttonText,
            new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int which) { alertDialog.dismiss(); } });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    public static void showAlert(final Activity activity, final String alertTitle, final String alertText, final String buttonText)
    {
        // Posting to the UI thread lets this be called from Unity's own thread, where creating a
        // dialog directly would fail.
        activity.runOnUiThread (new Runnable()
        {
            @Override
            public void run()
            {
                showAlertDialog(activity, alertTitle, alertText, buttonText);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static long getFreeDiskspace (String path)
    {
        final StatFs stat = new StatFs(path);
        // Casting to long before multiplying avoids int overflow. For example, 2,000,000 available
        // blocks of 4096 bytes is 8,192,000,000 bytes, beyond the int range.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static long getRealMemoryUsed()
    {
        // totalMemory is the heap currently reserved by the JVM, including its free part.
        return Runtime.getRuntime().totalMemory ();
    }

    public static long getRealFreeMemory ()
    {
        return Runtime.getRuntime ().freeMemory ();
    }

    /**
     * Lists installed package names, leaving out any that start with "com.android" or
     * "com.google", then sorts them and joins them with separator. For example, "b.app" and
     * "a.game" with "," give "a.game,b.app". Any exception during listing gives an empty list and
     * so an empty string.
     */
    public static String getInstalledApps (Activity activity, String separator)
    {
        ArrayList<String> apps = new ArrayList<String> ();

        try
        {
            final PackageManager pm = activity.getPackageManager ();
            List<PackageInfo> packages = pm.getInstalledPackages (0);

            for (int i = 0; i < packages.size (); i++)
            {
                PackageInfo p = packages.get (i);

                if (p.packageName.startsWith ("com.android") || p.packageName.startsWith ("com.google"))
                    continue;

                apps.add (p.packageName);
            }

            Collections.sort (apps);
        }
        catch (Exception e)
        {
        }

        StringBuilder result = new StringBuilder ();

        for (String a : apps)
        {
            // Adding the separator only when something is already written puts it between names,
            // never leading or trailing.
            if (result.length () != 0)
                result.append (separator);
            result.append (a);
        }

        return result.toString ();
    }

    public static long getTotalPss ()
    {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo ();
        Debug.getMemoryInfo (memInfo);
        // Debug.MemoryInfo reports total PSS in kilobytes.
        return memInfo.getTotalPss ();
    }

    public static boolean getGuestModeEnabled(Activity activity, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        // GsnData stores a "disabled" flag, so the value is inverted here and again in
        // setGuestModeEnabled.
        return !sharedData.getGuestModeDisabled();
    }

    public static boolean getGuestModeEnabled(Activity activity)
    {
        return getGuestModeEnabled(activity, null);
    }

    public static void setGuestModeEnabled(Activity activity, boolean enabled, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        sharedData.setGuestModeDisabled(!enabled);
    }

    public static void setGuestModeEnabled(Activity activity, boolean enabled)
    {
        setGuestModeEnabled(activity, enabled, null);
    }

    public static String getReferrer(final Activity activity, String gameId)
    {
        String referrerWho = "";
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        // A stored null referrer is reported as "".
        referrerWho = sharedData.getReferrerWho();
        if (referrerWho == null) referrerWho = "";
        return referrerWho;
    }

    public static String getReferrer(final Activity activity)
    {
        return getReferrer(activity, null);
    }

    public static String getGuestModeSeed(Activity activity, String gameId)
    {
        String seed = "";
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        // A stored null seed is reported as "".
        seed = sharedData.getGuestModeSeed();
        if (seed == null) seed = "";

        return seed;
    }

    public static String getGuestModeSeed(Activity activity)
    {
        return getGuestModeSeed(activity, null);
    }

    public static void setGuestModeSeed(Activity activity, String seed, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        sharedData.setGuestModeSeed (seed);
    }

    public static void setGuestModeSeed(Activity activity, String seed)
    {
        setGuestModeSeed(activity, seed, null);
    }

    public static String getVersionName(Activity activity)
    {
        String versionName = "";
        try 
        {
            PackageInfo pk = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pk.versionName;
        } 
        catch (PackageManager.NameNotFoundException e)
        {
            // When the app's own package cannot be found, the placeholder "0.0.0.0.0" is returned.
            versionName = "0.0.0.0.0";
        }
        return versionName;
    }
    
    public boolean isPackageExisted(Activity activity, String targetPackage)
    {
        PackageManager pm = activity.getPackageManager();
        try
        {
            // The lookup is made only for its exception: a NameNotFoundException means the package
            // is not installed.
            PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the manifest meta-data string for keyName, or "" when there is no meta-data, no such
     * string or the lookup fails.
     */
    public static String readStringKey (Context context, String keyName)
    {
        String key = "";
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo (context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            String tmp = appInfo.metaData == null ? null : appInfo.metaData.getString(keyName);
            if (tmp != null)
                key = tmp;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Leave the key blank on errors
        }

        return key;
    }

    /**
     * Reads the boolean meta-data flag com.zaltatia.guestUserMigration. An absent flag or failed lookup
     * means false.
     */
    public static boolean shouldMigrateUserPreferences(Context context)
    {
        boolean migrate = false;
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            migrate = appInfo.metaData != null && appInfo.metaData.getBoolean("com.zaltatia.guestUserMigration", false);
        }
        catch (PackageManager.NameNotFoundException ignore)
        {
        }
        return migrate;
    }

    // functions for SEAM / Gigya object
    public static String getSEAMUserId(final Activity activity, String gameId)
    {
        String seamUserId = "";
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        // Same pattern as the other getters: a stored null becomes "".
        seamUserId = sharedData.getSEAMUserId();
        if (seamUserId == null) seamUserId = "";
        return seamUserId;
    }

    public static String getSEAMUserId(final Activity activity)
    {
        return getSEAMUserId(activity, null);
    }

    public static void setSEAMUserId(Activity activity, String seamUserId, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        sharedData.setSEAMUserId (seamUserId);
    }

    public static void setSEAMUserId(Activity activity, String seamUserId)
    {
        setSEAMUserId(activity, seamUserId, null);
    }

    public static String getSEAMSessionToken(final Activity activity, String gameId)
    {
        String seamSessionToken = "";
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        seamSessionToken = sharedData.getSEAMSessionToken();
        if (seamSessionToken == null) seamSessionToken = "";
        return seamSessionToken;
    }

    public static String getSEAMSessionToken(final Activity activity)
    {
        return getSEAMSessionToken(activity, null);
    }

    public static void setSEAMSessionToken(Activity activity, String seamSessionToken, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        sharedData.setSEAMSessionToken (seamSessionToken);
    }

    public static void setSEAMSessionToken(Activity activity, String seamSessionToken)
    {
        setSEAMSessionToken(activity, seamSessionToken, null);
    }

    public static boolean hasSEAMFacebook(final Activity activity, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        // Reads the stored SEAM Facebook flag from the GsnData instance for gameId.
        return sharedData.hasSEAMFacebook ();
    }

    public static boolean hasSEAMFacebook(final Activity activity)
    {
        return hasSEAMFacebook(activity, null);
    }

    public static void setSEAMFacebook(Activity activity, boolean seamFacebook, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        sharedData.setSEAMFacebook (seamFacebook);
    }

    public static void setSEAMFacebook(Activity activity, boolean seamFacebook)
    {
        setSEAMFacebook(activity, seamFacebook, null);
    }
    public static boolean isSEAMGSNcom(final Activity activity, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        // Reads the stored SEAM GSNcom flag from the GsnData instance for gameId.
        return sharedData.isSEAMGSNcom ();
    }

    public static boolean isSEAMGSNcom(final Activity activity)
    {
        return isSEAMGSNcom(activity, null);
    }

    public static void setSEAMGSNcom(Activity activity, boolean seamGSNCom, String gameId)
    {
        GsnData sharedData = GsnData.getInstance(activity, gameId);
        sharedData.setSEAMGSNcom (seamGSNCom);
    }

    public static void setSEAMGSNcom(Activity activity, boolean seamGSNCom)
    {
        setSEAMGSNcom(activity, seamGSNCom, null);
    }

    public static Object startFirebaseTrace(String traceName)
    {
        LogHelpers.logDebug("Start Firebase Trace: " + traceName);
        // The trace is started before it is returned. The caller keeps the Trace as an opaque
        // Object and must hand it back to stopFirebaseTrace.
        Trace trace = FirebasePerformance.getInstance().newTrace(traceName);
        trace.start();
        return trace;
    }

    public static void stopFirebaseTrace(Object handle)
    {
        try
        {
            // A handle that is not a Trace fails this cast, and a null handle fails at stop. Both
            // are logged and not thrown.
            Trace trace = (Trace) handle;
            trace.stop();
            LogHelpers.logDebug("Stopped Firebase Trace: " + trace);
        }
        catch (Exception e)
        {
            LogHelpers.logError("Stop Firebase Trace failed with exception: " + e.getMessage());
        }
    }

    // Runtime permission operations require SDK 23 or higher
    public static boolean isExternalStorageGranted(Activity activity)
    {
        // Before API 23, permissions are granted at install time, so the permission is reported as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isExternalStorageDenied(Activity activity)
    {
        if (isExternalStorageGranted(activity))
            return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        // shouldShowRequestPermissionRationale is false both after "don't ask again" and before
        // the first request, so this also returns true for a permission never requested yet.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestExternalStorage(Activity activity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        if (isExternalStorageGranted(activity))
            return;

        // Request code 1. The result arrives in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
    }

    public static void openAppSettings(Activity activity)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI selects this app's details screen. The flags open it in a new task
        // that is kept out of history and recents.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
}
