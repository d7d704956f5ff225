package jsn.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SureBootReciever extends BroadcastReceiver {
    public SureBootReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sHelp= PreferenceManager.getDefaultSharedPreferences(context);
        boolean Startup = sHelp.getBoolean("startApplock", true);

        if (Startup) {

            Intent intent1 = new Intent(context, MyAppLockService.class);
            context.startService(intent1);

        }



    }
}
