// Stand-in for the Nimbus ad SDK's OpenRTB user object (com.adsbynimbus.openrtb.request.User): the
// user's GDPR consent, null until given.
package com.adsbynimbus.openrtb.request;

public class User {
    public Boolean did_consent;
}
