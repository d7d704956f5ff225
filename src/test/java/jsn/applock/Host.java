/*
 * Gives the tests one place to reach the Robolectric application and its shadows, so they can
 * install apps, set usage stats, send touches and read what was started without repeating shadow
 * calls. The helpers keep no state of their own; everything they change lives in the current
 * test's application.
 */
package jsn.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** What the tests share: the device's parts that the host gives, waiting, taps and drawing. */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Runs the main looper, giving background tasks real time, until done holds (5 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit; on timeout the loop just ends and leaves the
        // caller's assertion to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling after each sleep lets results posted by background work reach main-thread
            // handlers.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    public static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Answers the class name for an explicit intent, the action for an implicit one, or null
        // when none is queued; each call consumes the intent it reads.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** Installs an app whose activity answers the action given, in the category given. */
    public static void install(String packageName, String action, String category) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // DEFAULT is added too, because an implicit startActivity resolves only activities in that
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The usage stats tell that packageName is now in front. */
    public static void bringToFront(String packageName) throws InterruptedException {
        // The 2 ms sleep keeps successive calls from sharing a timestamp.
        Thread.sleep(2);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** Draws a finger over the cells (0 to 8, row by row) of a laid-out pattern view and lifts it. */
    public static void draw(View grid, int... cells) {
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Cell 5, for example, is row 1, column 2, so x is 2.5 and y is 1.5 thirds of the
            // view: the cell centre that cellAt accepts.
            x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
            y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
            // All events share one time; the first is DOWN and the rest MOVE, followed by UP at
            // the last point.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
