/*
 * Holds app-wide static state: ad objects from the com.facebook.ads and com.google.android.gms.ads
 * libraries, their ids, drawable id arrays for the lock screens and themes, and lock-screen source
 * flags. Each ad method builds a fresh ad object, stores it in its static field and starts a load.
 * Earlier instances are only replaced, not released. showInterstitialAd, loadBannerAd and
 * loadAdMobBanner do nothing when isNetworkAvailable is false, while loadAdMobInterstitial and
 * loadNativeAd load regardless. Banner and native loaders add their views to a container the
 * caller passes in.
 */
package jsn.applock;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

public class AdManager {

    //App attributes
    public static NativeAd nativeAd;
    public static Bitmap cachedBitmap;
    /**
     * Replaced on every showInterstitialAd call; its listener shows whatever instance this field
     * holds when loading completes.
     */
    public static InterstitialAd interstitialAd;
    public static AdView bannerAd;

    /** Index of the theme last tapped in ThemeActivity's grids. */
    public static int selectedTheme;
    /**
     * Eight ids, with position 0 holding number_1, so a 0-based index k selects the picture
     * numbered k+1.
     */
    public static Integer[] numberIcons = new Integer[]{R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
            R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8};

    public static Integer[] patternIcons = new Integer[]{R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3,
            R.drawable.pattern_4, R.drawable.pattern_5, R.drawable.pattern_6, R.drawable.pattern_7, R.drawable.pattern_8};

    //theme buttons image arrays
    public static Integer[] theme1Buttons = new Integer[]{R.drawable.theme_1_btn_0, R.drawable.theme_1_btn_1, R.drawable.theme_1_btn_2, R.drawable.theme_1_btn_3, R.drawable.theme_1_btn_4, R.drawable.theme_1_btn_5, R.drawable.theme_1_btn_6, R.drawable.theme_1_btn_7, R.drawable.theme_1_btn_8, R.drawable.theme_1_btn_9, R.drawable.ic_arrow_back_theme_1};
    /**
     * Each themeNButtons array holds 11 ids: index d (0–9) is the button for digit d, and index 10
     * is the back arrow, which every theme takes from theme 1.
     */
    public static Integer[] theme2Buttons = new Integer[]{R.drawable.theme_2_btn_0, R.drawable.theme_2_btn_1, R.drawable.theme_2_btn_2, R.drawable.theme_2_btn_3, R.drawable.theme_2_btn_4, R.drawable.theme_2_btn_5, R.drawable.theme_2_btn_6, R.drawable.theme_2_btn_7, R.drawable.theme_2_btn_8, R.drawable.theme_2_btn_9, R.drawable.ic_arrow_back_theme_1};
    public static Integer[] theme3Buttons = new Integer[]{R.drawable.theme_3_btn_0, R.drawable.theme_3_btn_1, R.drawable.theme_3_btn_2, R.drawable.theme_3_btn_3, R.drawable.theme_3_btn_4, R.drawable.theme_3_btn_5, R.drawable.theme_3_btn_6, R.drawable.theme_3_btn_7, R.drawable.theme_3_btn_8, R.drawable.theme_3_btn_9, R.drawable.ic_arrow_back_theme_1};
    public static Integer[] theme4Buttons = new Integer[]{R.drawable.theme_4_btn_0, R.drawable.theme_4_btn_1, R.drawable.theme_4_btn_2, R.drawable.theme_4_btn_3, R.drawable.theme_4_btn_4, R.drawable.theme_4_btn_5, R.drawable.theme_4_btn_6, R.drawable.theme_4_btn_7, R.drawable.theme_4_btn_8, R.drawable.theme_4_btn_9, R.drawable.ic_arrow_back_theme_1};
    public static Integer[] theme5Buttons = new Integer[]{R.drawable.theme_5_btn_0, R.drawable.theme_5_btn_1, R.drawable.theme_5_btn_2, R.drawable.theme_5_btn_3, R.drawable.theme_5_btn_4, R.drawable.theme_5_btn_5, R.drawable.theme_5_btn_6, R.drawable.theme_5_btn_7, R.drawable.theme_5_btn_8, R.drawable.theme_5_btn_9, R.drawable.ic_arrow_back_theme_1};
    public static Integer[] theme6Buttons = new Integer[]{R.drawable.theme_6_btn_0, R.drawable.theme_6_btn_1, R.drawable.theme_6_btn_2, R.drawable.theme_6_btn_3, R.drawable.theme_6_btn_4, R.drawable.theme_6_btn_5, R.drawable.theme_6_btn_6, R.drawable.theme_6_btn_7, R.drawable.theme_6_btn_8, R.drawable.theme_6_btn_9, R.drawable.ic_arrow_back_theme_1};
    public static Integer[] theme7Buttons = new Integer[]{R.drawable.theme_7_btn_0, R.drawable.theme_7_btn_1, R.drawable.theme_7_btn_2, R.drawable.theme_7_btn_3, R.drawable.theme_7_btn_4, R.drawable.theme_7_btn_5, R.drawable.theme_7_btn_6, R.drawable.theme_7_btn_7, R.drawable.theme_7_btn_8, R.drawable.theme_7_btn_9, R.drawable.ic_arrow_back_theme_1};
    public static Integer[] theme8Buttons = new Integer[]{R.drawable.theme_8_btn_0, R.drawable.theme_8_btn_1, R.drawable.theme_8_btn_2, R.drawable.theme_8_btn_3, R.drawable.theme_8_btn_4, R.drawable.theme_8_btn_5, R.drawable.theme_8_btn_6, R.drawable.theme_8_btn_7, R.drawable.theme_8_btn_8, R.drawable.theme_8_btn_9, R.drawable.ic_arrow_back_theme_1};

