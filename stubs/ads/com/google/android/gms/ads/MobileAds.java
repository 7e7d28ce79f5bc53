// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Sets up nothing here, unlike the SDK's startup call.
     */
    public static void initialize(Context context, String appId) {
    }
}
