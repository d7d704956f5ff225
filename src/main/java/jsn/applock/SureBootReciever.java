/*
 * Starts MyAppLockService on any broadcast it receives, unless the default preference
 * "startApplock" is false; a missing value counts as true.
 */
package jsn.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SureBootReciever extends BroadcastReceiver {
    /**
     * Public no-argument constructor so the system can instantiate the receiver.
     */
    public SureBootReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean("startApplock", true)) {

            Intent serviceIntent = new Intent(context, MyAppLockService.class);
            context.startService(serviceIntent);

        }



    }
}
