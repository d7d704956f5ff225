// Stand-in for the Facebook Audience Network ad service, which no registry serves: ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain empty view: a load ends without an ad. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    /** Without an ad the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Does nothing, so the listener is never called back, unlike the real loadAd.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
