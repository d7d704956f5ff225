// Stand-in for the Google Mobile Ads service, which no registry serves: ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain empty view: a load ends without an ad. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Without an ad the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Issues no request, unlike the real loadAd, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
