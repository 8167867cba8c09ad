/*
 * getSide picks from two fixed size pairs. The public methods pass the orientation, so width takes
 * the long side in landscape and height takes it in portrait.
 */
package com.cydero.ads.utils;

/**
 * The size, in dp, of a full-screen creative: 1024x768 on a tablet and 480x320 on a phone, swapped
 * in portrait. The Phone pair always gives the phone size.
 */
public class CreativeUtils {
    public static int getFullscreenWidth() {
        return getSide(DisplayUtils.isDeviceTablet(), DisplayUtils.isDisplayLandscape());
    }

    public static int getFullscreenHeight() {
        return getSide(DisplayUtils.isDeviceTablet(), !DisplayUtils.isDisplayLandscape());
    }

    public static int getFullscreenPhoneWidth() {
        return getSide(false, DisplayUtils.isDisplayLandscape());
    }

    public static int getFullscreenPhoneHeight() {
        return getSide(false, !DisplayUtils.isDisplayLandscape());
    }

    /**
     * isLongSide chooses the larger value of the pair, e.g. (false, true) gives 480.
     */
    private static int getSide(boolean isTablet, boolean isLongSide) {
        if (isTablet) {
            return isLongSide ? 1024 : 768;
        }
        return isLongSide ? 480 : 320;
    }
}
