/*
 * Reports whether the app runs on an emulator by testing the static android.os.Build fields
 * against known emulator values. The check is one OR of string tests, so a single match is enough.
 */
package com.cydero.unity;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Tells an emulator from a device by what android.os.Build reports: the generic and SDK builds,
 * the goldfish and ranchu emulator hardware and Genymotion.
 */
public class EmulatorDetector {
    /**
     * Short-circuits on the first true test. The brand test needs both BRAND and DEVICE to start
     * with "generic". HARDWARE must match its values exactly, while the other fields match by
     * prefix or substring.
     */
    public static boolean isEmulator(@NonNull Activity activity) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
