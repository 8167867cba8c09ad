/*
 * Sets the Facebook data processing options by reflection. If AdSettings is not on the classpath,
 * nothing happens. Consent passes an empty array, and no consent passes {"LDU"}.
 */
package com.cydero.ads.networks.facebook;

import com.cydero.ads.utils.ReflectionUtils;

public class FacebookWrapper {
    public static void setDataSharingConsentStatus(boolean consentStatus) {
        Class<?> adSettingsClass = ReflectionUtils.getClassForName("com.facebook.ads.AdSettings");
        if (adSettingsClass == null) {
            return;
        }
        // LDU is enabled when consentStatus == false
        String[] options = consentStatus ? new String[]{} : new String[]{"LDU"};
        // The array is wrapped in an Object[] so it reaches the method as its single String[]
        // argument.
        ReflectionUtils.invokeStaticMethod(adSettingsClass, "setDataProcessingOptions", new Class<?>[]{String[].class}, new Object[]{options});
    }
}
