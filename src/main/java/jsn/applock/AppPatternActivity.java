/*
 * Shows a pattern lock screen for the package in MyAppLockService.currentLockedPackage and lets
 * the user through when the drawn pattern hashes to the stored "pass" preference. onCreate lays
 * out and themes the screen, starts AppInfoLoadTask to fill in that package's label and icon, and
 * registers PatternListener, whose only active callback hands the finished pattern to
 * verifyPattern. A match goes to finishUnlock, which either opens MainActivity or removes the
 * package from MyAppLockService.lockedPackages and closes. A mismatch shows an error that
 * PasswordDelayTask clears about a second later. AdManager.patternLockSource, shared with other
 * classes, steers both the unlock path and the header.
 */
package jsn.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jsn.applock.pattern.LockPatternView;
import jsn.applock.pattern.PatternCodec;

public class AppPatternActivity extends Activity {
    private LockPatternView patternView;
    private SharedPreferences prefs;
    private TextView errorText;
    /**
     * Copy of the last pattern that was long enough to check; it is kept separate because the list
     * handed in by the view is cleared after checking.
     */
    private List<LockPatternView.Cell> selectedPattern;
    /**
     * One listener instance is built with the activity and attached in onCreate; of its callbacks,
     * only onPatternDetected does anything.
     */
    private final LockPatternView.OnPatternListener patternListener = new PatternListener();
    private ImageView bannerImage;
    private TextView titleText;

