/*
 * Settings screen for the lock. Three switches for stealth, sound and vibration write their
 * booleans to the default SharedPreferences as soon as they change, and tapping each row flips its
 * switch so that the same listener does the write. The change-password row opens SetAppPwdActivity
 * for a result. onActivityResult turns results into toasts and, for the passcode and pattern
 * codes, into the stored "isPattern" flag and the lock type label. onPause schedules a check half
 * a second later that closes this screen and ListApplicationActivity.current when a call is
 * active, another app is in front or the screen is off.
 */
package jsn.applock;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ApplockSettingActivity extends AppCompatActivity implements View.OnClickListener {

	public static ApplockSettingActivity instance;
	ActivityManager activityManager;
	PowerManager powerManager;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	SwitchCompat soundSwitch,vibrationSwitch,stealthSwitch;
	LinearLayout passcodeLayout,patternLayout;
	TextView lockTypeText;
	TelephonyManager telephonyManager;
	View nightModeView;
	int hiddenVisibility=View.GONE;

	/**
	 * Request codes matched in onActivityResult; the change-password launch in onClick uses the
	 * literal 121 instead.
	 */
	private int changeRequestCode = 998;
	private final int passcodeRequest = 987;
	private final int patternRequest = 654;



	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// True only while an active network is connected or connecting; with no active network the
		// privacy row tap does nothing.
		return (networkInfo != null) && networkInfo.isConnectedOrConnecting();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A failed or cancelled password change only shows a toast, and a success shows nothing
		// here. This check has no else, so 121 also runs through the chain below, which matches
		// none of its codes.
		if (requestCode == 121) {
		if (resultCode != RESULT_OK)
			Toast.makeText(instance,
					"Password did not changed ", Toast.LENGTH_SHORT).show();
	}
		if (requestCode == passcodeRequest) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(), "Passcode has been set",
						Toast.LENGTH_SHORT).show();
				// "isPattern" and the label change only on RESULT_OK; the pattern branch writes
				// true to the same key.
				prefsEditor.putBoolean("isPattern", false);
				prefsEditor.commit();
				lockTypeText.setText("Passcode");
			} else {
				Toast.makeText(getApplicationContext(), "Unsuccessful",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == patternRequest) {
			if (resultCode == RESULT_OK) {

				prefsEditor.putBoolean("isPattern", true);
				prefsEditor.commit();
				lockTypeText.setText("Pattern");
				Toast.makeText(getApplicationContext(), "Pattern has been set",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "Unsuccessful",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == changeRequestCode && resultCode == RESULT_OK) {
			onPasswordReset();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back closes only this activity, by calling finish() instead of the superclass handling.
		finish();
	}

	public void onClick(View v) {

		// Only rl_changePassword has a case; the other views that register this activity as their
		// listener fall through to default.
		switch (v.getId()) {
		case R.id.rl_changePassword:
			Intent intent = new Intent(getApplicationContext(),
					SetAppPwdActivity.class);
			// The extra isFromReset is set to true, and the result comes back under request code
			// 121.
			intent.putExtra("isFromReset", true);
			startActivityForResult(intent, 121);

			break;
		
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_setting);
		nightModeView=findViewById(R.id.viewNightMode);
		ForegroundAppUtils.setViewVisible(nightModeView);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Set before any callback can read it: onActivityResult's toast and the pause timer both
		// use instance.
		instance = this;
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// One editor is kept for the whole activity, and each write commits synchronously right
		// away.
		prefsEditor = prefs.edit();

		lockTypeText = (TextView) findViewById(R.id.textView6);
		lockTypeText.setTypeface(ForegroundAppUtils.appTypeface);
		findViewById(R.id.rl_changePassword).setOnClickListener(this);
		LinearLayout rlLockType = (LinearLayout) findViewById(R.id.rl_LockType);
		patternLayout = (LinearLayout) findViewById(R.id.llPattern);
		passcodeLayout = (LinearLayout) findViewById(R.id.llPasscode);

		RelativeLayout rlThemes=(RelativeLayout)findViewById(R.id.rl_lock_themes);

		findViewById(R.id.rl_changePattern).setOnClickListener(this);
		rlLockType.setOnClickListener(this);

		rlThemes.setOnClickListener(this);

		soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
		vibrationSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
		stealthSwitch =(SwitchCompat)findViewById(R.id.stealth_btn);

		

		// These defaults must match the readers of the same keys; stealth defaulting to true
		// matches AppPatternActivity. Setting the states before the listeners are attached keeps
		// these initial values from being written back.
		stealthSwitch.setChecked(prefs.getBoolean("stealth", true));
		soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
		vibrationSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));

		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				prefsEditor.putBoolean("sound_flag_app", isChecked);
				prefsEditor.commit();
			}
		});

		vibrationSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						prefsEditor.putBoolean("vib_flag_app", isChecked);
						prefsEditor.commit();
					}
				});

		stealthSwitch
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
						
								prefsEditor.putBoolean("stealth", isChecked);
								prefsEditor.commit();
							
						
				}
			});
		
		

		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				onBackPressed();

			}
		});
		findViewById(R.id.rl_stealth).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Flipping the switch fires its change listener, which saves the new value, so the
				// row and the switch share one code path.
				stealthSwitch.setChecked(!stealthSwitch.isChecked());

			}
		});
		findViewById(R.id.rlSound).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				soundSwitch.setChecked(!soundSwitch.isChecked());

			}
		});
		findViewById(R.id.rlVib).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				vibrationSwitch.setChecked(!vibrationSwitch.isChecked());

			}
		});
		
		SpannableString privacyPolicyString  = new SpannableString("Privacy Policy");
		privacyPolicyString.setSpan(new UnderlineSpan(), 0, privacyPolicyString .length(), 0);
		findViewById(R.id.rlPri).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Without a network the tap is ignored, with no message.
				if(isNetworkAvailable()) {
					Uri uri = Uri.parse(AdManager.privacyPolicyUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}

			}
		});
		((TextView) findViewById(R.id.textView1)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView2)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView14)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView4)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView5)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView6)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView7)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView20)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView41)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView77)).setTypeface(ForegroundAppUtils.appTypeface);
		
		((TextView) findViewById(R.id.textView66)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.textView31)).setTypeface(ForegroundAppUtils.appTypeface);
		

		((TextView) findViewById(R.id.TextView01)).setTypeface(ForegroundAppUtils.appTypeface);
		((TextView) findViewById(R.id.TextView02)).setTypeface(ForegroundAppUtils.appTypeface);
		

	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	@Override
	
	protected void onPause() {
		if(telephonyManager!=null) {

			// The check runs 500 ms later on the Timer's own thread, after the pause has
			// completed.
			Timer runner = new Timer();
			runner.schedule(new TimerTask() {
				@Override
				public void run() {
					// Any exception in this check, such as a null ListApplicationActivity.current,
					// is printed, and the screen-state check below still runs.
					try {

					// Either an active call or a foreground package other than this app's own
					// package closes both screens.
					if (ForegroundAppUtils.isInCall(telephonyManager)
							|| !ForegroundAppUtils.getRunningAppPackage(instance).equals(getPackageName())) {
						ListApplicationActivity.current.finish();
						ApplockSettingActivity.this.finish();
					}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					// Runs even if the first check already finished both screens, in which case
					// finish is called on them a second time.
					if (!ForegroundAppUtils.isScreenInteractive(powerManager)) {

						ListApplicationActivity.current.finish();
						ApplockSettingActivity.this.finish();
					}
					// Cancelling the Timer ends its thread once this one-shot task is done; a new
					// Timer is made on each pause.
					runner.cancel();
				}
			}, 500);
		}
		// Set before super.onPause so that the exit animation replaces the default transition.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	public void onPasswordReset() {

	}
}
