/*
 * Static helpers that read device, locale, memory and identifier details and open SMS or email
 * apps. Two identifiers are cached in separate private SharedPreferences files through
 * storeDataToPrefs, so the first value read from system settings or generated is returned again on
 * later calls. getOpenUDID keeps its identifier in a file through Utilities and falls back to
 * OpenUDID_manager when that file is unusable. Several methods catch failures and return an empty
 * string, false or a fixed fallback instead of throwing. getGoogleAdvertisingIdentifier is the
 * only asynchronous method; it reports through GoogleAdvertisingIdentifierCallback on the main
 * thread.
 */
package com.prisavex.nativeutils.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.provider.Telephony.Sms;
import android.telephony.TelephonyManager;
import android.text.Html;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeUtility {
	
	/**
	 * The raw UDID and the filtered Android id use different files and keys, so each cache is
	 * filled and reused independently of the other.
	 */
	private static final String UDID_PREFS_NAME = "udid_prefs";
	private static final String UDID_PREF_KEY = "udid";
	private static final String ANDROID_ID_PREFS_NAME = "anroidid_prefs";
	private static final String ANDROID_ID_PREF_KEY = "androidid";
	
	// ############################################# Private Functions ######################################
	
	private static void storeDataToPrefs(Context context, String data, String prefsName, String prefsKey)
	{
		// store data in shared preference
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString(prefsKey, data);
		// commit writes synchronously and blocks the calling thread until the value is on disk, so
		// a later read in the same process sees it.
		editor.commit();
	}
	
	// ############################################# Public Functions ++#####################################
	
	//get mac address
	public static String getMacAddress() {
	    try {
	        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface nif : all) {
	            // Only the interface named "wlan0" is considered; if none exists the loop ends and
	            // the fixed fallback below is returned.
	            if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

	            byte[] macBytes = nif.getHardwareAddress();
	            if (macBytes == null) {
	                // A wlan0 interface without a readable hardware address gives an empty string,
	                // not the fallback.
	                return "";
	            }
	            StringBuilder res1 = new StringBuilder();
	            for (byte b : macBytes) {
	                // Each byte becomes two uppercase hex digits plus a colon, so bytes {0x0A,
	                // 0xFF} build "0A:FF:" and the trailing colon is removed below, giving
	                // "0A:FF".
	                res1.append(String.format("%02X:", b));
	            }

	            if (res1.length() > 0) {
	                res1.deleteCharAt(res1.length() - 1);
	            }
	            return res1.toString();
	        }
	    } catch (Exception e) {
	    }
	    // Reached when no wlan0 interface exists or enumeration throws.
	    return "02:00:00:00:00:00";
	}
	
	// get device name
	public static String getDeviceName()
	{
		return android.os.Build.DEVICE;
	}
	
	// get raw UDID
	public static String getRawUDID(Context context)
	{
		String UDID = null;
		// A cached value wins, so a later change of the system setting is not picked up once a
		// value has been stored.
		UDID = context.getSharedPreferences(UDID_PREFS_NAME, Context.MODE_PRIVATE).getString(UDID_PREF_KEY, null);
		if (UDID == null) {
			UDID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			storeDataToPrefs(context, UDID, UDID_PREFS_NAME, UDID_PREF_KEY);
		}
		return UDID;
	}
	
	
	public static String getOpenUDID(Context context) {
		///logic for openUDID is:
		//1. check from sd card
		//2. if not found create new openuid and save it on sdcard

		String OdidFromSDCard = "";
		String ODiD = Utilities.readFromSDFile(context);
		if (Utilities.validateODID(context, ODiD)) {
			// The file holds "<hash>-<id>"; only the part after the first dash is kept, and only
			// when validateODID accepts the content.
			OdidFromSDCard = ODiD.split("-")[1];
		}
		Utilities.log("ODID from file: " + OdidFromSDCard + "--length:"
				+ OdidFromSDCard.length());
		// Anything other than exactly 40 characters, including the empty string left by a failed
		// validation, triggers regeneration.
		if (OdidFromSDCard.trim().length() != 40) {
			Utilities.log("ODID from file is null or length is 0"
					+ OdidFromSDCard);

			// sync is called before getOpenUDID is read.
			OpenUDID_manager.sync(context);
			OdidFromSDCard = OpenUDID_manager.getOpenUDID();
				try {
					// The file is rewritten in the same "<hash>-<id>" form that the split above
					// expects.
					Utilities.writeToSDFile(Utilities.SHA1(OdidFromSDCard)
							+ "-" + OdidFromSDCard, context);
				} catch (NoSuchAlgorithmException e) {
					// If the hash cannot be computed the new id is still returned, but nothing is
					// written, so the next call regenerates it.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

		}

		return OdidFromSDCard;
	}
	
	// get android id
	public static String getAndroidId(Context context)
	{
		String ANDROID_ID = null;
		ANDROID_ID = context.getSharedPreferences(ANDROID_ID_PREFS_NAME, Context.MODE_PRIVATE).getString(ANDROID_ID_PREF_KEY, null);
		// A stored value is rejected when it is null, shorter than 5 characters or equal to one of
		// the listed constants; the same test is then applied to the fresh system value.
		if (ANDROID_ID == null || ANDROID_ID.equals("9774d56d682e549c") || ANDROID_ID.equals("357932001547705") 
				|| ANDROID_ID.equals("88508850885050") || ANDROID_ID.equals("357116042119126") || ANDROID_ID.equals("0123456789abcde")
				|| ANDROID_ID.equals("A000002FCBAF13") ||
				ANDROID_ID.equals("352005048247251") || ANDROID_ID.equals("99000027748054") || ANDROID_ID.equals("4999010640000")
				|| ANDROID_ID.equals("A0000030FCB9DF") || ANDROID_ID.length() < 5 ) {
			ANDROID_ID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			if (ANDROID_ID == null || ANDROID_ID.equals("9774d56d682e549c") || ANDROID_ID.equals("357932001547705") 
					|| ANDROID_ID.equals("88508850885050")	|| ANDROID_ID.equals("357116042119126") || ANDROID_ID.equals("0123456789abcde")
					|| ANDROID_ID.equals("A000002FCBAF13") || 
					ANDROID_ID.equals("352005048247251") || ANDROID_ID.equals("99000027748054") || ANDROID_ID.equals("4999010640000") 
					|| ANDROID_ID.equals("A0000030FCB9DF") || ANDROID_ID.length() < 5) {
				
				SecureRandom random = new SecureRandom();
				// 64 random bits rendered as lowercase hex with no leading zeros, so at most 16
				// characters.
				ANDROID_ID = new BigInteger(64, random).toString(16);
			}	

			// Whichever value was chosen, system or random, is cached so later calls return it
			// without repeating the checks.
			storeDataToPrefs(context, ANDROID_ID, ANDROID_ID_PREFS_NAME, ANDROID_ID_PREF_KEY);
		}
		return ANDROID_ID;
	}
	
	// get current locale
	public static String getCurrentLocale(Context context)
	{
		try {
			Configuration config       = context.getResources().getConfiguration();
			// Uses the resources configuration and returns the language code, for example "en".
			String locale = config.locale.getLanguage();
			if (locale != null) {
				return locale;
			} 
		} catch (Exception e) {
			Utilities.log("getCurrentLocale: Exception: " + e.getLocalizedMessage());
		}
		return "";
	}
	
	// get system locale
	public static String getSystemLocale()
	{
		try {
			Locale systemLocale = Locale.getDefault();
			// Unlike getCurrentLocale, this returns the language display name of the default
			// locale, for example "English" rather than "en".
			String locale = systemLocale.getDisplayLanguage();
			if (locale != null) {
				return locale;
			}
		} catch (Exception e) {
			Utilities.log("getSystemLocale: Exception: " + e.getLocalizedMessage());
		}
		return "";
	}
	
	// SIM country first, then network country (not on CDMA phones)
	public static String getCountryCode(Context context){
		String countryCode = "";
	    // When no TelephonyManager is available simState stays UNKNOWN, so the branch below that
	    // dereferences tm is never taken with a null tm.
	    TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	    int simState = TelephonyManager.SIM_STATE_UNKNOWN;
	    if (tm != null) {
	    	simState = tm.getSimState();
	    }
	    if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
	    	countryCode = "";
	    } else {
	    	countryCode = tm.getSimCountryIso();
			// Only two-character ISO codes are accepted; anything else falls through to the
			// network value or to "".
			if ((countryCode == null) || countryCode.length() != 2) {
				
				if(tm.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA)
				{
					countryCode = tm.getNetworkCountryIso();
					if ((countryCode == null) || countryCode.length() != 2) {
						countryCode = "";
					} 
				} else {
					countryCode = "";
				}	
			} 
	    }
	    return countryCode;
	}
	
	public static boolean canDeviceSendSMS(Context context){
		boolean isSMSEnabled = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// From KitKat on, a device counts as SMS capable only when a default SMS app is
				// set; earlier versions only check for the telephony feature.
				isSMSEnabled = Sms.getDefaultSmsPackage(context) != null;
			} else {
				PackageManager packageManager = context.getPackageManager();
				isSMSEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			}
		} catch (Exception e) {
			isSMSEnabled = false;
			Utilities.log("canDeviceSendSMS: Exception: " + e.getLocalizedMessage());
		}
		return isSMSEnabled;
	}
	
	public static void launchSMS(Context context, String body)
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Getting the default SMS app
				String defaultApplication = Sms.getDefaultSmsPackage(context);
				Intent new_intent = new Intent(Intent.ACTION_SEND);
				new_intent.setType("text/plain");
				new_intent.putExtra(Intent.EXTRA_TEXT, body); 		
				// NEW_TASK is required because the context passed in need not be an Activity.
				new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Can be null in case that there is no default, then the user would be able to choose any app that support this intent.

				if (defaultApplication != null) {
					new_intent.setPackage(defaultApplication);
				}	
				// If no activity can handle the intent, startActivity throws and the catch below
				// only logs it.
				context.startActivity(new_intent);
			} else {
				Intent new_intent = new Intent(Intent.ACTION_VIEW);
				new_intent.setType("vnd.android-dir/mms-sms");
				new_intent.putExtra("sms_body", body);
				new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(new_intent);
			}
		}
		catch(Exception e)
		{
			Utilities.log("launchSMS: Exception: " + e.getLocalizedMessage());
		}
	}
	
	public static void launchEmailClient(Context context, String subject, String body)
	{
		try{
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The mailto: data with ACTION_SENDTO restricts the chooser to email apps.
			emailIntent.setData(Uri.parse("mailto:"));
			// The body is treated as HTML and converted to styled text before it is attached.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			context.startActivity(emailIntent);
		}
		catch(Exception e)
		{
			Utilities.log("launchEmailClient: Exception: " + e.getLocalizedMessage());
		}
	}
	
	public static boolean isMailClientPresent(Context context){
		Intent intent=new Intent(Intent.ACTION_SEND);
		// Queries ACTION_SEND with the message/rfc822 type, which is not the ACTION_SENDTO mailto
		// intent that launchEmailClient starts.
		intent.setType("message/rfc822");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list.size() == 0) {
		   return false;
		} else {
		   return true;
		}
	}
	
	public static long getRealMemoryUsed()
	{
		// totalMemory is the heap currently reserved by the runtime, including its free part;
		// subtract getRealFreeMemory to get the occupied bytes.
		return Runtime.getRuntime().totalMemory();
	}
	
	public static long getRealFreeMemory()
	{
		return Runtime.getRuntime().freeMemory();
	}
	
	public static long getTotalPss()
	{
		android.os.Debug.MemoryInfo mem = new android.os.Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(mem);
		// Total proportional set size of this process, in kilobytes.
		return mem.getTotalPss();
	}
	
	public static String getDataDirectoryPath(Context context)
	{
		try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				return packageInfo.applicationInfo.dataDir;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		// Returned only when the package manager cannot find this app's own package.
		return "";
	}
	
	public static String getCountryName()
	{
		String valueToReturn = "";
		// Taken from the default locale, not from the SIM or network as in getCountryCode.
		valueToReturn = Locale.getDefault().getDisplayCountry();
		if(valueToReturn != null && (valueToReturn.length() != 0))
		{
			return valueToReturn;
		}
		return "";
	}
	
	public static String getReferrerString(Context context)
	{
		// A null or empty file content is normalised to "", so callers never receive null.
		String referrerString = Utilities.readFromFile(Utilities.REFERRER_STRING_PATH, context);
		if(referrerString != null && (referrerString.length() != 0))
		{
			return referrerString;
		} 
		return "";
	}
	public static String getManufacturer()
	{
		String manufacturer = android.os.Build.MANUFACTURER; 
		if(manufacturer != null && (manufacturer.length() != 0))
		{
			return manufacturer;
		} 
		return "";
	}
	public static String getDeviceModel()
	{
		String model = android.os.Build.MODEL;
		if(model != null && (model.length() != 0))
		{
			return model;
		} 
		return "";
	}
	public static String getDeviceVersionRelease()
	{
		String valueRelease = android.os.Build.VERSION.RELEASE;
		if(valueRelease != null && (valueRelease.length() != 0))
		{
			return valueRelease;
		} 
		return "";
	}
	
	public static boolean isPushNotificationEnabled(Context context)
	{
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		return notificationManagerCompat.areNotificationsEnabled();
	}
	
	
	public static void getGoogleAdvertisingIdentifier(Context context, GoogleAdvertisingIdentifierCallback callback) {
        // AdvertisingIdClient.getAdvertisingIdInfo must not run on the main thread, so the lookup
        // goes to a one-off worker and the result is posted back to the main looper.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Background work here
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException | IOException |
                         GooglePlayServicesRepairableException e) {
                    // On these three failures the callback still runs, with an empty id and false;
                    // any other exception ends the worker without calling back.
                    e.printStackTrace();
                }

                String adId = "";
                boolean is_limited_ad_tracking_enabled = false;
                if (adInfo != null) {
                    adId = adInfo.getId();
                    is_limited_ad_tracking_enabled = adInfo.isLimitAdTrackingEnabled();
                }
                Utilities.log("[AD_ID]: " + adId);
                // Effectively final copies let the inner Runnable capture the results.
                String finalAdvertId = adId;
                boolean finalIsLimitTrackingEnabled = is_limited_ad_tracking_enabled;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        callback.OnGoogleAdvertisingIdentifierCallback(finalAdvertId, finalIsLimitTrackingEnabled);
                    }
                });
            }
        });
        // The lookup still runs; the worker thread then ends instead of idling.
        executor.shutdown();
    }
}
