// Stand-in for the Facebook Audience Network ad service, which no registry serves: ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }

    /** An empty view: there is never an ad to render. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
