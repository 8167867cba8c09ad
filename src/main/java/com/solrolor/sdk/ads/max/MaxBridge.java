/*
 * Static entry points that forward ad calls to mediator classes found by name at runtime, so the
 * bridge runs whether or not those classes are packaged. Each public method first resolves its
 * mediator class through a cached lookup. It then has ReflectionUtils invoke a static method on
 * that class, passing an explicit parameter-type array and an argument array. When the class is
 * absent, a call either returns quietly, returns a default (false, "UNKNOWN" or an empty string),
 * or reports the failure to the AdsEventsListener object through UnitySupport.invokeSendMessage.
 * Eight class and flag pairs hold the lookup state that every call shares.
 */
package com.solrolor.sdk.ads.max;

import com.cydero.ads.utils.MediatorFailureReason;
import com.cydero.ads.utils.ReflectionUtils;
import com.cydero.unity.UnitySupport;

public class MaxBridge {
    /**
     * Set to true once a lookup has returned null. Nothing here resets them, so a class that is
     * missing on the first lookup stays treated as missing for as long as these statics live.
     */
    private static boolean AmazonMaxMediatorClassNotFound = false;
    private static boolean AmazonMaxBannerMediatorClassNotFound = false;
    private static boolean AmazonMaxInterstitialMediatorClassNotFound = false;
    private static boolean AmazonMaxRewardedMediatorClassNotFound = false;
    private static boolean MaxMediatorClassNotFound = false;
    private static boolean MaxBannerMediatorClassNotFound = false;
    private static boolean MaxInterstitialMediatorClassNotFound = false;
    private static boolean MaxRewardedMediatorClassNotFound = false;
    /**
     * Cached lookup results, which are null both before the first lookup and after a failed one;
     * the matching NotFound flag tells the two cases apart.
     */
    private static Class<?> AmazonMaxMediatorClass;
    private static Class<?> AmazonMaxBannerMediatorClass;
    private static Class<?> AmazonMaxInterstitialMediatorClass;
    private static Class<?> AmazonMaxRewardedMediatorClass;
    private static Class<?> MaxMediatorClass;
    private static Class<?> MaxBannerMediatorClass;
    private static Class<?> MaxInterstitialMediatorClass;
    private static Class<?> MaxRewardedMediatorClass;

    /**
     * These strings are the only link between the bridge and the mediators, so they must match the
     * packaged class names exactly, including package and simple name.
     */
    private static final String AmazonMaxMediatorClassName = "com.cydero.ads.networks.amazon.AmazonMaxMediator";
    private static final String AmazonMaxBannerMediatorClassName = "com.cydero.ads.networks.amazon.banner.AmazonMaxBannerMediator";
    private static final String AmazonMaxInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonMaxInterstitialMediator";
    private static final String AmazonMaxRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewarded.AmazonMaxRewardedMediator";

    private static final String MaxMediatorClassName = "com.cydero.ads.networks.max.MaxMediator";
    private static final String MaxBannerMediatorClassName = "com.cydero.ads.networks.max.banner.BannerMaxMediator";
    private static final String MaxInterstitialMediatorClassName = "com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator";
    private static final String MaxRewardedMediatorClassName = "com.cydero.ads.networks.max.rewardedvideo.RewardedVideoMaxMediator";

    /**
     * Detail text placed into the failure JSON; the Amazon and Max families each use their own
     * text so the receiver can tell them apart.
     */
    private static final String AmazonLoadFailedReasonDetail = "Cydero Amazon SDK not present";
    private static final String MaxLoadFailedReasonDetail = "Cydero Max SDK not present";

    /**
     * Target object name for every invokeSendMessage call here; the constants that follow are the
     * method names sent with it.
     */
    private static final String unityGameObjectName = "AdsEventsListener";
    private static final String managingMethodNameBannerLoadFailed = "HandleBannerLoadFailed";
    private static final String managingMethodNameBannerShowFailed = "HandleBannerShowFailed";
    private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";
    private static final String managingMethodNameRewardedLoadFailed = "HandleRewardedLoadFailed";
    /**
     * Sent with an empty payload, unlike the load-failure messages, which carry JSON.
     */
    private static final String unityMaxInitNotPerformedMethodName = "HandleMaxInitializationNotPerformed";

