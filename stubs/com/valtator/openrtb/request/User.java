// Stand-in for the Nimbus ad SDK's OpenRTB user object (com.valtator.openrtb.request.User): the
// user's GDPR consent, null until given.
package com.valtator.openrtb.request;

public class User {
    public Boolean did_consent;
}
