// Stand-in for the Facebook Audience Network ad service, which no registry serves: ads never fill.
package com.facebook.ads;

import android.content.Context;

/** Never loads, so its listener hears of no ad. */
public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}
