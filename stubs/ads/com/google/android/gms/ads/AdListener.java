// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
