/*
 * Shows a four-digit passcode keypad in front of a locked app and releases that app when the
 * stored code is typed. onCreate reads the password, sound, vibration and theme settings, wires
 * every key to keyClickListener and starts a background load of the locked package's label and
 * icon. Each key press updates enteredText and enteredDigits, mirrors the text into a disabled
 * field, refreshes four dot toggles, plays a click and calls checkPassword. At four characters, a
 * wrong code clears the entry and shakes the dots. A right code either opens MainActivity or
 * removes the package from MyAppLockService.lockedPackages and closes this screen.
 */
package jsn.applock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class AppLockActivity extends AppCompatActivity {

	/**
	 * Disabled in onCreate and written only by the digit keys; checkPassword reads its length and
	 * text, not enteredText.
	 */
	private EditText passwordField;
	Animation shakeAnimation;
	String password;
	/**
	 * Typed code as one string; updateDots counts its characters to decide how many dots are
	 * filled.
	 */
	String enteredText = "";
	/**
	 * One entry per typed digit, trimmed by the back key and cleared after a wrong code.
	 */
	ArrayList<String> enteredDigits = new ArrayList<String>();
	/**
	 * Indices 0 to 9 hold the digit buttons and index 10 the back key; applyTheme copies each
	 * theme array by the same index, so those arrays need at least 11 entries.
	 */
	Button[] allButtons = new Button[11];

	/**
	 * Fraction of the current music stream volume, from 0 to 1, used for both click channels.
	 */
	float volume;
	/**
	 * soundReady turns true only in the load-complete listener, so key presses before the click
	 * sample has loaded make no sound.
	 */
	boolean vibrateEnabled, soundReady, soundEnabled;
	int clickSoundId;

	Vibrator vibrator;
	SoundPool soundPool;

	LinearLayout dotsLayout;
	ToggleButton firstDot, secondDot, thirdDot, fourthDot;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ImageView backgroundView;
	/**
	 * Assigned only on Lollipop and later; applyTheme uses it only behind the same version check.
	 */
	private Window window;

	/**
	 * Acts only when the "bg" preference is 123. It then picks a branch by the "theme" preference
	 * (default 1, values 0 to 7), setting a status bar color, a background and a button drawable
	 * set. Other theme values change nothing. Each branch catches OutOfMemoryError, so a failed
	 * drawable load leaves the theme partly applied instead of crashing.
	 */
	private void applyTheme() {
		if (prefs.getInt("bg", 1) == 123) {

			if (prefs.getInt("theme", 1) == 0) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						window.setStatusBarColor(Color.parseColor("#48A0A4"));
					}
					backgroundView.setBackgroundColor(Color.parseColor("#48A0A4"));

					// Button i gets drawable i of the theme array, so btn0 uses index 0 and the
					// back key uses index 10.
					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme1Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			} else if (prefs.getInt("theme", 1) == 1) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#0660B2"));

					// Theme 1 uses a drawable resource for the background, where the other themes
					// use a flat color.
					backgroundView.setBackgroundResource(R.drawable.theme_2_bg);

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme2Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			} else if (prefs.getInt("theme", 1) == 2) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#405361"));

					backgroundView.setBackgroundColor(Color.parseColor("#405361"));

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme3Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


			} else if (prefs.getInt("theme", 1) == 3) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#877B49"));

					backgroundView.setBackgroundColor(Color.parseColor("#877B49"));

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme4Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


			} else if (prefs.getInt("theme", 1) == 4) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#245D32"));

					backgroundView.setBackgroundColor(Color.parseColor("#245D32"));

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme5Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


			} else if (prefs.getInt("theme", 1) == 5) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#493632"));

					backgroundView.setBackgroundColor(Color.parseColor("#493632"));

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme6Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


			} else if (prefs.getInt("theme", 1) == 6) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#FB8991"));

					backgroundView.setBackgroundColor(Color.parseColor("#FB8991"));

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme7Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


			} else if (prefs.getInt("theme", 1) == 7) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						window.setStatusBarColor(Color.parseColor("#8EE499"));

					backgroundView.setBackgroundColor(Color.parseColor("#8EE499"));

					for (int i = 0; i < allButtons.length; i++) {
						allButtons[i].setBackgroundResource(AdManager.theme8Buttons[i]);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			}
		} else if (prefs.getInt("bg", 1) == 223) {
		} else if (prefs.getInt("bg", 1) == 2) {

		}

	}

	/**
	 * Called after every key press, back key included. It gives a 40 ms pulse when vibration is
	 * enabled and compares only when the field holds exactly four characters. For example, "1234"
	 * against a stored "1234" unlocks, while "1235" resets the entry.
	 */
	private void checkPassword() {
		if (vibrateEnabled)
			vibrator.vibrate(40);
		if (passwordField.getText().length() == 4) {
			if (!passwordField.getText().toString().equals(password)) {

				// All three copies of the entry are reset so the next press starts again at one
				// character.
				passwordField.setText("");
				enteredText = "";
				enteredDigits.clear();
				// The shake's end listener calls updateDots. The dots stay filled while the shake
				// runs and empty when it finishes.
				dotsLayout.startAnimation(shakeAnimation);
				// The long pulse runs whether or not vibrateEnabled is set.
				vibrator.vibrate(300);

			} else {

				// When AdManager.passcodeLockSource is 5, a correct code opens MainActivity in a new
				// task instead of releasing a locked package. showAppInfo tests the same value to
				// show this app's own name and icon.
				if (AdManager.passcodeLockSource == 5) {
					Intent mainIntent = new Intent(AppLockActivity.this, MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainIntent);
					finish();
				} else {
					// Both are static fields on the service; if either is null, a correct code
					// leaves this screen open.
					if (MyAppLockService.currentLockedPackage != null && MyAppLockService.lockedPackages != null) {
						// clear current locked package name since it was already unlocked
						MyAppLockService.lockedPackages.remove(MyAppLockService.currentLockedPackage);
						// overridePendingTransition must follow finish to replace the exit
						// animation. The 0 means no enter animation for whatever is revealed.
						finish();
						overridePendingTransition(0, R.anim.lock_fade_out);
						// The ad is shown only if the load started in onCreate has already
						// completed; otherwise unlocking goes ahead without it.
						if (AdManager.adMobInterstitial.isLoaded()) {
							AdManager.adMobInterstitial
									.show();
						}

					}
				}
			}
		}
	}

	/**
	 * Sends the user to the home screen before finishing, so leaving with back goes home rather
	 * than back to the locked app.
	 */
	@Override
	public void onBackPressed() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);

		super.onBackPressed();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_lock);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Loading starts here so the interstitial has time to be ready by the time a correct code
		// is entered.
		AdManager.loadAdMobInterstitial(AppLockActivity.this, AdManager.adMobInterstitialUnitId);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window = getWindow();
			// Needed for the setStatusBarColor calls in applyTheme to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


		}

		// A "bg" value of 2 launches the pattern screen, but this activity is not finished and
		// still builds its keypad below.
		if (prefs.getInt("bg", 1) == 2) {
			Intent i = new Intent(AppLockActivity.this, AppPatternActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}


		new AppIconLoadTask().execute(); // Loads the label and icon of the currently locked package

		dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);

		final String customBgPath = getFilesDir() + "/lock_bg.jpg";

		backgroundView = (ImageView) findViewById(R.id.imageView5);

		// All eleven buttons must be found before applyTheme runs, because it dereferences every
		// slot.
		allButtons[0] = (Button) findViewById(R.id.btn0);
		allButtons[1] = (Button) findViewById(R.id.btn1);
		allButtons[2] = (Button) findViewById(R.id.btn2);
		allButtons[3] = (Button) findViewById(R.id.btn3);
		allButtons[4] = (Button) findViewById(R.id.btn4);
		allButtons[5] = (Button) findViewById(R.id.btn5);
		allButtons[6] = (Button) findViewById(R.id.btn6);
		allButtons[7] = (Button) findViewById(R.id.btn7);
		allButtons[8] = (Button) findViewById(R.id.btn8);
		allButtons[9] = (Button) findViewById(R.id.btn9);
		allButtons[10] = (Button) findViewById(R.id.btnBack);

		applyTheme();

		String custom_bg = prefs.getString("app_bg", "");
		// Glide draws the stored image path into the same view applyTheme colored, cropped to fill
		// it. The signature makes the cache key include the path, so a different path is not
		// served from an old cached image.
		Glide.with(getApplicationContext()).load(custom_bg).centerCrop().signature(new com.bumptech.glide.signature.StringSignature(new File(custom_bg).toString()))
				.into((ImageView) findViewById(R.id.imageView5));

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// SoundPool.Builder exists only from Lollipop; older devices use the deprecated
		// constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			initSoundPoolApi21();
		else
			initLegacySoundPool();

		// Registered before load() is called so the completion callback for the click sample
		// cannot be missed.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundReady = true;
			}
		});

		clickSoundId = soundPool.load(this, R.raw.click, 1);

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, a music volume of 7 out of 15 gives 0.47.
		volume = actualVolume / maxVolume;

		// Compared with String.equals against exactly four typed characters in checkPassword.
		password = prefs.getString("password", "176");
		soundEnabled = prefs.getBoolean("sound_flag_app", true);
		// Click sound defaults to on and key vibration to off.
		vibrateEnabled = prefs.getBoolean("vib_flag_app", false);

		prefsEditor = prefs.edit();

		passwordField = (EditText) findViewById(R.id.lock_editText1);
		// Disabling the field keeps the system keyboard away, so only the on-screen keys can
		// change the entry.
		passwordField.setEnabled(false);

		// One shared listener serves all eleven keys and branches on the view id.
		findViewById(R.id.btnBack).setOnClickListener(keyClickListener);
		findViewById(R.id.btn0).setOnClickListener(keyClickListener);
		findViewById(R.id.btn1).setOnClickListener(keyClickListener);
		findViewById(R.id.btn2).setOnClickListener(keyClickListener);
		findViewById(R.id.btn3).setOnClickListener(keyClickListener);
		findViewById(R.id.btn4).setOnClickListener(keyClickListener);
		findViewById(R.id.btn5).setOnClickListener(keyClickListener);
		findViewById(R.id.btn6).setOnClickListener(keyClickListener);
		findViewById(R.id.btn7).setOnClickListener(keyClickListener);
		findViewById(R.id.btn8).setOnClickListener(keyClickListener);
		findViewById(R.id.btn9).setOnClickListener(keyClickListener);

		// Each key gets its own ButtonTouchAnimator instance.
		findViewById(R.id.btn0).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn1).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn2).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn3).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn4).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn5).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn6).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn7).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn8).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btn9).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));
		findViewById(R.id.btnBack).setOnTouchListener(new ButtonTouchAnimator(getApplicationContext()));

		firstDot = (ToggleButton) findViewById(R.id.imageView1);
		secondDot = (ToggleButton) findViewById(R.id.imageView2);
		thirdDot = (ToggleButton) findViewById(R.id.imageView3);
		fourthDot = (ToggleButton) findViewById(R.id.imageView4);

		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateDots();
			}
		});


	}

	@Override
	protected void onDestroy() {
		// Frees the loaded click sample and audio streams held by the pool.
		if (soundPool != null)
			soundPool.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void initSoundPoolApi21() {
		// At most six clicks can overlap; the attributes mark them as short interface sounds.
		soundPool = new SoundPool.Builder()
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
				.setMaxStreams(6).build();
	}

	protected void initLegacySoundPool() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Digit keys append to both enteredText and enteredDigits, then copy enteredText into
	 * passwordField. The back key trims both but does not rewrite passwordField. Every press then
	 * plays the click, refreshes the dots and runs checkPassword, in that order.
	 */
	View.OnClickListener keyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnBack: {
					// The regex ".$" matches the last character, so "123" becomes "12"; on an
					// empty string nothing matches and it stays empty.
					enteredText = enteredText.replaceFirst(".$", "");
					if (!enteredDigits.isEmpty())
						enteredDigits.remove(enteredDigits.size() - 1);
					break;
				}
				case R.id.btn0: {
					enteredText += "0";
					enteredDigits.add("0");
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn1: {
					enteredDigits.add("1");
					enteredText += "1";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn2: {
					enteredDigits.add("2");
					enteredText += "2";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn3: {
					enteredDigits.add("3");
					enteredText += "3";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn4: {
					enteredDigits.add("4");
					enteredText += "4";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn5: {
					enteredDigits.add("5");
					enteredText += "5";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn6: {
					enteredDigits.add("6");
					enteredText += "6";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn7: {
					enteredDigits.add("7");
					enteredText += "7";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn8: {
					enteredDigits.add("8");
					enteredText += "8";
					passwordField.setText(enteredText);
					break;
				}
				case R.id.btn9: {
					enteredDigits.add("9");
					enteredText += "9";
					passwordField.setText(enteredText);
					break;
				}

			}

			// Any exception from play is swallowed so a sound failure never blocks code entry.
			if (soundReady && soundEnabled) {
				try {
					soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
				} catch (Exception e) {

				}
			}
			updateDots();
			checkPassword();

		}
	};
	/**
	 * Plays the same click as the keypad without touching any entry state.
	 */
	View.OnClickListener touchSoundListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (soundReady && soundEnabled) {
				try {
					soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Fills the first N dots, where N is the length of enteredText from 0 to 4. For example, "12"
	 * checks the first two and clears the last two. Lengths above 4 match no case and leave the
	 * dots as they were.
	 */
	void updateDots() {
		switch (enteredText.length()) {
			case 0: {
				firstDot.setChecked(false);
				secondDot.setChecked(false);
				thirdDot.setChecked(false);
				fourthDot.setChecked(false);
				break;
			}
			case 1: {
				firstDot.setChecked(true);
				secondDot.setChecked(false);
				thirdDot.setChecked(false);
				fourthDot.setChecked(false);
				break;
			}
			case 2: {
				firstDot.setChecked(true);
				secondDot.setChecked(true);
				thirdDot.setChecked(false);
				fourthDot.setChecked(false);
				break;
			}
			case 3: {
				firstDot.setChecked(true);
				secondDot.setChecked(true);
				thirdDot.setChecked(true);
				fourthDot.setChecked(false);
				break;
			}
			case 4: {
				firstDot.setChecked(true);
				secondDot.setChecked(true);
				thirdDot.setChecked(true);
				fourthDot.setChecked(true);
				break;
			}
		}
	}

	/**
	 * Looks up MyAppLockService.currentLockedPackage through PackageManager off the main thread.
	 * The label is posted to the UI directly, and the icon is returned for onPostExecute to apply.
	 */
	private class AppIconLoadTask extends AsyncTask<Void, Void, Drawable> {

		@Override
		protected Drawable doInBackground(Void... arg0) {
			return loadAppInfo(arg0);
		}

		protected Drawable loadAppInfo(Void... arg0) {
			final ApplicationInfo appInfo;

			try {
				// If the package is not found, the task returns null and the label keeps its
				// layout text.
				appInfo = getPackageManager().getApplicationInfo(MyAppLockService.currentLockedPackage, 0);
				// doInBackground runs on a worker thread, so the TextView update must be posted to
				// the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((TextView) findViewById(R.id.lock_textView1)).setText(appInfo.loadLabel(getPackageManager()));
					}
				});
				return appInfo.loadIcon(getPackageManager());

			} catch (PackageManager.NameNotFoundException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			showAppInfo(result);
		}

		protected void showAppInfo(Drawable result) {
			// A passcodeLockSource of 5 takes precedence over any loaded icon.
			if (AdManager.passcodeLockSource == 5) {
				((TextView) findViewById(R.id.lock_textView1)).setText(getResources().getString(R.string.app_name));
				findViewById(R.id.iv_appicon).setBackgroundResource(R.drawable.apps);
			} else if (result != null) {
				// A loaded icon replaces the view's background; a null result leaves the layout's
				// default.
				findViewById(R.id.iv_appicon).setBackgroundDrawable(result);
			}
			super.onPostExecute(result);
		}

	}
}