    // Mediator classes are looked up by reflection once; a failed lookup is remembered and not retried.
    private static Class<?> getAmazonMaxMediatorClass() {
        // The first call with the class present finds both the field null and the flag false,
        // looks the class up once and caches it. A later call skips the lookup. If the lookup
        // returns null, the flag becomes true and every later call returns null without looking
        // again.
        if (AmazonMaxMediatorClass == null && !AmazonMaxMediatorClassNotFound) {
            AmazonMaxMediatorClass = ReflectionUtils.getClassForName(AmazonMaxMediatorClassName);
            AmazonMaxMediatorClassNotFound = AmazonMaxMediatorClass == null;
        }
        return AmazonMaxMediatorClass;
    }

    /**
     * Same caching pattern with separate state; the Amazon banner layout, load and hide calls all
     * resolve through this cache.
     */
    private static Class<?> getAmazonMaxBannerMediatorClass() {
        if (AmazonMaxBannerMediatorClass == null && !AmazonMaxBannerMediatorClassNotFound) {
            AmazonMaxBannerMediatorClass = ReflectionUtils.getClassForName(AmazonMaxBannerMediatorClassName);
            AmazonMaxBannerMediatorClassNotFound = AmazonMaxBannerMediatorClass == null;
        }
        return AmazonMaxBannerMediatorClass;
    }

