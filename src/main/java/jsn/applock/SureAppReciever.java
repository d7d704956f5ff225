/*
 * On a package broadcast, removes the package from LockedAppStore when it was removed without
 * being replaced, that is, on an uninstall rather than an update.
 */
package jsn.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SureAppReciever extends BroadcastReceiver {


    String packageName;

    @Override
    public void onReceive(Context context, Intent intent) {

            packageName = intent.getDataString();
            // Drops everything up to and including the last colon: "package:com.foo" gives
            // "com.foo"; with no colon the string stays as it is.
            packageName = packageName.replace(packageName.substring(0, packageName.lastIndexOf(":") + 1), "");
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                new LockedAppStore(context).removeLockedApp(packageName);
            }



    }
}
