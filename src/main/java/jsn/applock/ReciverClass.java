/*
 * Counts screen-on events in preferences under "lock", stopping at 5; screen-off and boot
 * broadcasts are received but do nothing.
 */
package jsn.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReciverClass extends BroadcastReceiver {
    Context context;
    PrefsHelper prefsHelper;
    private int lockCount;
    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        prefsHelper = new PrefsHelper(this.context);

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            lockCount = prefsHelper.readInt("lock");

            // The count is capped: a stored 4 becomes 5 and is written, while a stored 5 is left
            // as it is.
            if (lockCount < 5) {
                lockCount = lockCount+1;
                prefsHelper.writeInt("lock",lockCount);
            }

        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

        }else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

        }


    }

}
