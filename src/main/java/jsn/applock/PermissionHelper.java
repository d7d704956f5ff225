/*
 * Helps obtain usage-stats access. showPermissionDialog shows a custom dialog whose button closes
 * it and opens the usage settings through MainActivity.current. hasUsageStatsPermission reports
 * whether that access is currently granted to this app.
 */
package jsn.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PermissionHelper {
    public static void showPermissionDialog(Activity activity) {

        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        LayoutInflater factory = activity.getLayoutInflater();
        final View layout = factory.inflate(R.layout.permission_applock_dialog, null);

        dialog.setContentView(layout);

        View button = layout.findViewById(R.id.button1);
        button.setOnClickListener(new DismissClickListener(dialog));
        // Any exception from showing the dialog is swallowed, so a failed show leaves no dialog
        // and nothing is thrown to the caller.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    static class DismissClickListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            // Reaches the settings through the static MainActivity.current, so that reference must
            // be non-null when the button is tapped.
            MainActivity.current.openUsageSettings();

        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        // Before Lollipop there is no usage-stats app op, so access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT or MODE_IGNORED give false.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
