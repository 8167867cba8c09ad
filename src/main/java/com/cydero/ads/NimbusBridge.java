/*
 * Static entry points that forward ad calls to mediator classes found by name at runtime, so the
 * calls compile whether or not those classes are packaged. Each public method gets its class from
 * a lazy getter. The getter caches either the found Class or a not-found flag. The method then
 * calls a static method of the same purpose through ReflectionUtils, passing an explicit
 * parameter-type array. When the class is absent, every load call and initNimbus report to the
 * listener game object through UnitySupport. The availability and existence queries return false,
 * and every other call returns without effect.
 */
package com.cydero.ads;

import com.cydero.ads.utils.MediatorFailureReason;
import com.cydero.ads.utils.ReflectionUtils;
import com.cydero.unity.UnitySupport;

@SuppressWarnings("UnusedDeclaration")
public class NimbusBridge
{

	//----------------------------------------------------------
	// Member variables
	//----------------------------------------------------------

	private static final String unityGameObjectName = "AdsEventsListener";
	/**
	 * Names of listener methods reached through UnitySupport.invokeSendMessage as plain strings,
	 * so renaming a handler on the receiving object means changing these constants too.
	 */
	private static final String managingMethodNameNimbusInitNotPerformed = "HandleNimbusInitializationNotPerformed";
	private static final String managingMethodNameBannerRtbFailed = "HandleBannerRtbFailed";
	/**
	 * The interstitial and rewarded handlers are shared by both mediator families, so a failure
	 * from either family lands in the same listener method.
	 */
	private static final String managingMethodNameInterstitialRtbLoadFailed = "HandleInterstitialRtbLoadFailed";
	private static final String managingMethodNameRewardedRtbLoadFailed = "HandleRewardedRtbLoadFailed";

	/**
	 * Detail text put into the failure JSON for every load call whose mediator class cannot be
	 * found, whatever the ad type or family.
	 */
	private static final String NimbusLoadFailedReasonDetail = "Cydero Nimbus SDK not present";

	/**
	 * Stays null both before the first lookup and after a failed one, which is why a separate
	 * not-found flag sits beside it.
	 */
	private static Class<?> NimbusMediatorClass = null;
	/**
	 * Set once a lookup returned null so later calls skip the by-name lookup; nothing here ever
	 * resets it, so the outcome of the first lookup holds for the rest of the process.
	 */
	private static boolean NimbusMediatorClassNotFound;
	/**
	 * Resolved only at runtime, so a typo in this name does not fail the build; it just makes the
	 * matching getter return null and the bridge calls go quiet.
	 */
	private static final String NimbusMediatorClassName = "com.cydero.ads.networks.nimbus.NimbusMediator";
	private static Class<?> NimbusBannerMediatorClass = null;
	private static boolean NimbusBannerMediatorClassNotFound;
	private static final String NimbusBannerMediatorClassName = "com.cydero.ads.networks.nimbus.banner.NimbusBannerMediator";
	private static Class<?> NimbusInterstitialMediatorClass = null;
	private static boolean NimbusInterstitialMediatorClassNotFound;
	private static final String NimbusInterstitialMediatorClassName = "com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator";
	private static Class<?> NimbusRewardedMediatorClass = null;
	private static boolean NimbusRewardedMediatorClassNotFound;
	private static final String NimbusRewardedMediatorClassName = "com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator";

	/**
	 * A second mediator family, cached the same way as the fields above; its rewarded and
	 * interstitial classes are used only by the two load calls at the end.
	 */
	private static Class<?> AmazonNimbusMediatorClass = null;
	private static boolean AmazonNimbusMediatorClassNotFound;
	private static final String AmazonNimbusMediatorClassName = "com.cydero.ads.networks.amazon.AmazonNimbusMediator";
	private static Class<?> AmazonNimbusRewardedMediatorClass = null;
	private static boolean AmazonNimbusRewardedMediatorClassNotFound;
	private static final String AmazonNimbusRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewarded.AmazonNimbusRewardedMediator";
	private static Class<?> AmazonNimbusInterstitialMediatorClass = null;
	private static boolean AmazonNimbusInterstitialMediatorClassNotFound;
	private static final String AmazonNimbusInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonNimbusInterstitialMediator";

