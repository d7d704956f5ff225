/*
 * Checks the app's receivers: restarting the lock service after boot or after a kill broadcast,
 * dropping uninstalled packages from the locked list, counting screen-on events, and the device
 * admin's toasts. A receiver is either called directly through onReceive or reached by a real
 * broadcast, which is delivered by idling the main looper.
 */
package jsn.applock;

import static jsn.applock.Host.app;
import static jsn.applock.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import jsn.applock.deviceadmin.MyAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Class name of the next service the application started, or null when none is queued. Each
     * call takes one entry off the queue.
     */
    private static String startedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Registered receivers run on the main looper, so it is idled to deliver the broadcast
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootAndAKilledServiceRestartTheLockServiceOnlyWhenItWasOn() {
        // With startApplock true, both boot and the sure.unstoppable.service broadcast start
        // MyAppLockService. With it false, neither does.
        prefs().edit().putBoolean("startApplock", true).commit();
        new SureBootReciever().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MyAppLockService.class.getName(), startedService());
        broadcast(new Intent("sure.unstoppable.service"));
        assertEquals(MyAppLockService.class.getName(), startedService());

        prefs().edit().putBoolean("startApplock", false).commit();
        new SureBootReciever().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        broadcast(new Intent("sure.unstoppable.service"));
        assertNull(startedService());
    }

    @Test
    public void anUninstalledAppIsNoLongerLockedAnUpdatedOneStays() {
        LockedAppStore store = new LockedAppStore(app());
        store.setLockState("com.example.bank", 1);
        store.setLockState("com.example.mail", 1);
        // EXTRA_REPLACING marks a removal that is part of an update, so mail stays locked, while
        // bank is removed outright and dropped.
        new SureAppReciever().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        new SureAppReciever().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bank")));
        assertEquals(java.util.List.of("com.example.mail"), store.getLockedPackages());
    }

    @Test
    public void screenOnsAreCountedUpToFive() {
        // Creating ServiceClass is what gets screen-on broadcasts counted. Six screen-ons leave
        // the count under lock at 5, not 6.
        Robolectric.buildService(ServiceClass.class).create();
        for (int i = 0; i < 3; i++) {
            broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        }
        assertEquals(3, prefs().getInt("lock", 0));
        for (int i = 0; i < 3; i++) {
            broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        }
        assertEquals(5, prefs().getInt("lock", 0));
    }

    @Test
    public void theDeviceAdminToastsWhenEnabledAndDisabled() {
        // MyAdmin reports both the enabling and the disabling of device admin as toasts.
        new MyAdmin().onReceive(app(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertEquals("Uninstall Protection : enabled", ShadowToast.getTextOfLatestToast());
        new MyAdmin().onReceive(app(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertEquals("Uninstall Protection : disabled", ShadowToast.getTextOfLatestToast());
    }
}
