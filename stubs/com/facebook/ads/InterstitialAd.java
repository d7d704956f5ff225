// Stand-in for the Facebook Audience Network ad service, which no registry serves: ads never fill.
package com.facebook.ads;

import android.content.Context;

/** Never loads: isAdLoaded answers false and show does nothing. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /**
     * Sends no request, so the listener never hears back, unlike the real class.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
