// Stand-in for Google Mobile Ads' AdListener: the ad events that Quiz overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
