// Stand-in for the Google Mobile Ads service, which no registry serves: ads never fill.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
