// Stand-in for the Nimbus ad SDK's user builder (com.adsbynimbus.openrtb.request.builders
// .AndroidUserBuilder): sets fields on the user it wraps.
package com.adsbynimbus.openrtb.request.builders;

import com.adsbynimbus.openrtb.request.User;

public class AndroidUserBuilder {
    private final User user;

    public AndroidUserBuilder(User user) {
        this.user = user;
    }

    public AndroidUserBuilder gdprDidConsent(boolean didConsent) {
        user.did_consent = didConsent;
        return this;
    }
}
