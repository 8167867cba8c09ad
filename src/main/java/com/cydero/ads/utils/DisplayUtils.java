/*
 * Reports the current activity's usable screen size, its orientation and a phone-or-tablet guess.
 * Every value is read from UnityPlayer.currentActivity, so that activity must be set before any
 * call. Width and height are adjusted for system bars and the display cutout, with one path for
 * API 30 and later and another for older releases. The tablet answer is computed once and then
 * reused.
 */
package com.cydero.ads.utils;

import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.unity3d.player.UnityPlayer;

public class DisplayUtils
{
    /**
     * Null until isDeviceTablet first runs; after that it holds the cached answer for the rest of
     * the process.
     */
    private static Boolean isDeviceTablet;
    private static double MAX_PHONE_DIAGONAL_INCHES = 6.9d; // Devices with a larger diagonal than 6.9" are treated as tablets

    public static int getDisplayWidth()
    {
        // On API 30 and later this is the window bounds minus the left and right system-bar
        // insets, counted even while the bars are hidden; 2400 px wide in landscape with a 126 px
        // bar on the right gives 2274.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            final WindowMetrics metrics = UnityPlayer.currentActivity.getWindowManager().getCurrentWindowMetrics();
            Insets safeInsets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return metrics.getBounds().width() - (safeInsets.left + safeInsets.right);
        }
        else
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    public static int getDisplayHeight()
    {
        // In portrait the navigation bar height is added back and the top cutout inset is taken
        // off, so 2274 + 126 - 80 gives 2320; landscape uses the metrics height as is.
        if(isDisplayLandscape())
            return UnityPlayer.currentActivity.getResources().getDisplayMetrics().heightPixels;
        else
            return UnityPlayer.currentActivity.getResources().getDisplayMetrics().heightPixels + (getNavigationBarHeight() - getNotchSize());
    }

    public static int getDisplayOrientation()
    {
        return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
    }

    public static boolean isDisplayLandscape()
    {
        return getDisplayOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceTablet()
    {
        if (isDeviceTablet != null)
            return isDeviceTablet;

        DisplayMetrics metrics = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches: 1080 x 2400 px at 400 dpi is 2.7" by 6.0",
        // a diagonal of about 6.58", which counts as a phone.
        float height = metrics.heightPixels / metrics.ydpi;
        float width = metrics.widthPixels / metrics.xdpi;
        double diagonal = Math.sqrt((width * width) + (height * height));
        isDeviceTablet = diagonal > MAX_PHONE_DIAGONAL_INCHES;

        return isDeviceTablet;
    }

    private static int getNavigationBarHeight()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Real height minus usable height, for example 2400 - 2274 = 126; the result is never
        // negative.
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    private static int getNotchSize()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            final WindowMetrics metrics = UnityPlayer.currentActivity.getWindowManager().getCurrentWindowMetrics();
            DisplayCutout cutout = metrics.getWindowInsets().getDisplayCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }

        return 0;
    }
}
