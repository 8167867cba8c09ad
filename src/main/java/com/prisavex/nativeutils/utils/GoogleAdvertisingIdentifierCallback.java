/*
 * Callback that receives an advertising identifier and its limit-tracking flag.
 */
package com.prisavex.nativeutils.utils;

public interface GoogleAdvertisingIdentifierCallback {
	public void OnGoogleAdvertisingIdentifierCallback(String adId, boolean is_limited_ad_tracking_enabled);
}
