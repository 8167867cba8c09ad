/*
 * Forwards setup and user-id calls to a helper class found by name at runtime. The class, or a
 * not-found flag, is cached on first use. When the class is absent, init tells the listener game
 * object with an empty payload, while setting the user id returns silently.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;
import com.cydero.unity.UnitySupport;

public class SoomlaBridge
{
	//----------------------------------------------------------
	// Member variables
	//----------------------------------------------------------

	private static final String unityManagingGameObjectName = "AdsEventsListener";
	private static final String managingMethodNameSoomlaInitNotPerformed = "HandleSoomlaInitializationNotPerformed";

	private static Class<?> SoomlaHelperClass = null;
	/**
	 * Set after a null lookup so later calls skip finding the class again; never cleared here.
	 */
	private static boolean SoomlaHelperClassNotFound;
	private static final String SoomlaHelperClassName = "com.cydero.ads.services.soomla.SoomlaHelper";

	//----------------------------------------------------------
	// Class methods
	//----------------------------------------------------------

	private static Class<?> getSoomlaHelperClass()
	{
		// For example, with the class absent, the first call sets the flag to true, and later
		// calls return null without a lookup.
		if (SoomlaHelperClass == null && !SoomlaHelperClassNotFound)
		{
			SoomlaHelperClass = ReflectionUtils.getClassForName(SoomlaHelperClassName);
			SoomlaHelperClassNotFound = (SoomlaHelperClass == null);
		}

		return SoomlaHelperClass;
	}

	//---------------------------------------------------------------------
	// Cydero ads bridge implementations for Unity - Soomla helper logic
	//---------------------------------------------------------------------

	public static void initSoomla(String soomlaPublicKey, String customParameters)
	{
		Class<?> soomlaHelperClass = getSoomlaHelperClass();

		if (soomlaHelperClass == null)
		{
			UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameSoomlaInitNotPerformed, "");
			return;
		}

		ReflectionUtils.invokeStaticMethod(soomlaHelperClass,
				"init",
				new Class[]{String.class, String.class},
				new Object[]{soomlaPublicKey, customParameters});
	}

	public static void setSoomlaUserId(String userId)
	{
		Class<?> soomlaHelperClass = getSoomlaHelperClass();

		// A silent no-op when the class is missing; the id is not kept for a later call.
		if (soomlaHelperClass == null)
		{
			return;
		}

		ReflectionUtils.invokeStaticMethod(soomlaHelperClass,
				"setUserId",
				new Class[]{String.class},
				new Object[]{userId});
	}
}
