/*
 * Static helpers for finding which app is in front, plus shared constants and small UI helpers.
 * getForegroundPackage picks a usage-stats query on API 21+ and falls back to the running-task
 * list below that. getRunningAppPackage picks a scan of running processes on API 21+ with the same
 * legacy fallback. isScreenInteractive and isInCall wrap PowerManager and TelephonyManager checks.
 * The three action strings and commandPermission name intent actions and the permission that
 * guards them.
 */
package jsn.applock;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ForegroundAppUtils {

    /**
     * Read only by setViewVisible, so a change takes effect on the next call for each view.
     */
    public static boolean visibleFlag;
    public static String removeAppAction = "destiny.gallerylocker.calculator.removeapp";
    public static String stopSelfAction = "applock.list.stopself";
    public static String refreshListAction = "applock.list.refreshList";
    // a signature permission: only this app may send the three actions above to the service
    public static String commandPermission = "jsn.applock.permission.COMMAND";

    /**
     * ARGB value with alpha 0xFF, so the colour is fully opaque.
     */
    public static int accentColor = 0xFF00796B;
    /**
     * Starts null and is not assigned in this class.
     */
    public static Typeface appTypeface;

    public ForegroundAppUtils() {

    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void setViewVisible(View view) {

        if (ForegroundAppUtils.visibleFlag)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenInteractive(PowerManager pm) {
        // isInteractive on API 20+, isScreenOn before that
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && pm.isInteractive())
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && pm.isScreenOn()))
        {
            return true;
        }
        return false;
    }

    /**
     * Only RINGING counts, so once a call is answered (OFFHOOK) this returns false.
     */
    public static boolean isInCall(TelephonyManager manager) {
        return manager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    public static String getForegroundPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ForegroundAppUtils.getForegroundPackageLollipop(context);
        } else {
            return ForegroundAppUtils.getTopPackageLegacy(context);
        }
    }

    /**
     * On API 21+ failure yields "" rather than null, while the legacy path can yield null, so
     * callers must handle both.
     */
    public static String getRunningAppPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ForegroundAppUtils.getForegroundProcessName(context);
        } else {
            return ForegroundAppUtils.getTopPackageLegacy(context);
        }
    }

    // most recently used package within the last 10 seconds
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundPackageLollipop(Context context) {
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            long time = System.currentTimeMillis();
            // The window runs from 10,000 ms before now up to now; daily buckets overlapping it
            // are returned. Without usage-access permission the list comes back empty and the
            // method returns null.
            List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);

            if (statsList == null)
                return null;

            // Keyed by lastTimeUsed, so lastKey gives the most recent package. Two packages with
            // the same timestamp collide, and the later one in the list wins.
            SortedMap<Long, UsageStats> sortedMap = new TreeMap<>();
            for (UsageStats stats : statsList) {
                sortedMap.put(stats.getLastTimeUsed(), stats);
            }

            if (sortedMap != null && !sortedMap.isEmpty())
                return sortedMap.get(sortedMap.lastKey()).getPackageName();
        } catch (Exception ex) {
            // Any failure, such as a missing service, is logged at debug level and falls through
            // to return null.
            Log.d("main", "Wxxxxexx " + ex);
        }

        return null;
    }

    // foreground process whose hidden processState field is 2; "" if none is found
    public static String getForegroundProcessName(Context context) {

        // If the reflective lookup fails the field stays null, getInt then throws inside the inner
        // catch, pState stays null, and no process qualifies.
        Field processStateFld = null;
        try {
            processStateFld = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ex) {
        }

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pInfos = am.getRunningAppProcesses();


            ActivityManager.RunningAppProcessInfo pInfo = null;
            for (ActivityManager.RunningAppProcessInfo info : pInfos) {
                // Only foreground processes with an unknown importance reason qualify.
                if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || info.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                    continue;
                }
                Integer pState = null;
                try {
                    pState = processStateFld.getInt(info);
                } catch (Exception ignored) {
                }
                // A null pState covers both an unreadable field and a failed read, so such
                // processes are skipped rather than guessed at.
                if (pState == null || pState != 2) {
                    continue;
                }
                pInfo = info;
                break;
            }

            return pInfo.processName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks for a single task and reads its top activity's package. A null list returns null.
     */
    public static String getTopPackageLegacy(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasksInfo = activityManager.getRunningTasks(1);
        if (runningTasksInfo != null) {
            return runningTasksInfo.get(0).topActivity.getPackageName();
        } else {
            return null;
        }
    }

}
