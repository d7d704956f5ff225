/*
 * Lets the user record a new unlock pattern in two rounds: draw it once and press the action
 * button, then draw it again to confirm. Each finished drawing goes to validatePattern, which
 * keeps the first valid one and compares later ones to it by hash. The button's label marks the
 * round, and a click in the confirm round saves the hash and theme to the default preferences and
 * closes the screen.
 */
package jsn.applock.pattern;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jsn.applock.AdManager;
import jsn.applock.R;

public class InsertPatternActivity extends BaseLockActivity {
	
    SharedPreferences defaultPrefs, lockPrefs;
    SharedPreferences.Editor prefsEditor, defaultEditor;
    Button cancelButton, continueButton;
	//Java and android relevant fields for input pattern view
	private Button actionButton;
	/**
	 * First accepted drawing, copied here; null means nothing is recorded yet.
	 */
	private List<LockPatternView.Cell>   pattern;
	private final LockPatternView.OnPatternListener patternListener = new PatternListener();
	class PatternListener implements LockPatternView.OnPatternListener {

		@Override
		public void onPatternStart() {
			patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			statusText.setText(R.string.release_finger_when_done_message);
			actionButton.setEnabled(false);

			// Still in the first round, so a new drawing replaces the earlier one instead of being
			// checked against it.
			if (getString(R.string.continue_to_next).equals(actionButton.getText())) {
				pattern = null; // clear pattern when redrawing
			}
		}
		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			validatePattern(pattern);
		}
		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent e) {
			// we don't do anything when this happens
		}
		@Override
		public void onPatternCleared() {
			// we don't do anything when this happens
		}
	}
	/**
	 * This method is triggered onPatternDetected,
	 * validate the pattern waiting for reconfirmation
	 */
	private void validatePattern(List<LockPatternView.Cell> pat) {
		// Drawings under four cells are rejected in either round and leave the stored pattern
		// untouched.
		if (pat.size() < 4) {
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			statusText.setText(R.string.connect_4dots_message);
			return;
		}
		// The first valid drawing becomes the reference, and the button is enabled so the user can
		// move on to confirming.
		if (pattern == null) {
			pattern = new ArrayList<>();
			pattern.addAll(pat);
			statusText.setText(R.string.pattern_record_message);
			actionButton.setEnabled(true);
		} else if (PatternCodec.hashPattern(pattern)
				.equals(PatternCodec.hashPattern(pat))) {
			statusText.setText(R.string.your_new_unlock_pattern_message);
			actionButton.setEnabled(true);
		} else {
			statusText.setText(R.string.redraw_pattern_to_confirm_message);
			actionButton.setEnabled(false);
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
	}
	
	public void cancelButtonAction(View v){
	
	}
	
	public void confirmButtonAction(View v){
	
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_pattern);
		
		final ImageView iv = (ImageView)findViewById(R.id.iv);

		//ad manager stuffs
		AdManager.loadAdMobInterstitial(this, AdManager.adMobRewardUnitId);

		//shared pref stuffs
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		defaultEditor = defaultPrefs.edit();

	
		// Theme 1 uses a drawable and the others a fixed color; any index outside 0 to 7 falls
		// back to the color of 7.
		if(AdManager.selectedTheme == 0)
			iv.setBackgroundColor(Color.parseColor("#48A0A4"));
		else if(AdManager.selectedTheme == 1)
			iv.setBackgroundResource(R.drawable.theme_2_bg);
		else if(AdManager.selectedTheme == 2)
			iv.setBackgroundColor(Color.parseColor("#405361"));
		else if(AdManager.selectedTheme == 3)
			iv.setBackgroundColor(Color.parseColor("#877B49"));
		else if(AdManager.selectedTheme == 4)
			iv.setBackgroundColor(Color.parseColor("#245D32"));
		else if(AdManager.selectedTheme == 5)
			iv.setBackgroundColor(Color.parseColor("#493632"));
		else if(AdManager.selectedTheme == 6)
			iv.setBackgroundColor(Color.parseColor("#FB8991"));
		else if(AdManager.selectedTheme == 7)
			iv.setBackgroundColor(Color.parseColor("#8EE499"));
		else
			iv.setBackgroundColor(Color.parseColor("#8EE499"));
		
	
		
		lockPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		prefsEditor = lockPrefs.edit();
		bindStatusText(R.id.lock_text_info);
		bindPatternView(R.id.lock_pattern_view);


		// actionButton and continueButton are bound to the same view id, so the label and enabled
		// state read through one are those of the other.
		actionButton = (Button)findViewById( R.id.insert_pattern_continue);
		cancelButton = (Button)findViewById(R.id.insert_pattern_cancel);
		continueButton = (Button)findViewById(R.id.insert_pattern_continue);
		
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
				
			}});
		
		continueButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A continue click starts the confirm round: the drawing is cleared from the view
				// but kept in the pattern field, and the button stays disabled until a matching
				// drawing arrives.
				if (getString(R.string.continue_to_next).equals(actionButton.getText())) {
					patternView.clearPattern();
					statusText.setText(R.string.redraw_pattern_to_confirm_message);
					actionButton.setText(R.string.confirm);
					actionButton.setEnabled(false);
				}else{
			        // In this round the button is enabled only after a matching drawing, so the
			        // saved hash is that of the confirmed pattern.
			        prefsEditor.putString("pass", PatternCodec.hashPattern(pattern));
					prefsEditor.commit();
					prefsEditor.putInt("bg", 2); prefsEditor.commit();
					defaultEditor.putInt("pat", AdManager.selectedTheme);
					defaultEditor.commit();
			        
					finish();
					overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
					
					// The interstitial requested in onCreate is shown only if it has finished
					// loading by now; otherwise the screen just closes.
					if(AdManager.adMobInterstitial.isLoaded())
						AdManager.adMobInterstitial.show();
				}
				
			}});
		
		statusText.setText(R.string.draw_pattern_and_press_continue);
		patternView.setOnPatternListener(patternListener);
	}

}
