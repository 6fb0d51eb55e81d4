// Stand-in for the Facebook Audience Network SDK class AudienceNetworkAds: SDK start-up, which
// has nothing to do here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