    class PatternListener implements LockPatternView.OnPatternListener {

        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> patternlist, MotionEvent cellView)
        {
        }
        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> patternlist) {
            // Called once per finished pattern. Start, per-cell and clear events are ignored, so
            // nothing is checked until the view reports a detected pattern.
            verifyPattern(patternlist);
        }
    }

    private void verifyPattern(List<LockPatternView.Cell> pattern) {

        // Patterns under four cells, for example three dots, are only flagged Wrong. No hash is
        // compared, no error text is shown and clearPattern is not called for them.
        if (pattern.size() < 4) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

        } else {
            // The cells are copied before hashing because the incoming list is cleared on both
            // outcomes below.
            selectedPattern = new ArrayList<LockPatternView.Cell>();
            selectedPattern.addAll(pattern);
            // If no "pass" value has been stored, the hash is compared against the fallback "1"
            // instead.
            if (PatternCodec.hashPattern(selectedPattern).equals(
                    prefs.getString("pass", "1"))) {
                pattern.clear();
                finishUnlock();
            } else {
                // errorText is assigned at the end of onCreate, which has finished by the time any
                // pattern can arrive.
                errorText.setText("Wrong Pattern");
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.clearPattern();

                pattern.clear();

                // Each wrong attempt starts a new task, and every task clears the text when it
                // ends, including a task started by an earlier attempt.
                PasswordDelayTask task = new PasswordDelayTask();
                // With the raw AsyncTask, the String[] passed here becomes the params array
                // itself, which is what lets doInBackground cast it back to String[].
                task.execute(new String[]{""});
            }

        }

    }

    // Clears the error text after a short delay
    @SuppressWarnings("rawtypes")
    private class PasswordDelayTask extends AsyncTask {


        protected Object doInBackground(Object[] param) {

            return waitAndReturn((String[])param);
        }

        protected String waitAndReturn(String... params) {

            // Two sleeps of 500 ms give about one second before onPostExecute. An interrupt only
            // cuts the current sleep short, and the loop goes on.
            int delay = 500;
            int loopCount=2;
            for (int i = 0; i < loopCount; i++) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // The result reaches onPostExecute, but clearErrorText ignores it.
            return "Executed";
        }

        /**
         * Runs on the UI thread, so errorText may be changed here, unlike in waitAndReturn.
         */
        protected void onPostExecute(Object param) {

            clearErrorText((String) param);

        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Object[] param) {
            publishProgressStub((Void[])param);
        }

        protected void clearErrorText(String result) {
            errorText.setText("");

        }

        protected void publishProgressStub(Void... values) {

        }
    }



    /**
     * When patternLockSource is exactly 5, this opens MainActivity in a new task instead of
     * touching lockedPackages.
     */
    private void finishUnlock() {
        if(AdManager.patternLockSource==5)
        {
            Intent mainIntent=new Intent(AppPatternActivity.this,MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
            finish();
            return;
        }
        // If either static is null, nothing happens and this screen stays open.
        if(MyAppLockService.currentLockedPackage != null && MyAppLockService.lockedPackages != null) {
            // Unlocking here consists of removing the package from lockedPackages, the collection
            // shared through MyAppLockService.
            MyAppLockService.lockedPackages
                    .remove(MyAppLockService.currentLockedPackage);

            finish();
            // Called after finish() so that the closing transition uses the fade-out with no enter
            // animation.
            overridePendingTransition(0, R.anim.lock_fade_out);

            // The interstitial shows only if the load started in onCreate has completed; otherwise
            // no ad appears.
            if (AdManager.adMobInterstitial.isLoaded()) {
                AdManager.adMobInterstitial.show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Starting the load here gives the interstitial the time the user spends drawing to become
        // ready for finishUnlock.
        AdManager.loadAdMobInterstitial(this,AdManager.adMobNativeUnitId);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        patternView.setTactileFeedbackEnabled(false);
        bannerImage=(ImageView)findViewById(R.id.imgBanner);

        // The task starts before titleText is assigned. Its label update is posted to the UI
        // thread and cannot run until onCreate has returned, by which point titleText is set.
        AppInfoLoadTask loadDataTask=new AppInfoLoadTask();
        loadDataTask.execute();
        titleText = (TextView) findViewById(R.id.error1);

        RelativeLayout bannerLayout=(RelativeLayout)findViewById(R.id.adViewContainer_Banner1);
        patternView.setOnPatternListener(patternListener);
        // Stealth mode follows the settings switch "stealth", which shows on while the key is
        // missing.
        if (prefs.getBoolean("stealth", true)) {
            patternView.setInStealthMode(true);
        }

        LinearLayout rl = (LinearLayout) findViewById(R.id.linearLayout);


        // The theme index "pat" defaults to 1, so when nothing is stored the drawable background
        // is used. Values 0 to 6 each have their own colors, while 7 and any other value share the
        // last pair.
        if (prefs.getInt("pat", 1) == 0) {
            rl.setBackgroundColor(Color.parseColor("#48A0A4"));
            titleText.setTextColor(Color.parseColor("#FFFEFF"));
        }
        else if (prefs.getInt("pat", 1) == 1) {
            rl.setBackgroundResource(R.drawable.theme_2_bg);
            titleText.setTextColor(Color.parseColor("#FEFEFF"));
        }
        else if (prefs.getInt("pat", 1) == 2) {
            rl.setBackgroundColor(Color.parseColor("#405361"));
            titleText.setTextColor(Color.parseColor("#A1AAAF"));
        }
        else if (prefs.getInt("pat", 1) == 3) {
            rl.setBackgroundColor(Color.parseColor("#877B49"));
            titleText.setTextColor(Color.parseColor("#A1AAAF"));
        }
        else if (prefs.getInt("pat", 1) == 4) {
            rl.setBackgroundColor(Color.parseColor("#245D32"));
            titleText.setTextColor(Color.parseColor("#A1AAAF"));
        }
        else if (prefs.getInt("pat", 1) == 5) {
            rl.setBackgroundColor(Color.parseColor("#493632"));
            titleText.setTextColor(Color.parseColor("#A1AAAF"));
        }
        else if (prefs.getInt("pat", 1) == 6) {
            rl.setBackgroundColor(Color.parseColor("#FB8991"));
            titleText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if (prefs.getInt("pat", 1) == 7) {
            rl.setBackgroundColor(Color.parseColor("#8EE499"));
            titleText.setTextColor(Color.parseColor("#A1AAAF"));
        } else{
            rl.setBackgroundColor(Color.parseColor("#8EE499"));
            titleText.setTextColor(Color.parseColor("#A1AAAF"));
        }
        errorText = (TextView) findViewById(R.id.error);

  }
    private class AppInfoLoadTask extends AsyncTask<Void,Void,Drawable> {
        @Override
        protected Drawable doInBackground(Void[] params) {
            return loadAppInfo(params);
        }

        protected Drawable loadAppInfo(Void... params) {
            Drawable applicationIcon = null;

            try {
                // A package that isn't found throws NameNotFoundException, which leaves the label
                // untouched and the icon null.
                final ApplicationInfo applicationInformation = getPackageManager().getApplicationInfo(
                        MyAppLockService.currentLockedPackage, 0);

                // The label is posted to the UI thread because views can't be changed from
                // doInBackground. The icon is returned instead and applied in onPostExecute.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(applicationInformation.loadLabel(getPackageManager()));
                    }
                });
                applicationIcon=applicationInformation
                        .loadIcon(getPackageManager());

            } catch (final PackageManager.NameNotFoundException e) {

            }

            return applicationIcon;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            showAppInfo(result);
        }

        /**
         * The label runnable was posted before the task finished, so it runs before this. With
         * patternLockSource at 5, this replaces it with this app's own name and icon.
         */
        protected void showAppInfo(Drawable applicationIcon) {
            if (AdManager.patternLockSource == 5) {
                titleText.setText(getResources().getString(R.string.app_name));
                bannerImage.setBackgroundResource(R.drawable.apps);
            } else {

                // A null icon, from a failed lookup, leaves the banner's layout background in
                // place.
                if (applicationIcon != null) {
                    bannerImage.setBackgroundDrawable(applicationIcon);
                }

            }
        }


    }
}
