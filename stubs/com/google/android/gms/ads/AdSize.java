// Stand-in for the Google Mobile Ads service, which no registry serves: ads never fill.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
