// Stand-in for Google Mobile Ads (not served here): the call LaunchActivity makes, doing nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Unlike MobileAds, this initializes nothing.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