    private static Class<?> getAmazonMaxInterstitialMediatorClass() {
        if (AmazonMaxInterstitialMediatorClass == null && !AmazonMaxInterstitialMediatorClassNotFound) {
            AmazonMaxInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonMaxInterstitialMediatorClassName);
            AmazonMaxInterstitialMediatorClassNotFound = AmazonMaxInterstitialMediatorClass == null;
        }
        return AmazonMaxInterstitialMediatorClass;
    }

    private static Class<?> getAmazonMaxRewardedMediatorClass() {
        if (AmazonMaxRewardedMediatorClass == null && !AmazonMaxRewardedMediatorClassNotFound) {
            AmazonMaxRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonMaxRewardedMediatorClassName);
            AmazonMaxRewardedMediatorClassNotFound = AmazonMaxRewardedMediatorClass == null;
        }
        return AmazonMaxRewardedMediatorClass;
    }

    /**
     * The Max core class backs init, user info, consent, country and the debugger; the banner,
     * interstitial and rewarded calls use their own classes.
     */
    private static Class<?> getMaxMediatorClass() {
        if (MaxMediatorClass == null && !MaxMediatorClassNotFound) {
            MaxMediatorClass = ReflectionUtils.getClassForName(MaxMediatorClassName);
            MaxMediatorClassNotFound = MaxMediatorClass == null;
        }
        return MaxMediatorClass;
    }

    private static Class<?> getMaxBannerMediatorClass() {
        if (MaxBannerMediatorClass == null && !MaxBannerMediatorClassNotFound) {
            MaxBannerMediatorClass = ReflectionUtils.getClassForName(MaxBannerMediatorClassName);
            MaxBannerMediatorClassNotFound = MaxBannerMediatorClass == null;
        }
        return MaxBannerMediatorClass;
    }

    private static Class<?> getMaxInterstitialMediatorClass() {
        if (MaxInterstitialMediatorClass == null && !MaxInterstitialMediatorClassNotFound) {
            MaxInterstitialMediatorClass = ReflectionUtils.getClassForName(MaxInterstitialMediatorClassName);
            MaxInterstitialMediatorClassNotFound = MaxInterstitialMediatorClass == null;
        }
        return MaxInterstitialMediatorClass;
    }

    private static Class<?> getMaxRewardedMediatorClass() {
        if (MaxRewardedMediatorClass == null && !MaxRewardedMediatorClassNotFound) {
            MaxRewardedMediatorClass = ReflectionUtils.getClassForName(MaxRewardedMediatorClassName);
            MaxRewardedMediatorClassNotFound = MaxRewardedMediatorClass == null;
        }
        return MaxRewardedMediatorClass;
    }

    /**
     * Also triggers the lookup, so calling it fills the cache that later Amazon core calls reuse.
     */
    public static boolean existsAmazonMaxMediator() {
        return (getAmazonMaxMediatorClass() != null);
    }

    public static void initAmazonMax(String appKey, boolean isTestMode) {
        Class<?> mediatorClass = getAmazonMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }

        // The type array picks the target method, so it needs a signature of String plus primitive
        // boolean; the boxed isTestMode inside the Object array is what is handed over for that
        // boolean.
        ReflectionUtils.invokeStaticMethod(mediatorClass, "init",
                new Class[] { String.class, boolean.class },
                new Object[] { appKey, isTestMode });
    }

    /**
     * Takes the consent status as a String, whereas the Max counterpart takes a boolean.
     */
    public static void setDataSharingConsentStatusAmazonMax(String dataSharingConsentStatus) {
        Class<?> mediatorClass = getAmazonMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(mediatorClass, "setDataSharingConsentStatus",
                new Class[] { String.class },
                new Object[] { dataSharingConsentStatus });
    }

    public static void setBannerLayoutAmazonMax(int startXPx, int startYPx, int widthPx, int heightPx, int amazonWidthPx, int amazonHeightPx){
        Class<?> mediatorClass = getAmazonMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }

        // The six ints are passed positionally, so their order must match the target's parameter
        // order.
        ReflectionUtils.invokeStaticMethod(mediatorClass, "setBannerLayout",
                new Class[] { int.class, int.class, int.class, int.class, int.class, int.class },
                new Object[] { startXPx, startYPx, widthPx, heightPx, amazonWidthPx, amazonHeightPx });
    }

    public static void loadBannerAmazonMax(String adUnitId, String slotUuid, boolean showAutomatically) {
        Class<?> mediatorClass = getAmazonMaxBannerMediatorClass();
        if (mediatorClass == null) {
            // A missing class is reported instead of ignored: the JSON pairs
            // MEDIATOR_NOT_INITIALIZED with the Amazon detail and goes to the same banner
            // load-failed handler that Max banner loads use.
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    AmazonLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameBannerLoadFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(mediatorClass, "loadBanner",
                new Class[] { String.class, String.class, boolean.class },
                new Object[] { adUnitId, slotUuid, showAutomatically });
    }

    /**
     * Hiding with no class present does nothing and sends no message, unlike loading.
     */
    public static void hideBannerAmazonMax() {
        Class<?> mediatorClass = getAmazonMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(mediatorClass, "hideBanner", new Class[] {  }, new Object[] {  });
    }

    public static void loadInterstitialAmazonMax(String adUnitId, String slotUuid) {
        Class<?> mediatorClass = getAmazonMaxInterstitialMediatorClass();
        if (mediatorClass == null) {
            // Same failure path as the Amazon banner load, but routed to the interstitial
            // load-failed handler.
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    AmazonLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameInterstitialLoadFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(mediatorClass, "loadInterstitial",
                new Class[] { String.class, String.class },
                new Object[] { adUnitId, slotUuid });
    }

    public static void loadRewardedAmazonMax(String adUnitId, String slotUuid) {
        Class<?> mediatorClass = getAmazonMaxRewardedMediatorClass();
        if (mediatorClass == null) {
            // Same failure path, routed to the rewarded load-failed handler.
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    AmazonLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameRewardedLoadFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(mediatorClass, "loadRewarded",
                new Class[] { String.class, String.class },
                new Object[] { adUnitId, slotUuid });
    }

    public static void initMax(String userInfo, boolean verboseLogging, String adUnitIds, String tags) {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        
        if (maxMediatorClass == null) {
            // Init is the only core Max call that reports a missing class; it uses its own handler
            // with an empty payload instead of failure JSON.
            UnitySupport.invokeSendMessage(unityGameObjectName, unityMaxInitNotPerformedMethodName, "");
            return;
        }

        // The four arguments pass through unchanged in this order; the boolean goes as a primitive
        // boolean parameter.
        ReflectionUtils.invokeStaticMethod(maxMediatorClass, "init",
                new Class[] { String.class, boolean.class, String.class, String.class },
                new Object[] { userInfo, verboseLogging, adUnitIds, tags });
    }

    public static void setUserInfoMax(String userInfo)  {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            return;
        }

        // Without the class, the user info is dropped, and a later setUserInfoMax call is the only
        // way to supply it again.
        ReflectionUtils.invokeStaticMethod(maxMediatorClass, "setUserInfo",
                new Class[] { String.class },
                new Object[] { userInfo });
    }

    public static void grantGdprConsentMax() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            return;
        }

        // Both consent calls take no arguments, so empty type and argument arrays select the
        // no-parameter method.
        ReflectionUtils.invokeStaticMethod(maxMediatorClass, "grantGdprConsent",
                new Class[] { },
                new Object[] {  });
    }

    public static void revokeGdprConsentMax() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxMediatorClass, "revokeGdprConsent",
                new Class[] { },
                new Object[] {  });
    }

    public static String getGdprConsentStatusMax() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            // With no class present this returns the fixed text UNKNOWN; otherwise it returns
            // whatever string the mediator's getGdprConsentStatus yields.
            return "UNKNOWN";
        }

        return ReflectionUtils.invokeStaticMethodReturnString(maxMediatorClass, "getGdprConsentStatus",
                new Class[] { },
                new Object[] {  });
    }

    public static void setDataSharingConsentStatusMax(boolean consentGranted) {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            return;
        }

        // The consent flag goes as a primitive boolean parameter, unlike the String status the
        // Amazon version takes.
        ReflectionUtils.invokeStaticMethod(maxMediatorClass, "setDataSharingConsentStatus",
                new Class[] { boolean.class },
                new Object[] { consentGranted });
    }

    public static String getCountry() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            // An empty string stands for no class here, so callers cannot tell it apart from an
            // empty country returned by the mediator.
            return "";
        }

        return ReflectionUtils.invokeStaticMethodReturnString(maxMediatorClass, "getCountry",
                new Class[] { },
                new Object[] {  });
    }

    public static void showMaxMediationDebugger() {
        Class<?>  maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null) {
            return;
        }

        // Quietly does nothing when the Max core class is missing.
        ReflectionUtils.invokeStaticMethod(maxMediatorClass, "showMaxMediationDebugger",
                new Class[] { },
                new Object[] {  });
    }

    public static void setBannerLayoutMax(int x, int y, int width, int height) {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            return;
        }

        // Four positional ints here, compared with six for the Amazon banner layout.
        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "setBannerLayout",
                new Class[] { int.class, int.class, int.class, int.class },
                new Object[] { x, y, width, height });
    }

    public static void setBannerPlacementMax(String placementId) {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            return;
        }

        // The placement id goes to the banner class, not the core class, so it depends on the
        // banner mediator being present.
        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "setBannerPlacement",
                new Class[] { String.class },
                new Object[] { placementId });
    }

    /**
     * showAutomatically is forwarded as a primitive boolean. When the class is missing, the failure
     * goes to the banner load-failed handler.
     */
    public static void loadBannerMax(String adUnitId, boolean showAutomatically) {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    MaxLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameBannerLoadFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "loadBanner",
                new Class[] { String.class, boolean.class },
                new Object[] { adUnitId, showAutomatically });
    }

    public static void showBannerMax() {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            // Reports to the banner show-failed handler, yet reuses the load detail text, so the
            // message says only that the Max SDK is absent.
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    MaxLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameBannerShowFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "showBanner",
                new Class[] { },
                new Object[] {  });
    }

    /**
     * No message is sent when the class is missing, so a hide on an absent banner class is silent.
     */
    public static void hideBannerMax() {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "hideBanner",
                new Class[] { },
                new Object[] {  });
    }

    public static boolean isBannerAvailableMax() {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            // False means either no class or no banner ready; the result does not tell the two
            // apart.
            return false;
        }

        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                maxBannerMediatorClass, "isBannerAvailable", new Class[] { }, new Object[] { }
        );
    }

    public static void fadeOutBannerMax(float durationInSeconds) {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            return;
        }

        // The duration goes as a primitive float; the fade-in call below uses the same signature.
        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "fadeOutBanner",
                new Class[] { float.class },
                new Object[] { durationInSeconds });
    }

    public static void fadeInBannerMax(float durationInSeconds) {
        Class<?>  maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxBannerMediatorClass, "fadeInBanner",
                new Class[] { float.class },
                new Object[] { durationInSeconds });
    }

    public static void loadInterstitialMax(String adUnitId) {
        Class<?>  maxInterstitialMediatorClass = getMaxInterstitialMediatorClass();
        if (maxInterstitialMediatorClass == null) {
            // MEDIATOR_NOT_INITIALIZED plus the Max detail text goes to the interstitial
            // load-failed handler.
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    MaxLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameInterstitialLoadFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxInterstitialMediatorClass, "loadInterstitial",
                new Class[] { String.class },
                new Object[] { adUnitId });
    }

    public static boolean isInterstitialAvailableMax(String adUnitId) {
        Class<?>  maxInterstitialMediatorClass = getMaxInterstitialMediatorClass();
        if (maxInterstitialMediatorClass == null) {
            return false;
        }

        // The ad unit id takes part in the check, so availability is asked per unit, unlike the
        // banner check.
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                maxInterstitialMediatorClass, "isInterstitialAvailable", new Class[] { String.class }, new Object[] { adUnitId }
        );
    }

    public static void showInterstitialMax(String adUnitId, String placementId) {
        Class<?>  maxInterstitialMediatorClass = getMaxInterstitialMediatorClass();
        if (maxInterstitialMediatorClass == null) {
            // Showing with no class present is silent, unlike loading, so a failed show gets no
            // callback.
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxInterstitialMediatorClass, "showInterstitial",
                new Class[] { String.class, String.class },
                new Object[] { adUnitId, placementId });
    }

    public static void loadRewardedMax(String adUnitId) {
        Class<?>  maxRewardedMediatorClass = getMaxRewardedMediatorClass();
        if (maxRewardedMediatorClass == null) {
            // MEDIATOR_NOT_INITIALIZED plus the Max detail text goes to the rewarded load-failed
            // handler.
            String json = MediatorFailureReason.createJsonString(
                    MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
                    MaxLoadFailedReasonDetail);
            UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameRewardedLoadFailed, json);
            return;
        }

        ReflectionUtils.invokeStaticMethod(maxRewardedMediatorClass, "loadRewarded",
                new Class[] { String.class },
                new Object[] { adUnitId });
    }

    public static boolean isRewardedAvailableMax(String adUnitId) {
        Class<?>  maxRewardedMediatorClass = getMaxRewardedMediatorClass();
        if (maxRewardedMediatorClass == null) {
            // As with the interstitial check, false covers both a missing class and an ad that is
            // not ready.
            return false;
        }

        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                maxRewardedMediatorClass, "isRewardedAvailable", new Class[] { String.class }, new Object[] { adUnitId }
        );
    }

    public static void showRewardedMax(String adUnitId, String placementId, String customData) {
        Class<?>  maxRewardedMediatorClass = getMaxRewardedMediatorClass();
        if (maxRewardedMediatorClass == null) {
            // Quietly returns when the class is missing, sending no show-failed message.
            return;
        }

        // The three strings pass through unchanged and in order; customData is not inspected here.
        ReflectionUtils.invokeStaticMethod(maxRewardedMediatorClass, "showRewarded",
                new Class[] { String.class, String.class, String.class },
                new Object[] { adUnitId, placementId, customData });
    }
}
