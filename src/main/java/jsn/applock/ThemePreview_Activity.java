/*
 * Previews a theme from the bitmap cached in AdManager and applies it on request. The apply button
 * picks one of two AsyncTasks by the current "bg" preference. Both show a progress dialog, write
 * "bg" as 123 and "theme" as AdManager.selectedTheme off the UI thread, then either reopen
 * passcode setup or show a toast. The interstitial loaded in onCreate is shown right after the
 * task starts, if it is ready.
 */
package jsn.applock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class ThemePreview_Activity extends Activity {

    ImageView previewImage;
    ImageView backButton;
    Button applyButton;
    /**
     * All three preference fields read the same default SharedPreferences, so writes through
     * editor and themePrefs land in one store.
     */
    private SharedPreferences defaultPrefs;
    private SharedPreferences.Editor editor;
    private SharedPreferences themePrefs;
    private SharedPreferences bgPrefs;
    /**
     * Shared by both tasks: created in onPreExecute, dismissed in onPostExecute, onPause or
     * onStop, and set to null by onStop.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_preview);

        // Loaded here so it may be ready by the time apply is tapped.
        AdManager.loadAdMobInterstitial(this, AdManager.adMobResultUnitId);

        previewImage = (ImageView) findViewById(R.id.imgPreview);
        backButton = (ImageView) findViewById(R.id.imgBack2);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bgPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = defaultPrefs.edit();
        applyButton = (Button) findViewById(R.id.btnRate);

        previewImage.setImageBitmap(AdManager.cachedBitmap);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With "bg" at 2 the theme is applied and the user is sent to set a passcode;
                // otherwise only the theme is applied. Both tasks leave "bg" at 123, so
                // SplashActivity will then route to the passcode lock.
                if (bgPrefs.getInt("bg", 1) == 2) {

                    new ApplyThemeAndOpenPasscodeTask().execute();

                } else {
                    new ApplyThemeTask().execute();
                }

                // When the ad is not yet loaded it is skipped, and the task still runs.
                if (AdManager.adMobInterstitial.isLoaded()) {
                    AdManager.adMobInterstitial.show();
                }


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the dialog while paused; the reference is kept, so onStop or the task can dismiss
        // it again.
        if (progressDialog != null)
            progressDialog.dismiss();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the field makes the null check in the tasks' onPostExecute skip the dismiss
        // after the activity has stopped.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    private class ApplyThemeAndOpenPasscodeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            editor.putInt("bg", 123);
            editor.commit();

            SharedPreferences.Editor themeEditor = themePrefs.edit();
            themeEditor.putInt("theme", AdManager.selectedTheme);
            themeEditor.commit();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            // With CLEAR_TOP, an instance already in the task has the activities above it closed.
            Intent intent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog = null;
            progressDialog = new ProgressDialog(ThemePreview_Activity.this);
            progressDialog.show();
            progressDialog.setMessage("Applying Theme");
            progressDialog.setCancelable(false);
        }
    }


    /**
     * Makes the same writes as ApplyThemeAndOpenPasscodeTask, but ends with a toast and stays on
     * this screen.
     */
    private class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {


            editor.putInt("bg", 123);
            editor.commit();

            SharedPreferences.Editor themeEditor = themePrefs.edit();
            themeEditor.putInt("theme", AdManager.selectedTheme);
            themeEditor.commit();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Theme Applied", Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog = null;
            progressDialog = new ProgressDialog(ThemePreview_Activity.this);
            progressDialog.show();
            progressDialog.setMessage("Applying Theme");
            progressDialog.setCancelable(false);
        }
    }
}