    /**
     * Within this class only adMobBannerUnitId is read, by loadAdMobBanner; loadAdMobInterstitial
     * takes its unit id as an argument instead.
     */
    public static String adMobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String adMobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String adMobNativeUnitId = "YOUR_ADMOB_NATIVE_UNIT_ID";
    public static String adMobRewardUnitId = "YOUR_ADMOB_REWARD_UNIT_ID";
    public static String adMobExitUnitId = "YOUR_ADMOB_EXIT_UNIT_ID";
    public static String adMobResultUnitId = "YOUR_ADMOB_RESULT_UNIT_ID";

    /**
     * Read by loadNativeAd (native), showInterstitialAd (interstitial) and loadBannerAd (banner).
     */
    public static String fbNativeAdId = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String fbInterstitialAdId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String fbBannerAdId = "YOUR_FB_BANNER_PLACEMENT_ID";

    /**
     * Who opened the pattern / passcode lock screen: 5 for the app's own launch (SplashActivity),
     * 0 for the lock service.
     */
    public static int patternLockSource = 0;
    public static int passcodeLockSource = 0;

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=jsn.applock";
    public static String privacyPolicyUrl = "https://www.developer.example/privacy-policy";

    public static com.google.android.gms.ads.AdView adMobBannerView;
    /**
     * Must stay set after loadAdMobInterstitial returns, because the onAdClosed listener reloads
     * through this static field.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    
    public static String jsonDataUrl = "http://www.developer.example/json_data/app_12.php";

    /**
     * Counts a network that is still connecting as available, so a request may go out before the
     * link is fully up; returns false when there is no active network. getActiveNetworkInfo needs
     * the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Loads and then shows the ad straight from onAdLoaded, with no preloading, so it appears
     * whenever loading finishes. onError is empty, so a failed load shows nothing and reports
     * nothing.
     */
    public static void showInterstitialAd(Context context) {
        if (isNetworkAvailable(context)) {
            interstitialAd = new InterstitialAd(context, AdManager.fbInterstitialAdId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Goes through the static field, so if another call replaced it meanwhile, the
                    // newer instance is the one shown.
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            interstitialAd.loadAd();
        }
    }

    /**
     * The AdView is added to the container before any ad arrives, so the container gains a view
     * even if loading fails. Each call adds one more view. All listener callbacks are empty.
     */
    public static void loadBannerAd(Context context, RelativeLayout adContainer) {
        if (isNetworkAvailable(context)) {
            // Instantiate an AdView view
            bannerAd = new AdView(context, AdManager.fbBannerAdId, AdSize.BANNER_HEIGHT_50);

            // Add the ad view to your activity layout
            adContainer.addView(bannerAd);

            // Request an ad
            bannerAd.loadAd();

            // Set an ad listener to handle callbacks
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Initiate a request to load an ad.
            bannerAd.loadAd();
        }
    }

    /**
     * SMART_BANNER sizes the banner to the screen width. The view is added before the request, and
     * nothing is added when offline.
     */
    public static void loadAdMobBanner(final Context context, RelativeLayout adContainer) {

        if (isNetworkAvailable(context)) {

            adMobBannerView = new com.google.android.gms.ads.AdView(context);
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adMobBannerView.setAdUnitId(adMobBannerUnitId);
            adContainer.addView(adMobBannerView);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adMobBannerView.loadAd(adRequest);
        }
    }

    /**
     * Only preloads into adMobInterstitial and never shows it, so a caller must show it later. The
     * first request registers two test-device hashes. The reload in onAdClosed builds a plain
     * request without them. The listener is attached after loadAd is called.
     */
    public static void loadAdMobInterstitial(final Context context, String id) {

        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(id);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // preload the next interstitial once this one is closed
                AdManager.adMobInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        });
    }

    /**
     * Has no network check. On success it renders a HEIGHT_300 template and appends it to adView.
     * On error nothing is added, so the container keeps its current children.
     */
    public static void loadNativeAd(Context context, LinearLayout adView) {
        nativeAd = new NativeAd(context, AdManager.fbNativeAdId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                View bannerAdView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);
                adView.addView(bannerAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }
}