	//----------------------------------------------------------
	// Class methods
	//----------------------------------------------------------

	private static Class<?> getNimbusMediatorClass()
	{
		// The lookup runs only once. For example, with the class absent, the first call gets null
		// and sets the flag to true. The second call sees the flag and returns null without
		// calling ReflectionUtils again.
		if (NimbusMediatorClass == null && !NimbusMediatorClassNotFound)
		{
			NimbusMediatorClass = ReflectionUtils.getClassForName(NimbusMediatorClassName);
			// The flag is derived from the lookup result rather than set in a catch block, so
			// absence must show up as a null return from getClassForName.
			NimbusMediatorClassNotFound = (NimbusMediatorClass == null);
		}

		return NimbusMediatorClass;
	}

	/**
	 * Same cache-or-flag pattern, keyed to the banner class; the banner, interstitial and rewarded
	 * classes are resolved independently, so one can be present while another is missing.
	 */
	private static Class<?> getNimbusBannerMediatorClass()
	{
		if (NimbusBannerMediatorClass == null && !NimbusBannerMediatorClassNotFound)
		{
			NimbusBannerMediatorClass = ReflectionUtils.getClassForName(NimbusBannerMediatorClassName);
			NimbusBannerMediatorClassNotFound = (NimbusBannerMediatorClass == null);
		}

		return NimbusBannerMediatorClass;
	}

	private static Class<?> getNimbusInterstitialMediatorClass()
	{
		if (NimbusInterstitialMediatorClass == null && !NimbusInterstitialMediatorClassNotFound)
		{
			NimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(NimbusInterstitialMediatorClassName);
			NimbusInterstitialMediatorClassNotFound = (NimbusInterstitialMediatorClass == null);
		}

		return NimbusInterstitialMediatorClass;
	}

	private static Class<?> getNimbusRewardedMediatorClass()
	{
		if (NimbusRewardedMediatorClass == null && !NimbusRewardedMediatorClassNotFound)
		{
			NimbusRewardedMediatorClass = ReflectionUtils.getClassForName(NimbusRewardedMediatorClassName);
			NimbusRewardedMediatorClassNotFound = (NimbusRewardedMediatorClass == null);
		}

		return NimbusRewardedMediatorClass;
	}

	/**
	 * Also backs existsAmazonNimbusMediator, so that check performs and caches the lookup used
	 * later by init and consent calls.
	 */
	private static Class<?> getAmazonNimbusMediatorClass()
	{
		if (AmazonNimbusMediatorClass == null && !AmazonNimbusMediatorClassNotFound)
		{
			AmazonNimbusMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusMediatorClassName);
			AmazonNimbusMediatorClassNotFound = (AmazonNimbusMediatorClass == null);
		}

