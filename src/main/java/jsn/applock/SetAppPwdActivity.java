/*
 * Two-step passcode setup screen. A ten-key pad builds a four-digit entry shown as four toggle
 * dots; the first complete entry is held for confirmation, and a matching second entry is saved to
 * the default preferences before MainActivity opens. Each key tap appends to enteredPasscode and
 * enteredDigits, mirrors the text into the disabled passcodeField, refreshes the dots and then
 * calls processPasscode, which acts only at four digits. A mismatch shakes the dots and vibrates,
 * and the shake's end handler restores the prompt. Pausing schedules a check that closes the
 * screen during an incoming call, a switch to another app or screen-off.
 */
package jsn.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SetAppPwdActivity extends Activity implements View.OnClickListener {
    /**
     * Dot row that shakes when the confirmation does not match.
     */
    LinearLayout dotsLayout;
    Vibrator vibrator;
    TextView statusText;
    /**
     * Null until the first four digits are entered; it then holds that entry, and every later
     * four-digit entry is compared to it.
     */
    String savedPassword;
    /**
     * Digits typed in the current round; its length, 0 to 4, selects which dots are filled.
     */
    String enteredPasscode = "";
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * Editor on the default preferences, the same store SplashActivity reads "passSet" and "bg"
     * from.
     */
    SharedPreferences.Editor prefsEditor;
    Animation shakeAnimation;
    ToggleButton dot1, dot2, dot3, dot4;
    /**
     * Kept in step with enteredPasscode, one element per digit; delete uses it to tell whether
     * anything is left to remove.
     */
    ArrayList<String> enteredDigits = new ArrayList<>();
    /**
     * Disabled so only the keypad fills it; processPasscode reads the entry from its text, which
     * each keypad tap resets to enteredPasscode.
     */
    private EditText passcodeField;


    /**
     * Maps each digit button id to its digit; an unknown id adds nothing but still refreshes the
     * dots and checks the entry.
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.r1: {
                    enteredDigits.add("1");
                    enteredPasscode += "1";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r2: {
                    enteredDigits.add("2");
                    enteredPasscode += "2";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r3: {
                    enteredDigits.add("3");
                    enteredPasscode += "3";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r4: {
                    enteredDigits.add("4");
                    enteredPasscode += "4";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r5: {
                    enteredDigits.add("5");
                    enteredPasscode += "5";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r6: {
                    enteredDigits.add("6");
                    enteredPasscode += "6";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r7: {
                    enteredDigits.add("7");
                    enteredPasscode += "7";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r8: {
                    enteredDigits.add("8");
                    enteredPasscode += "8";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r9: {
                    enteredDigits.add("9");
                    enteredPasscode += "9";
                    passcodeField.setText(enteredPasscode);
                }
                break;
                case R.id.r0: {
                    enteredPasscode += "0";
                    enteredDigits.add("0");
                    passcodeField.setText(enteredPasscode);
                }
                break;
                default:
                    break;
            }
            // Dots are refreshed before processPasscode so the fourth dot shows filled before a
            // complete entry is cleared.
            updateDots();
            processPasscode();
        }
    };

    /**
     * Acts only on exactly four digits: the first such entry becomes savedPassword and the pad is
     * cleared for confirmation, and the next is compared to it. For example, 1234 then 1235 shows
     * "Wrong Match" and keeps 1234 as the target; a further 1234 then saves it.
     */
    private void processPasscode() {

        if (passcodeField.getText().length() != 4)
            return;

        if (savedPassword == null) {
            statusText.setText("Confirm Passcode");
            savedPassword = passcodeField.getText().toString();
            passcodeField.setText("");
            enteredPasscode = "";
            enteredDigits.clear();

            // Clears the dots 200 ms later, leaving the filled fourth dot visible briefly;
            // enteredPasscode is already empty, so updateDots shows none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDots();
                }
            }, 200);

        } else {
            if (passcodeField.getText().toString().equals(savedPassword)) {

                // Each value is committed on its own. "passSet" false makes SplashActivity skip
                // setup on the next launch, and "bg" set to 123, not 2, sends it to the passcode
                // lock screen instead of the pattern one.
                prefsEditor.putString("password", savedPassword);
                prefsEditor.commit();
                prefsEditor.putBoolean("passSet", false);
                prefsEditor.commit();
                prefsEditor.putInt("bg", 123);
                prefsEditor.commit();

                Toast.makeText(this, "Password Set Successfully", Toast.LENGTH_SHORT).show();
                // The result is set before finish so an activity that started this one for a
                // result receives RESULT_OK; MainActivity is then started with CLEAR_TOP.
                setResult(RESULT_OK);

                finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            } else {
                // savedPassword is kept, so only the confirmation is retried; the dots and the
                // prompt are reset when the shake ends.
                statusText.setText("Wrong Match");
                statusText.setTextColor(Color.WHITE);
                passcodeField.setText("");
                enteredPasscode = "";
                enteredDigits.clear();
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(100);
            }

        }

    }

    /**
     * Fills the first n dots for a passcode of length n from 0 to 4; lengths above 4 leave the
     * dots as they are.
     */
    void updateDots() {

        switch (enteredPasscode.length()) {
            case 0: {
                dot1.setChecked(false);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);

            }
            break;
            case 1: {
                dot1.setChecked(true);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
            }
            break;
            case 2: {
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);
            }
            break;
            case 3: {
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(false);
            }
            break;
            case 4: {
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(true);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Handles only the delete key; the digit keys go through keypadListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rDelete:
                // The guard keeps an empty entry from being trimmed; passcodeField text is not
                // changed here and is rewritten on the next digit tap.
                if (!enteredDigits.isEmpty()) {
                    // The regex matches the last character, so "123" becomes "12".
                    enteredPasscode = enteredPasscode.replaceFirst(".$", "");
                    enteredDigits.remove(enteredDigits.size() - 1);
                    updateDots();
                }
                break;
        }
    }


    /**
     * Wires the keypad, delete key, touch animations, dots, fonts and shake animation; the dots
     * must be looked up here before any tap calls updateDots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_app_pwd);


        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // edit() is called once, and the editor is kept for all later writes.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(SetAppPwdActivity.this).edit();

        passcodeField = (EditText) findViewById(R.id.lock_editText1);
        passcodeField.setEnabled(false);
        statusText = (TextView) findViewById(R.id.lock_textView1);

        findViewById(R.id.rDelete).setOnClickListener(this);

        findViewById(R.id.r0).setOnClickListener(keypadListener);
        findViewById(R.id.r1).setOnClickListener(keypadListener);
        findViewById(R.id.r2).setOnClickListener(keypadListener);
        findViewById(R.id.r3).setOnClickListener(keypadListener);
        findViewById(R.id.r4).setOnClickListener(keypadListener);
        findViewById(R.id.r5).setOnClickListener(keypadListener);
        findViewById(R.id.r6).setOnClickListener(keypadListener);
        findViewById(R.id.r7).setOnClickListener(keypadListener);
        findViewById(R.id.r8).setOnClickListener(keypadListener);
        findViewById(R.id.r9).setOnClickListener(keypadListener);


        // Each key gets its own ButtonTouchAnimator, which plays a scale animation on touch
        // without consuming the event, so the click listeners still fire.
        findViewById(R.id.r0).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r1).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r2).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r3).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r4).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r5).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r6).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r7).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r8).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.r9).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
        dot1 = (ToggleButton) findViewById(R.id.imageView1);
        dot2 = (ToggleButton) findViewById(R.id.imageView2);
        dot3 = (ToggleButton) findViewById(R.id.imageView3);
        dot4 = (ToggleButton) findViewById(R.id.imageView4);

        ((TextView) findViewById(R.id.lock_textView1)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView1)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView9)).setTypeface(ForegroundAppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView0)).setTypeface(ForegroundAppUtils.appTypeface);
        statusText.setTypeface(ForegroundAppUtils.appTypeface);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // When the mismatch shake finishes, the emptied entry is shown as blank dots and the
        // prompt returns to "Confirm Passcode".
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateDots();
                statusText.setText("Confirm Passcode");
                statusText.setTextColor(Color.WHITE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Schedules a one-shot check 500 ms after pausing, only when the telephony service was
     * obtained; the check runs on the Timer's background thread.
     */
    @Override
    protected void onPause() {

        if (telephonyManager != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Closes this screen and ListApplicationActivity.current when a call is
                        // ringing or the foreground package is no longer this app; any exception
                        // there is printed and the check goes on.
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
                                || !ForegroundAppUtils.getRunningAppPackage(getApplicationContext()).equals(getPackageName())) {
                            if (ListApplicationActivity.current != null)
                                ListApplicationActivity.current.finish();
                            SetAppPwdActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Also closes both screens when the screen is not interactive, whatever the
                    // result above.
                    if (!ForegroundAppUtils.isScreenInteractive(powerManager)) {
                        if (ListApplicationActivity.current != null)
                            ListApplicationActivity.current.finish();
                        SetAppPwdActivity.this.finish();
                    }
                    // Cancelling ends the Timer thread after its single task.
                    timer.cancel();
                }
            }, 500);
        }
        super.onPause();
    }

}
