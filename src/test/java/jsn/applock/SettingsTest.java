/*
 * Tests ApplockSettingActivity: changing the passcode through SetAppPwdActivity started for a
 * result, the switches and their rows that store flags at once, and the privacy-policy and back
 * rows. The set-up screen's result is handed back by hand with receiveResult, because the two
 * screens are built separately rather than as a stack.
 */
package jsn.applock;

import static jsn.applock.Host.app;
import static jsn.applock.Host.prefs;
import static jsn.applock.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void changingThePasscodeFailsOnlyWhenNoneWasSaved() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        tap(settings, R.id.rl_changePassword);
        // The change-password row starts the set-up screen for a result with request code 121.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(121, request.requestCode);

        SetAppPwdActivity setPwd = Robolectric.buildActivity(SetAppPwdActivity.class, request.intent).setup().get();
        // Entering 5678 and confirming it saves the new code, and the set-up screen sets its own
        // result code.
        tap(setPwd, R.id.r5, R.id.r6, R.id.r7, R.id.r8, R.id.r5, R.id.r6, R.id.r7, R.id.r8);
        // Toasts are cleared first so that the null check proves a successful change shows none.
        ShadowToast.reset();
        shadowOf(settings).receiveResult(request.intent, shadowOf(setPwd).getResultCode(), null);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("5678", prefs().getString("password", null));

        // A cancelled result shows a toast saying the password did not change.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Password did not changed ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSwitchAndItsRowStoreTheSettingAtOnce() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        // Each switch flips its stored flag from the start state of sound on, vibration off and
        // stealth on, and tapping the rows then flips each one back.
        tap(settings, R.id.sound_btn, R.id.vib_btn, R.id.stealth_btn);
        assertFalse(prefs().getBoolean("sound_flag_app", true));
        assertTrue(prefs().getBoolean("vib_flag_app", false));
        assertFalse(prefs().getBoolean("stealth", true));
        tap(settings, R.id.rlSound, R.id.rlVib, R.id.rl_stealth);
        assertTrue(prefs().getBoolean("sound_flag_app", false));
        assertFalse(prefs().getBoolean("vib_flag_app", true));
        assertTrue(prefs().getBoolean("stealth", false));

        tap(settings, R.id.rlPri);
        // The privacy row opens an intent whose data is AdManager.privacyPolicyUrl.
        Intent policy = shadowOf(app()).getNextStartedActivity();
        assertEquals(AdManager.privacyPolicyUrl, policy.getDataString());
        tap(settings, R.id.rlBack);
        assertTrue(settings.isFinishing());
    }
}
