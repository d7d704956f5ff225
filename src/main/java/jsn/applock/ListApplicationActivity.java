/*
 * Lets the user pick which installed apps are locked and persists each choice through
 * LockedAppStore as soon as an item is tapped. On first use it sends the user to SetAppPwdActivity
 * and closes itself if no password is chosen. On pause it hands the current selection to
 * MyAppLockService: it starts the service and asks it to reload its list when anything is locked,
 * or asks it to stop when nothing is. A one-shot timer then closes this screen if the user has
 * left it, taken a call or turned the screen off. It also keeps the screen awake while open.
 */
package jsn.applock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jsn.applock.applist.AppItem;
import jsn.applock.applist.AppListAdapter;

public class ListApplicationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AppListAdapter.AppSelectionListener {

    TextView infoText;
    public static AppListAdapter adapter;
    /**
     * Latest instance of this activity, set in onCreate; the timer in onPause passes it to
     * getRunningAppPackage.
     */
    public static ListApplicationActivity current;

    /**
     * Request code for the SetAppPwdActivity launch in onCreate, matched again in
     * onActivityResult.
     */
    private final int requestSetPassword = 1231;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    LockedAppStore lockStore;

    TelephonyManager telephonyManager;
    PowerManager powerManager;

    /**
     * Cleared in onPause and set in onResume, so the delayed check in onPause can tell whether the
     * user came back within the second.
     */
    private boolean resumed;

    @Override
    public void onSelectionChanged(boolean isAnyAppSelected) {
    }

    @Override
    public void onListEmpty() {
        // With no apps to list, the explanatory text above the list is hidden.
        infoText.setVisibility(View.GONE);
    }

    /**
     * True from the moment onCreate launches password setup until that setup returns RESULT_OK.
     */
    boolean awaitingPassword;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful setup writes "passSet" as false, so later launches of this screen skip the
        // setup step; commit writes synchronously before the flag is used again.
        if (resultCode == RESULT_OK && requestCode == requestSetPassword) {
            editor.putBoolean("passSet", false);
            editor.commit();
            awaitingPassword = false;
        } else if (requestCode == requestSetPassword && resultCode != RESULT_OK) {
            Toast.makeText(ListApplicationActivity.this, "Must Choose password for app lock", Toast.LENGTH_SHORT).show();
            finish();
        } else if (requestCode == 111 && resultCode != RESULT_OK) {
            // A non-OK result for request code 111 is handled the same way as a cancelled password
            // setup.
            Toast.makeText(ListApplicationActivity.this, "Must Choose password for app lock", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while the list is shown; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_applist);
        AdManager.loadAdMobBanner(this, (RelativeLayout) findViewById(R.id.adViewContainer_Banner));

        current = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The shared typeface is loaded here, before the adapter is built, so list rows and the
        // header use the same font.
        ForegroundAppUtils.appTypeface = Typeface.createFromAsset(getAssets(), "tf.ttf");

        infoText = (TextView) findViewById(R.id.textView2);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        editor = prefs.edit();
        ((TextView) findViewById(R.id.textView2)).setTypeface(ForegroundAppUtils.appTypeface);
        ListView list = (ListView) findViewById(R.id.listView1);

        // Rows are tinted with the stored "PrimaryColor", or the unselected toolbar color when
        // none is stored.
        adapter = new AppListAdapter(this, prefs.getInt("PrimaryColor", getResources().getColor(R.color.toolbar_color_unselected)));
        adapter.setSelectionListener(this);

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        lockStore = new LockedAppStore(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        File imgFile = new File(getFilesDir() + "/lock_bg.jpg");
        if (imgFile.exists()) {
        }
        // "passSet" defaults to true, so a fresh install, with nothing stored, always goes through
        // password setup first.
        if (prefs.getBoolean("passSet", true)) {
            awaitingPassword = true;
            Intent intent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
            startActivityForResult(intent, requestSetPassword);
        }

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> av, final View listItemView, int pos, long id) {
        // Only lockable items react; a tap flips the selection and stores it at once, so leaving
        // the screen at any point keeps every change made so far.
        final AppItem item = (AppItem) adapter.getItem(pos);
        if (item.isLockable()) {
            item.selected = !item.selected;
            // The store records 1 for locked and 0 for unlocked.
            lockStore.setLockState(item.packageName, item.selected ? 1 : 0);

            YoYo.with(Techniques.Pulse).duration(300L).interpolate(new AccelerateDecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The lock badge is shown or hidden only once the pulse ends, so the
                            // animation plays on the badge in its old state.
                            listItemView.findViewById(R.id.applist_item_image).setVisibility(item.selected ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).playOn(listItemView.findViewById(R.id.applist_item_image));
        }
    }

    @Override
    protected void onPause() {
        // A null store counts as nothing being locked, which makes the service stop rather than
        // start.
        boolean isAnyAppSelected = lockStore != null && lockStore.getLockedPackages().size() > 0;
        if (isAnyAppSelected) {
            editor.putBoolean("startApplock", true);
            editor.commit();
            Intent serviceIntent = new Intent(this, MyAppLockService.class);
            startService(serviceIntent);

            // The broadcast makes an already running service reload its locked list from the
            // store.
            Intent intent = new Intent(ForegroundAppUtils.refreshListAction);
            sendBroadcast(intent);
        } else {
            editor.putBoolean("startApplock", false);
            editor.commit();

            // With nothing locked, the service is told to stop instead of being started.
            Intent intent = new Intent(ForegroundAppUtils.stopSelfAction);
            sendBroadcast(intent);
        }
        resumed = false;
        // The check runs once, one second after pausing; it is skipped when no telephony service
        // is available.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // A call in progress, leaving for another app without coming back, or a
                        // non-interactive screen each close the activity, so the lock list isn't
                        // left open behind the lock.
                        if (ForegroundAppUtils.isInCall(telephonyManager)) {
                            finish();
                        } else if (!ForegroundAppUtils.getRunningAppPackage(current)
                                .contains(getPackageName())) {
                            // For example, a pause caused by a dialog from this app, followed by
                            // onResume within the second, keeps the activity open.
                            if (!resumed)
                                finish();
                        }
                        if (!ForegroundAppUtils.isScreenInteractive(powerManager)) {
                            finish();
                        }
                    } catch (Exception e) {
                    }
                    // Cancelling after the single run frees the timer thread; it runs even when a
                    // check throws, because the exception is caught first.
                    timer.cancel();
                }
            }, 1000);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads the preferences when they are absent before the activity is shown again.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        resumed = true;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }


}
