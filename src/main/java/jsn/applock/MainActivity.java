/*
 * Home screen with three cards that open the lock list, the theme screen and the settings screen,
 * each paired with an interstitial ad. It starts MyAppLockService on every creation and, on newer
 * Android versions, asks for usage access after a short delay when that permission is missing. A
 * grid of other apps comes from a JSON feed fetched by LoadAppsTask, which splits it into a first
 * page of six and a remainder and saves both to preferences as JSON. When offline, the grid falls
 * back to the saved first page. The static lists outlive the activity, so a recreated activity in
 * the same process reuses them without fetching again.
 */
package jsn.applock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        InterstitialAdListener {
    public static MainActivity current;
    public static ArrayList<HashMap<String, String>> primaryItems;
    public static ArrayList<HashMap<String, String>> secondaryItems;
    public static ArrayList<HashMap<String, String>> tertiaryItems;
    /**
     * Filled by LoadAppsTask and kept static, so onCreate shows it directly when it is not empty.
     */
    public static ArrayList<AppInfo> firstPageApps = new ArrayList<AppInfo>();
    public static ArrayList<AppInfo> remainingApps = new ArrayList<AppInfo>();
    static String KEY_DATA = "data";
    static String KEY_APP_NAME = "app_name";
    static String KEY_APP_LINK = "app_link";
    static String KEY_APP_ICON = "app_icon";
    static String KEY_ACCOUNT_LINK = "account_link";
    /**
     * Preference key for the entries after the first six; the first six are stored under
     * PREF_APP_LIST_MAIN.
     */
    public static String PREF_APP_GRID = "appgridback";
    CardView lockCard, themeCard, settingCard;
    TextView appNameText;
    private InterstitialAd interstitialAd;
    private TextView policyText;
    private LinearLayout nativeAdContainer;
    private Intent i;
    ImageView noInternetImage;
    private Typeface typeface;
    private AppListAdapter adapter;
    String PREF_APP_LIST_MAIN = "applistmain";
    JSONArray jsonApps = null;
    /**
     * Set to true only when the feed returned a JSON object; the offline path in onCreate sets it
     * to false.
     */
    boolean fromNetwork = false;
    GridView gridView;
    private boolean adShown = false;

    /**
     * Reads a list saved by saveAppList; when the key was never written the stored string is null
     * and Gson returns null, so callers must check for it.
     */
    public static ArrayList<AppInfo> loadAppList(Context ctx, String pref) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        Gson gson = new Gson();

        String jsonAppList = settings.getString(pref, null);
        ArrayList<AppInfo> obj = gson.fromJson(jsonAppList,
                new TypeToken<ArrayList<AppInfo>>() {
                }.getType());
        return obj;

    }


    /**
     * Sizes the grid so that all rows show at full height, measuring only the first cell and
     * assuming every cell is as tall. With an empty or missing adapter the layout is left
     * unchanged.
     */
    public static void fitGridHeight(final GridView gridView, final int desiredColumns) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter != null && gridViewAdapter.getCount() > 0) {
            int itemCount = gridViewAdapter.getCount();
            View listItem = gridViewAdapter.getView(0, null, gridView);
            // Measuring with zero specs lets the cell report the height it wants, unconstrained.
            listItem.measure(0, 0);
            int singleItemHeight = listItem.getMeasuredHeight();

            // With no more items than columns, the grid is a single row of one cell's height.
            if (itemCount > desiredColumns) {
                // Number of rows, rounded up for a partly filled last row
                float fullRows = itemCount / desiredColumns;
                int rows;

                // For example, 7 items in 3 columns: 7 / 3 is 2 in integer division and 7 % 3 is
                // 1, so rows is 3 and the height is three cells.
                if (itemCount % desiredColumns == 0) {
                    rows = (int) fullRows;
                } else {
                    rows = (int) (fullRows + 1);
                }

                singleItemHeight *= rows;
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = singleItemHeight;
            gridView.setLayoutParams(params);
            System.out.println("DD Height-" + singleItemHeight);

        }
    }

    /**
     * Rebuilds the grid from the in-memory first page, which LoadAppsTask filled or an earlier
     * instance left behind.
     */
    void showFirstPage(Context ctx) {
        adapter = new AppListAdapter(ctx, firstPageApps);
        gridView.setAdapter(adapter);
        fitGridHeight(gridView, 3);

    }

    /**
     * Stores the list as one JSON string under the given key; commit writes synchronously, so a
     * loadAppList call right afterwards sees it.
     */
    void saveAppList(Context ctx, ArrayList<AppInfo> list, String pref) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(pref, json);
        editor.commit();
    }

    /**
     * Unlike showFirstPage, this reads the saved first page from preferences and leaves the field
     * adapter untouched.
     */
    void showSavedList(Context ctx) {
        AppListAdapter adapter = new AppListAdapter(ctx,
                loadAppList(this, PREF_APP_LIST_MAIN));
        gridView.setAdapter(adapter);
        fitGridHeight(gridView, 3);
    }

    /**
     * True when at least one activity can handle the intent, which keeps startActivity from
     * failing on devices without that screen.
     */
    public boolean isIntentResolvable(final Intent intent) {
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> resolveInfo = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Opens the system usage-access screen with request code 5; nothing in this class reacts to
     * its result.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageSettings() {
        Intent usageSettingsIntent = new Intent(
                Settings.ACTION_USAGE_ACCESS_SETTINGS);
        usageSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(usageSettingsIntent, 5);
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null
                && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is shown as soon as it has loaded, without waiting for the user.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back opens the Exit activity instead of closing this one.
        startActivity(new Intent(this, Exit.class));


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cdLock:

                i = new Intent(MainActivity.this, ListApplicationActivity.class);
                // Each card starts its screen in a new task and triggers the interstitial held by
                // AdManager.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AdManager.showInterstitialAd(this);
                startActivity(i);
                break;

            case R.id.cdTheme:
                i = new Intent(MainActivity.this,
                        ThemeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AdManager.showInterstitialAd(this);
                startActivity(i);

                break;

            case R.id.cdSetting:

                i = new Intent(MainActivity.this, ApplockSettingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // The settings card shows the AdMob interstitial after starting its screen, and
                // only when one has finished loading.
                if (AdManager.adMobInterstitial.isLoaded()) {
                    AdManager.adMobInterstitial.show();
                }
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The AdMob interstitial is loaded on creation so it can be ready for the card taps.
        AdManager.loadAdMobInterstitial(this, AdManager.adMobExitUnitId);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        AdManager.loadNativeAd(this, nativeAdContainer);
        current = this;
        lockCard = (CardView) findViewById(R.id.cdLock);
        themeCard = (CardView) findViewById(R.id.cdTheme);
        settingCard = (CardView) findViewById(R.id.cdSetting);


        lockCard.setOnClickListener(this);
        themeCard.setOnClickListener(this);
        settingCard.setOnClickListener(this);

        // The lock service is started on every creation of this screen; it stops itself again when
        // nothing is locked.
        Intent serviceIntent = new Intent(MainActivity.this,
                MyAppLockService.class);
        startService(serviceIntent);
        policyText = (TextView) findViewById(R.id.txtpolicy);

        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy link does nothing while offline.
                if (isNetworkAvailable()) {
                    Uri uri = Uri.parse(AdManager.privacyPolicyUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            }
        });


        // Versions newer than KITKAT_WATCH need usage access to see the foreground app, so it is
        // requested here when missing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            if (!PermissionHelper.hasUsageStatsPermission(this)) {
                // The one-second delay lets the home screen appear before the permission dialog;
                // the dialog is shown only when the device has a usage-access settings screen to
                // send the user to.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent usageSettingsIntent = new Intent(
                                Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        if (isIntentResolvable(usageSettingsIntent)) {
                            PermissionHelper.showPermissionDialog(current);
                        }
                    }
                }, 1000);
            }
        }
        noInternetImage = (ImageView) findViewById(R.id.iv);
        appNameText = (TextView) findViewById(R.id.app_name);
        typeface = Typeface.createFromAsset(getAssets(), "font18.ttf");


        gridView = (GridView) findViewById(R.id.gridView1);
        // An empty first page means no earlier fetch in this process, so the feed is loaded online
        // or the saved copy is shown offline.
        if (firstPageApps.size() == 0) {
            if (AdManager.isNetworkAvailable(this)) {
                LoadAppsTask loadTask = new LoadAppsTask(AdManager.jsonDataUrl,
                        this);
                loadTask.execute(new String[0]);

            } else {
                fromNetwork = false;
                ArrayList<AppInfo> savedApps = loadAppList(this,
                        PREF_APP_LIST_MAIN);
                // Without a saved copy the grid keeps no adapter, which the visibility check below
                // turns into a hidden grid.
                if (savedApps != null) {
                    System.out
                            .println("DD-" + loadAppList(this, PREF_APP_LIST_MAIN));
                    showSavedList(this);
                }
            }
        } else {
            showFirstPage(this);
        }


        // The three item lists are replaced with empty ones on every creation.
        primaryItems = new ArrayList<HashMap<String, String>>();
        secondaryItems = new ArrayList<HashMap<String, String>>();
        tertiaryItems = new ArrayList<HashMap<String, String>>();
        if (isNetworkAvailable()) {
            noInternetImage.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

        } else {
            // Offline, the no-internet image is shown.
            noInternetImage.setVisibility(View.VISIBLE);
            // the saved apps, when there are any, still show offline
            gridView.setVisibility(gridView.getAdapter() == null ? View.GONE : View.VISIBLE);

        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View v,
                                    int position, long id) {
                try {
                    // The grid entry's packageName holds the link from the feed, which is opened
                    // with ACTION_VIEW; a bad link or a missing handler is ignored.
                    Uri uri = Uri.parse(((AppListAdapter) gridView.getAdapter()).apps.get(position).packageName);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial held by AdManager when this screen goes away.
        if (AdManager.interstitialAd != null) {
            AdManager.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    /**
     * Fetches the app feed off the main thread and builds the two app lists from its "data" array
     * on the main thread. The url is fixed at construction, so the execute arguments are not used
     * for the fetch.
     */
    private class LoadAppsTask extends AsyncTask {
        String url;
        JSONArray apps = new JSONArray();
        Context context;

        LoadAppsTask(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        protected JSONObject fetchJson(String... args) {
            // A failed fetch is passed on as null to parseApps, which then shows only what is
            // already in the lists.
            return new JsonFetcher().fetch(url);
        }

        protected void parseApps(JSONObject j) {
            if (j != null) {
                fromNetwork = true;
                try {
                    // A feed without a "data" array skips the whole loop but still reaches
                    // showFirstPage.
                    apps = j.getJSONArray(KEY_DATA);

                    for (int i = 0; i < apps.length(); i++) {
                        // an entry that lacks a field is skipped, and the rest still load
                        try {
                            AppInfo info = new AppInfo();
                            JSONObject obj = apps.getJSONObject(i);
                            String label = obj.getString(KEY_APP_NAME);
                            String pack = obj.getString(KEY_APP_LINK);
                            String appType = obj.getString(KEY_ACCOUNT_LINK);

                            String icon = obj.getString(KEY_APP_ICON);
                            info.setLabel(label);
                            info.setPackageName(pack);
                            info.setAppType(appType);
                            info.setIconName(icon);
                            // The first six entries fill the main grid, the rest are stored separately
                            if (i < 6) {
                                firstPageApps.add(info);
                                Collections.shuffle(firstPageApps);
                                // The list is shuffled and saved again after every added entry, so
                                // the stored copy always matches the list so far; the last save
                                // holds all of them.
                                saveAppList(context, firstPageApps, PREF_APP_LIST_MAIN);

                            } else if (i > 5) {
                                remainingApps.add(info);
                                Collections.shuffle(remainingApps);
                                saveAppList(context, remainingApps, PREF_APP_GRID);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not the fetch succeeded; after a failure the lists were cleared in
            // onPreExecute, so the grid is empty and fitGridHeight leaves its height alone.
            showFirstPage(context);

        }

        @Override
        protected Object doInBackground(Object[] args) {

            // The array passed to execute is cast back to String[] to match fetchJson's parameter.
            return fetchJson((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            parseApps((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the fetch keeps a second run from adding the same entries twice to
            // the static lists.
            firstPageApps.clear();
            remainingApps.clear();
        }
    }
}
