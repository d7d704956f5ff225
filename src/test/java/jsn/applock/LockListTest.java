/*
 * Tests the lock list screen and the lock service against three installed apps: one home app and
 * two launcher apps. Lock states are set and checked straight through LockedAppStore. The
 * service's timer is cancelled, so a monitoring pass runs only when the test calls monitorTask.run
 * after bringToFront.
 */
package jsn.applock;

import static jsn.applock.Host.app;
import static jsn.applock.Host.bringToFront;
import static jsn.applock.Host.install;
import static jsn.applock.Host.nextStarted;
import static jsn.applock.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import jsn.applock.applist.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockListTest {

    /**
     * Opens the same preferences file that AppListAdapter reads, so the test sees the screen's
     * writes.
     */
    private final LockedAppStore store = new LockedAppStore(app());

    @Before
    public void installApps() {
        // The home app has no launcher activity, so the list holds the two launcher apps plus this
        // app itself.
        install("com.example.home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        install("com.example.bank", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** Taps the row of packageName, lets its animation end and answers the row's lock image. */
    private static View tapRow(ListView list, String packageName) {
        int row = 0;
        // Looks the row up by package because the list is sorted by label, not by install order.
        while (!((AppItem) list.getItemAtPosition(row)).packageName.equals(packageName)) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return list.getChildAt(row).findViewById(R.id.applist_item_image);
    }

    @Test
    public void aTapLocksAnAppAndASecondTapUnlocksIt() {
        ActivityController<ListApplicationActivity> screen = Robolectric.buildActivity(ListApplicationActivity.class).setup();
        // passSet is still true: the screen asks for a passcode first, and stays once one is set
        Intent askPasscode = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SetAppPwdActivity.class.getName(), askPasscode.getComponent().getClassName());
        // Answering the passcode request with RESULT_OK is what keeps the list screen open.
        shadowOf(screen.get()).receiveResult(askPasscode, Activity.RESULT_OK, null);
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.get().findViewById(R.id.listView1);
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, tapRow(list, "com.example.bank").getVisibility());
        assertEquals(List.of("com.example.bank"), store.getLockedPackages());
        assertEquals(View.GONE, tapRow(list, "com.example.bank").getVisibility());
        assertTrue(store.getLockedPackages().isEmpty());
        // This app's own row is not lockable, so tapping it stores nothing.
        tapRow(list, app().getPackageName());
        assertTrue(store.getLockedPackages().isEmpty());
    }

    @Test
    public void leavingTheScreenStartsTheServiceOnlyWithAnAppLocked() throws Exception {
        // With passSet false, the screen makes no passcode request, unlike in the first test.
        prefs().edit().putBoolean("passSet", false).commit();
        ActivityController<ListApplicationActivity> screen = Robolectric.buildActivity(ListApplicationActivity.class).setup();
        // Locks an app straight in the store, so pause sees one locked app without any tap.
        store.setLockState("com.example.mail", 1);
        screen.pause();
        assertTrue(prefs().getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(ForegroundAppUtils.refreshListAction, sent.get(sent.size() - 1).getAction());

        // back in front within the second, the screen stays; left, it closes
        screen.resume();
        // Real time, not looper time, is slept past the one-second window.
        Thread.sleep(1200);
        assertFalse(screen.get().isFinishing());
        store.setLockState("com.example.mail", 0);
        screen.pause();
        Thread.sleep(1200);
        assertTrue(screen.get().isFinishing());
        // With nothing locked, pause clears startApplock, starts no service and sends
        // stopSelfAction instead.
        assertFalse(prefs().getBoolean("startApplock", true));
        assertNull(shadowOf(app()).getNextStartedService());
        sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(ForegroundAppUtils.stopSelfAction, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void theServiceLocksALockedAppInFrontUntilTheHomeScreenComesBack() throws Exception {
        store.setLockState("com.example.bank", 1);
        // With bg at 123 the locked app opens AppLockActivity below; set to 2 later, it opens
        // AppPatternActivity.
        prefs().edit().putInt("bg", 123).commit();
        ServiceController<MyAppLockService> controller = Robolectric.buildService(MyAppLockService.class).create();
        MyAppLockService service = controller.get();
        // Cancels the timer so monitorTask runs only when the test calls it, one pass per
        // foreground change.
        service.monitorTimer.cancel();

        bringToFront("com.example.mail");
        service.monitorTask.run();
        bringToFront("com.example.home");
        service.monitorTask.run();
        // Neither the unlocked mail app nor the home screen starts a lock screen.
        assertNull(nextStarted());

        bringToFront("com.example.bank");
        service.monitorTask.run();
        assertEquals(AppLockActivity.class.getName(), nextStarted());
        assertEquals("com.example.bank", MyAppLockService.currentLockedPackage);

        // a right unlock releases the app until the home screen comes up again
        MyAppLockService.lockedPackages.remove("com.example.bank");
        // With bank out of lockedPackages, the same foreground app starts nothing.
        service.monitorTask.run();
        assertNull(nextStarted());
        bringToFront("com.example.home");
        // Once the home screen has been in front for a pass, bank is locked again on its next turn
        // in front.
        service.monitorTask.run();
        prefs().edit().putInt("bg", 2).commit();
        bringToFront("com.example.bank");
        service.monitorTask.run();
        assertEquals(AppPatternActivity.class.getName(), nextStarted());

        // the remove-app and stop broadcasts, which another app may not send
        app().createPackageContext("com.example.mail", 0).sendBroadcast(new Intent(ForegroundAppUtils.stopSelfAction));
        shadowOf(Looper.getMainLooper()).idle();
        // A stop broadcast sent from another package's context leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        app().sendBroadcast(new Intent(ForegroundAppUtils.removeAppAction).putExtra("packName", "com.example.bank"));
        shadowOf(Looper.getMainLooper()).idle();
        // The remove broadcast drops the package named in packName from lockedPackages.
        assertTrue(MyAppLockService.lockedPackages.isEmpty());
        app().sendBroadcast(new Intent(ForegroundAppUtils.stopSelfAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }
}
