/*
 * Base activity that holds the status text and pattern view shared by lock screens; subclasses set
 * their layout first and then call the bind methods to fill these fields.
 */
package jsn.applock.pattern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BaseLockActivity extends Activity {

    public static final String CLASS_NAME = BaseLockActivity.class.getName();
    protected TextView statusText;
    protected LockPatternView patternView;

    /**
     * Binds the UI text element with the given id.
     */
    protected void bindStatusText(int textViewId) {
    	statusText = (TextView) findViewById(textViewId);
    }

    /**
     * Binds the pattern view with the given id
     */
    protected void bindPatternView(int patternViewId) {
    	// Must run after setContentView, since the view is used right away; haptic feedback while
    	// drawing is turned off for all subclasses.
    	patternView = (LockPatternView) findViewById(patternViewId);
        patternView.setTactileFeedbackEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
