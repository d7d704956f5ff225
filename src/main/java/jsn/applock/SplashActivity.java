/*
 * Launch screen that initializes the Facebook SDK, starts the lock service, then forwards to one
 * of three screens chosen from the default preferences: passcode setup while "passSet" is unset or
 * true, the pattern screen when "bg" is 2, otherwise the passcode lock screen.
 */
package jsn.applock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class SplashActivity extends AppCompatActivity {

    private PrefsHelper prefsHelper;
    private SharedPreferences prefs;


    /**
     * Starts ServiceClass each time the splash is created; a startService call on a service that
     * is already running only delivers a new start command.
     */
    public void initLockService() {

        prefsHelper = new PrefsHelper(SplashActivity.this);
        startService(new Intent(SplashActivity.this, ServiceClass.class));

        prefsHelper.readInt("lock");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        initLockService();

        prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);

        // Defaults to true, so a fresh install goes to setup; SetAppPwdActivity writes false once
        // a passcode is confirmed.
        if (prefs.getBoolean("passSet", true)) {
            Intent in = new Intent(SplashActivity.this, SetAppPwdActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        } else {
            // A missing "bg" reads as 1 and so leads to the passcode screen.
            if (prefs.getInt("bg", 1) == 2) {
                AdManager.patternLockSource = 5;
                Intent in = new Intent(SplashActivity.this, AppPatternActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

            } else {
                AdManager.passcodeLockSource = 5;
                Intent in = new Intent(SplashActivity.this, AppLockActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

            }
        }


    }
}