		return AmazonNimbusMediatorClass;
	}

	private static Class<?> getAmazonNimbusRewardedMediatorClass()
	{
		if (AmazonNimbusRewardedMediatorClass == null && !AmazonNimbusRewardedMediatorClassNotFound)
		{
			AmazonNimbusRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusRewardedMediatorClassName);
			AmazonNimbusRewardedMediatorClassNotFound = (AmazonNimbusRewardedMediatorClass == null);
		}

		return AmazonNimbusRewardedMediatorClass;
	}

	private static Class<?> getAmazonNimbusInterstitialMediatorClass()
	{
		if (AmazonNimbusInterstitialMediatorClass == null && !AmazonNimbusInterstitialMediatorClassNotFound)
		{
			AmazonNimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusInterstitialMediatorClassName);
			AmazonNimbusInterstitialMediatorClassNotFound = (AmazonNimbusInterstitialMediatorClass == null);
		}

		return AmazonNimbusInterstitialMediatorClass;
	}

	//---------------------------------------------------------------------
	// Cydero ads bridge implementations for Unity - Nimbus mediator logic
	//---------------------------------------------------------------------

	//General Nimbus

	public static void initNimbus(String appId, String appKey, boolean isDebugOn)
	{
		Class<?> nimbusMediatorClass = getNimbusMediatorClass();

		// The listener is told initialization was skipped; the payload is an empty string, not the
		// failure JSON the load methods send.
		if (nimbusMediatorClass == null)
		{
			UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameNimbusInitNotPerformed, "");
			return;
		}

		// The type array lists boolean.class as a primitive, so the target must declare a
		// primitive boolean parameter; isDebugOn is autoboxed into the Object array.
		ReflectionUtils.invokeStaticMethod(nimbusMediatorClass,
				"init",
				new Class[]{String.class, String.class, boolean.class},
				new Object[]{appId, appKey, isDebugOn});
	}

	public static void setNimbusGdprConsent(boolean hasUserConsent)
	{
		Class<?> nimbusMediatorClass = getNimbusMediatorClass();

		// With no class the consent value is dropped without notice, since nothing here keeps it
		// for a later call.
		if (nimbusMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusMediatorClass,
				"setGdprConsent",
				new Class[]{boolean.class},
				new Object[]{hasUserConsent});
	}

	public static void setDataSharingConsentStatusNimbus(String status)
	{
		Class<?> nimbusMediatorClass = getNimbusMediatorClass();

		if (nimbusMediatorClass == null)
		{
			return;
		}

		// The status string is forwarded unchanged; its value is not checked here.
		ReflectionUtils.invokeStaticMethod(nimbusMediatorClass,
				"setDataSharingConsentStatus",
				new Class[]{String.class},
				new Object[]{status});
	}

	//Banners

	public static void setBannerLayoutNimbus(int positionX, int positionY, int width, int height)
	{
		Class<?> nimbusBannerMediatorClass = getNimbusBannerMediatorClass();

		if (nimbusBannerMediatorClass == null)
		{
			return;
		}

		// Position and size go through as-is in the order x, y, width, height, with no unit
		// conversion or range check here.
		ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass,
				"setBannerLayout",
				new Class[]{int.class, int.class, int.class, int.class},
				new Object[]{positionX, positionY, width, height});
	}

	public static void loadBannerNimbus(String placementId)
	{
		Class<?> nimbusBannerMediatorClass = getNimbusBannerMediatorClass();

		if (nimbusBannerMediatorClass == null)
		{
			// The failure reason is a JSON string built from the not-initialized code and the
			// fixed detail text, sent to the banner handler so the caller sees a load failure
			// rather than silence.
			String failureReason = MediatorFailureReason.createJsonString(
					MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
					NimbusLoadFailedReasonDetail);
			UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameBannerRtbFailed, failureReason);
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass,
				"loadBanner",
				new Class[]{String.class},
				new Object[]{placementId});
	}

	public static void fadeOutBannerNimbus(float duration)
	{
		Class<?> nimbusBannerMediatorClass = getNimbusBannerMediatorClass();

		if (nimbusBannerMediatorClass == null)
		{
			return;
		}

		// float.class must match the float parameter of the target; both fade methods share this
		// one-float signature.
		ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass,
				"fadeOutBanner",
				new Class[]{float.class},
				new Object[]{duration});
	}

	public static void fadeInBannerNimbus(float duration)
	{
		Class<?> nimbusBannerMediatorClass = getNimbusBannerMediatorClass();

		if (nimbusBannerMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass,
				"fadeInBanner",
				new Class[]{float.class},
				new Object[]{duration});
	}

	public static void hideBannerNimbus()
	{
		Class<?> nimbusBannerMediatorClass = getNimbusBannerMediatorClass();

		if (nimbusBannerMediatorClass == null)
		{
			return;
		}

		// Empty type and argument arrays select the no-argument form of the target method.
		ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass,
				"hideBanner",
				new Class[]{},
				new Object[]{});
	}

	//Interstitials

	public static void loadInterstitialNimbus(String placementId, float priceFloor)
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			String failureReason = MediatorFailureReason.createJsonString(
					MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
					NimbusLoadFailedReasonDetail);
			// Reports through the interstitial handler, the same one the second family's
			// interstitial load uses.
			UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameInterstitialRtbLoadFailed, failureReason);
			return;
		}

		// The price floor here is a float, while setInterstitialLoadTimeOut takes a double. Each
		// type must match its own target signature.
		ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass,
				"loadInterstitial",
				new Class[]{String.class, float.class},
				new Object[]{placementId, priceFloor});
	}

	public static void showInterstitialNimbus()
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			// Showing with no class is a silent no-op; isInterstitialAvailableNimbus returns false
			// in the same case, so callers can check it first.
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass,
				"showInterstitial",
				new Class[]{},
				new Object[]{});
	}

	public static boolean isInterstitialAvailableNimbus()
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			return false;
		}

		// The result passes straight through from the target's isInterstitialAvailable; false is
		// returned above only when the class is missing.
		return ReflectionUtils.invokeStaticMethodReturnBoolean(nimbusInterstitialMediatorClass,
				"isInterstitialAvailable",
				new Class[]{},
				new Object[]{});
	}

	public static void dismissInterstitialNimbus()
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass,
				"dismissInterstitial",
				new Class[]{},
				new Object[]{});
	}

	public static void setNimbusInterstitialCloseButtonDelay(double interstitialCloseButtonDelay)
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			return;
		}

		// The delay is declared double here, unlike the float used by the fade methods, so the
		// type array keeps double.class to match.
		ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass,
				"setInterstitialCloseButtonDelay",
				new Class[]{double.class},
				new Object[]{interstitialCloseButtonDelay});
	}

	public static void setNimbusInterstitialVideoDuration(int minVideoDuration, int maxVideoDuration)
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			return;
		}

		// Minimum and maximum go in that order and are not compared here, so a minimum above the
		// maximum reaches the target unchanged.
		ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass,
				"setInterstitialVideoDuration",
				new Class[]{int.class, int.class},
				new Object[]{minVideoDuration, maxVideoDuration});
	}

	public static void setNimbusInterstitialLoadTimeOut(double loadTimeOut)
	{
		Class<?> nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();

		if (nimbusInterstitialMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass,
				"setInterstitialLoadTimeOut",
				new Class[]{double.class},
				new Object[]{loadTimeOut});
	}

	//Rewarded ads

	public static void loadRewardedNimbus(String placementId, float priceFloor)
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			String failureReason = MediatorFailureReason.createJsonString(
					MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
					NimbusLoadFailedReasonDetail);
			// Rewarded load failures go to the rewarded handler, the same one the second family's
			// rewarded load uses.
			UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameRewardedRtbLoadFailed, failureReason);
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass,
				"loadRewarded",
				new Class[]{String.class, float.class},
				new Object[]{placementId, priceFloor});
	}

	public static void showRewardedNimbus()
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass,
				"showRewarded",
				new Class[]{},
				new Object[]{});
	}

	public static boolean isRewardedAvailableNimbus()
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			// Same false default as the interstitial query when the class cannot be found.
			return false;
		}

		return ReflectionUtils.invokeStaticMethodReturnBoolean(nimbusRewardedMediatorClass,
				"isRewardedAvailable",
				new Class[]{},
				new Object[]{});
	}

	public static void dismissRewardedNimbus()
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass,
				"dismissRewarded",
				new Class[]{},
				new Object[]{});
	}

	public static void setNimbusRewardedCloseButtonDelay(double rewardedCloseButtonDelay)
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass,
				"setRewardedCloseButtonDelay",
				new Class[]{double.class},
				new Object[]{rewardedCloseButtonDelay});
	}

	public static void setNimbusRewardedVideoDuration(int minVideoDuration, int maxVideoDuration)
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			return;
		}

		// Same min-then-max order as the interstitial setter, also forwarded without comparing the
		// two values.
		ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass,
				"setRewardedVideoDuration",
				new Class[]{int.class, int.class},
				new Object[]{minVideoDuration, maxVideoDuration});
	}

	public static void setNimbusRewardedLoadTimeOut(double loadTimeOut)
	{
		Class<?> nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();

		if (nimbusRewardedMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass,
				"setRewardedLoadTimeOut",
				new Class[]{double.class},
				new Object[]{loadTimeOut});
	}

	//---------------------------------------------------------------------
	// Cydero ads bridge implementations for Unity - Amazon Nimbus mediator logic
	//---------------------------------------------------------------------

	//General Amazon Nimbus

	public static boolean existsAmazonNimbusMediator()
	{
		// Resolves and caches the base class as a side effect; returns false at once if an earlier
		// lookup already recorded it as missing.
		return getAmazonNimbusMediatorClass() != null;
	}

	public static void initAmazonNimbus(String appKey, boolean isDebugOn)
	{
		Class<?> amazonNimbusMediatorClass = getAmazonNimbusMediatorClass();

		// Unlike initNimbus, a missing class sends no message to the listener, so the caller gets
		// no signal that init was skipped.
		if (amazonNimbusMediatorClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(amazonNimbusMediatorClass,
				"init",
				new Class[]{String.class, boolean.class},
				new Object[]{appKey, isDebugOn});
	}

	public static void setDataSharingConsentStatusAmazonNimbus(String status)
	{
		Class<?> amazonNimbusMediatorClass = getAmazonNimbusMediatorClass();

		if (amazonNimbusMediatorClass == null)
		{
			return;
		}

		// Calls the same-named method as setDataSharingConsentStatusNimbus but on this family's
		// base class, so each family must be given the status separately.
		ReflectionUtils.invokeStaticMethod(amazonNimbusMediatorClass,
				"setDataSharingConsentStatus",
				new Class[]{String.class},
				new Object[]{status});
	}

	// Rewarded ads

	public static void loadRewardedAmazonNimbus(String placementId, String slotUuid, float priceFloor)
	{
		Class<?> amazonNimbusRewardedMediatorClass = getAmazonNimbusRewardedMediatorClass();

		if (amazonNimbusRewardedMediatorClass == null)
		{
			// Sends the same handler name and the same JSON as loadRewardedNimbus, so the listener
			// cannot tell from the message which family failed.
			String failureReason = MediatorFailureReason.createJsonString(
					MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
					NimbusLoadFailedReasonDetail);
			UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameRewardedRtbLoadFailed, failureReason);
			return;
		}

		// The placement id goes before the slot UUID. Both are Strings, so swapping them still
		// finds the method.
		ReflectionUtils.invokeStaticMethod(amazonNimbusRewardedMediatorClass,
				"loadRewarded",
				new Class[]{String.class, String.class, float.class},
				new Object[]{placementId, slotUuid, priceFloor});
	}

	// Interstitial ads

	public static void loadInterstitialAmazonNimbus(String placementId, String slotUuid, float priceFloor)
	{
		Class<?> amazonNimbusInterstitialMediatorClass = getAmazonNimbusInterstitialMediatorClass();

		if (amazonNimbusInterstitialMediatorClass == null)
		{
			String failureReason = MediatorFailureReason.createJsonString(
					MediatorFailureReason.MEDIATOR_NOT_INITIALIZED,
					NimbusLoadFailedReasonDetail);
			// Likewise shares the interstitial handler and payload with loadInterstitialNimbus.
			UnitySupport.invokeSendMessage(unityGameObjectName, managingMethodNameInterstitialRtbLoadFailed, failureReason);
			return;
		}

		// The type array lists two Strings and a float, so the target needs exactly that
		// three-parameter signature.
		ReflectionUtils.invokeStaticMethod(amazonNimbusInterstitialMediatorClass,
				"loadInterstitial",
				new Class[]{String.class, String.class, float.class},
				new Object[]{placementId, slotUuid, priceFloor});
	}
}
