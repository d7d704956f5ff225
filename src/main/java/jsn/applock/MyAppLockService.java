/*
 * Foreground service that watches which app is in front and opens a lock screen when it is one of
 * the locked packages. A timer polls every half second while the screen is interactive and
 * compares the foreground package with lockedPackages, loaded from LockedAppStore. Broadcasts from
 * the app, which must hold commandPermission, reload the list, stop the service, or drop one
 * package from the in-memory list. Once the user returns to the home app after a lock was shown,
 * the full list is read from the store again. The service stops itself when nothing is locked, and
 * it sends a broadcast when it is destroyed without being asked to stop.
 */
package jsn.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAppLockService extends Service {

    public boolean active = true;
    private boolean helperStarted;
    ActivityManager activityManager;
    Timer monitorTimer;
    TimerTask monitorTask;
    /**
     * Static list that the timer thread loops over; it is replaced as a whole rather than edited,
     * both on reload and in unlockPackage.
     */
    public static ArrayList<String> lockedPackages;

    /**
     * The locked package that matched most recently, kept in a static field where other classes
     * can read it.
     */
    public static String currentLockedPackage;

    SharedPreferences prefs;
    BroadcastReceiver commandReceiver;
    /**
     * Set once a lock screen has been launched and cleared when the home app comes to the front,
     * which triggers the reload of the locked list.
     */
    private static boolean lockShown;
    String homePackage;
    PowerManager powerManager;
    /**
     * Set only by shutDown, so onDestroy can tell a requested stop from any other end.
     */
    boolean stopRequested;

    public MyAppLockService() {
    }

    private void showPatternLock(final String currentPackage) {
    }

    /**
     * Called for removeAppAction; the package stays unlocked only until the list is reloaded from
     * the store, which happens at latest when the home app comes to the front after a lock.
     */
    private void unlockPackage(String pack) {
        // a new list, so that the timer thread's loop over the old one goes on undisturbed
        ArrayList<String> unlocked = new ArrayList<String>(lockedPackages);
        unlocked.remove(pack);
        lockedPackages = unlocked;
    }

    @SuppressLint("InlinedApi")
    private void showForegroundNotification() {


        Intent notifyIntent = new Intent(MyAppLockService.this,
                MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyAppLockService.this, 0,
                notifyIntent, 0);
        String title = getString(R.string.app_name);
        String description = getString(R.string.app_name);

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
                this);
        notifyBuilder.setSmallIcon(R.drawable.icon);
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setContentText(description);
        notifyBuilder.setWhen(System.currentTimeMillis());
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setOngoing(true);
        notifyBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Running in the foreground with an ongoing notification that opens MainActivity makes the
        // system less likely to kill the polling service.
        startForeground(11259186, notifyBuilder.build());

    }

    private void startForegroundMode() {
        showForegroundNotification();
        // helperStarted is never set to true in this class, so the helper is started on every
        // call.
        if (!helperStarted) {
            HelperService.startHelper(this);
        }
    }

    private void shutDown() {
        Log.d("sure", "do stopself");
        // Setting the flag before stopSelf lets onDestroy skip unregistering the receiver a second
        // time and skip its broadcast.
        stopRequested = true;
        unregisterReceiver(commandReceiver);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Reading an empty list from the store ends the service at once, including the first call made
     * from onCreate.
     */
    public void refreshLockedList() {
        LockedAppStore lockStore = new LockedAppStore(getApplicationContext());
        lockedPackages = lockStore.getLockedPackages();
        if (lockedPackages.size() == 0) {
            shutDown();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

        startForegroundMode();

        System.out
                .println("service start");

        // The package answering the HOME intent identifies the launcher, which is never locked and
        // which marks the point where the list is reloaded.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        homePackage = getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(
                        ForegroundAppUtils.refreshListAction)) {
                    refreshLockedList();
                } else if (intent.getAction().equals(
                        ForegroundAppUtils.stopSelfAction)) {
                    shutDown();
                } else if (intent.getAction().equals(
                        ForegroundAppUtils.removeAppAction)) {
                    unlockPackage(intent.getStringExtra("packName"));
                }

            }
        };

        IntentFilter filter = new IntentFilter(
                ForegroundAppUtils.refreshListAction);
        filter.addAction(ForegroundAppUtils.stopSelfAction);
        filter.addAction(ForegroundAppUtils.removeAppAction);
        // Only senders holding commandPermission can deliver these three actions to the receiver.
        registerReceiver(commandReceiver, filter, ForegroundAppUtils.commandPermission, null);

        // Loads the list before the timer starts, so the first tick already has packages to
        // compare.
        refreshLockedList();

        // Polls the foreground app and opens the lock screen when a locked package comes up
        monitorTask = new TimerTask() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            public void run() {

                // Nothing is checked while the screen is off or not interactive.
                if (ForegroundAppUtils.isScreenInteractive(powerManager)) {

                    String currentPackage = "";
                    try {
                        currentPackage = ForegroundAppUtils.getForegroundPackage(getApplicationContext());
                    } catch (Exception e) {
                    }


                    // An exception while reading the foreground app leaves the empty string, which
                    // matches neither the home app nor any locked package.
                    if (currentPackage != null) {

                        // Back at the home app after a lock, the list is read again, so packages
                        // dropped by unlockPackage are locked again next time.
                        if (lockShown && currentPackage.equals(homePackage)) {
                            LockedAppStore lockStore = new LockedAppStore(getApplicationContext());
                            lockedPackages = lockStore.getLockedPackages();
                            lockShown = false;
                        }

                        Log.d("sure", "current: " + currentPackage);

                        if (!currentPackage.equals(homePackage)) {

                            for (String lockedPackage : lockedPackages) {

                                if (currentPackage.equals(lockedPackage)) {

                                    currentLockedPackage = lockedPackage;
                                    // The stored "isPattern" flag picks the branch, and false is
                                    // used when nothing is stored.
                                    boolean isPattern = prefs.getBoolean("isPattern", false);
                                    if (isPattern) {
                                        System.out.println("service pattern");
                                        showPatternLock(lockedPackage);
                                    } else {
                                        System.out.println("service passcode");
                                        // A stored "bg" of 123 opens AppLockActivity; any other
                                        // value, including the default 1, opens
                                        // AppPatternActivity.
                                        if (prefs.getInt("bg", 1) == 123) {
                                            AdManager.passcodeLockSource = 0;
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    AppLockActivity.class);
                                            // Starting an activity from the service's context
                                            // needs a new task.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext()
                                                    .startActivity(intent);

                                        } else {
                                            AdManager.patternLockSource = 0;
                                            System.out.println("PATTERN");
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    AppPatternActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(intent);
                                        }
                                    }
                                    lockShown = true;
                                }
                            }

                        }
                    }
                }
            }
        };

        monitorTimer = new Timer();
        // First check after 500 ms, then every 500 ms until onDestroy cancels the timer.
        monitorTimer.schedule(monitorTask, 500L, 500L);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            monitorTimer.cancel();
            monitorTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the service ends without shutDown, the receiver is still registered, so it is
        // removed here and the "sure.unstoppable.service" broadcast is sent.
        if (!stopRequested) {
            unregisterReceiver(commandReceiver);
            sendBroadcast(new Intent("sure.unstoppable.service"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("service opened");
        // Sticky, so the system recreates the service after killing it, which runs onCreate and
        // the whole setup again.
        return START_STICKY;
    }
}
