/*
 * Drives the passcode flows: a first launch through SplashActivity into SetAppPwdActivity,
 * entering and confirming a four-digit code, and unlocking through AppLockActivity, either into
 * the dashboard or for one locked package. Each test taps keypad views through Host.tap and then
 * checks the stored preferences, the result code, the status text and what Host.nextStarted
 * reports as launched. The static fields of AdManager and MyAppLockService are set before the lock
 * screen is built, and their values decide which of the two unlock cases a test exercises.
 */
package jsn.applock;

import static jsn.applock.Host.nextStarted;
import static jsn.applock.Host.prefs;
import static jsn.applock.Host.tap;
import static jsn.applock.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Keypad ids that enter 1234: the set-up screen uses r-prefixed ids and the lock screen
     * btn-prefixed ids for the same digits.
     */
    private static final int[] SET_1234 = {R.id.r1, R.id.r2, R.id.r3, R.id.r4};
    private static final int[] LOCK_1234 = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};

    /**
     * Text of lock_textView1, the status line of both screens: prompts such as Confirm Passcode
     * and Wrong Match, or the name of the locked package.
     */
    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lock_textView1)).getText().toString();
    }

    @Test
    public void firstLaunchSetsThePasscodeAndOpensTheDashboard() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no passcode stored, the splash screen goes to the set-up screen.
        assertEquals(SetAppPwdActivity.class.getName(), nextStarted());

        SetAppPwdActivity setPwd = Robolectric.buildActivity(SetAppPwdActivity.class).setup().get();
        // The first four digits move the screen to its confirm step, and a matching second entry
        // saves the code.
        tap(setPwd, SET_1234);
        assertEquals("Confirm Passcode", status(setPwd));
        tap(setPwd, SET_1234);

        // After confirming, the code is stored as the string 1234 with passSet false and bg 123,
        // and the screen returns RESULT_OK before opening MainActivity.
        assertEquals("1234", prefs().getString("password", null));
        assertFalse(prefs().getBoolean("passSet", true));
        assertEquals(123, prefs().getInt("bg", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void aDifferentConfirmationIsRefusedAndDeleteDropsTheLastDigit() {
        SetAppPwdActivity setPwd = Robolectric.buildActivity(SetAppPwdActivity.class).setup().get();
        // Worked case: 1, 9, then delete leaves one digit, so only the first indicator toggle is
        // checked.
        tap(setPwd, R.id.r1, R.id.r9, R.id.rDelete);
        assertTrue(((ToggleButton) setPwd.findViewById(R.id.imageView1)).isChecked());
        assertFalse(((ToggleButton) setPwd.findViewById(R.id.imageView2)).isChecked());
        // Digits 2, 3 and 4 complete the entry 1234, and the confirmation 4321 differs from it, so
        // nothing is saved.
        tap(setPwd, R.id.r2, R.id.r3, R.id.r4);
        tap(setPwd, R.id.r4, R.id.r3, R.id.r2, R.id.r1);
        assertEquals("Wrong Match", status(setPwd));
        assertNull(prefs().getString("password", null));

        // Two seconds on the main looper bring the confirm prompt back while the first entry of
        // 1234 is kept, so one matching entry now saves it.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Confirm Passcode", status(setPwd));
        tap(setPwd, SET_1234);
        assertEquals("1234", prefs().getString("password", null));
    }

    @Test
    public void passcodeModeLaunchOpensTheDashboardOnlyForTheRightCode() {
        // Stored state of a device whose passcode is already set, with vibration on.
        prefs().edit().putBoolean("passSet", false).putInt("bg", 123).putString("password", "1234")
                .putBoolean("vib_flag_app", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(AppLockActivity.class.getName(), nextStarted());
        // The splash screen opens the lock screen and leaves AdManager.passcodeLockSource at 5.
        assertEquals(5, AdManager.passcodeLockSource);

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        tap(lock, R.id.btn4);
        Vibrator vibrator = (Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE);
        // With vib_flag_app on, a key press vibrates for 40 ms.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        // The wrong code 4321 clears the entry field and opens nothing.
        tap(lock, R.id.btn3, R.id.btn2, R.id.btn1);
        assertEquals("", ((EditText) lock.findViewById(R.id.lock_editText1)).getText().toString());
        assertNull(nextStarted());

        tap(lock, LOCK_1234);
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aLockedAppsLockShowsItsLabelGoesHomeOnBackAndReleasesItForTheRightCode() throws Exception {
        Host.install("com.example.bank", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        prefs().edit().putInt("bg", 123).putString("password", "1234").commit();
        // Source 0 together with a current locked package makes the lock screen guard that package
        // rather than the dashboard.
        AdManager.passcodeLockSource = 0;
        MyAppLockService.currentLockedPackage = "com.example.bank";
        MyAppLockService.lockedPackages = new ArrayList<>(Collections.singletonList("com.example.bank"));

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        // The status line is polled until it shows the package name.
        waitFor(() -> status(lock).equals("com.example.bank"));
        assertEquals("com.example.bank", status(lock));
        // Back on a lock screen starts the ACTION_MAIN home intent instead of returning to the
        // locked app.
        Robolectric.buildActivity(AppLockActivity.class).setup().get().onBackPressed();
        assertEquals(Intent.ACTION_MAIN, nextStarted());
        // The wrong code 1111 keeps the screen open, while the right code empties lockedPackages
        // and finishes it.
        tap(lock, R.id.btn1, R.id.btn1, R.id.btn1, R.id.btn1);
        assertFalse(lock.isFinishing());
        tap(lock, LOCK_1234);
        assertTrue(MyAppLockService.lockedPackages.isEmpty());
        assertTrue(lock.isFinishing());
    }
}
