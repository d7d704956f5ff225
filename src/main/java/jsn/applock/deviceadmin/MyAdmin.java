/*
 * Receives device-admin lifecycle and password events from the system and answers each with a
 * short toast, so enabling or disabling the admin and every password change, failure or success is
 * shown to the user.
 */
package jsn.applock.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyAdmin extends DeviceAdminReceiver {

		static String passwordQualityKey = "password_quality";
		static String passwordLengthKey = "password_length";
		static String maxFailedPwKey = "max_failed_pw";
		
		/**
		 * Shared by every callback below, so all feedback uses the same short toast.
		 */
		void showMessage( Context context, CharSequence message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
		
		@Override
		public CharSequence onDisableRequested(Context context, Intent intent) {
				return "Disabling uninstall protection cause less secure calculator.";
				}

		@Override
		public void onDisabled(Context context, Intent intent) {
				showMessage(context, "Uninstall Protection : disabled");
				}

		@Override
		public void onEnabled(Context context, Intent intent) {
				showMessage(context, "Uninstall Protection : enabled");
				}

		@Override
		public void onPasswordChanged(Context context, Intent intent) {
				showMessage(context, "Sample Device Admin: pw changed");
				}

		@Override
		public void onPasswordFailed(Context context, Intent intent) {
				showMessage(context, "Sample Device Admin: pw failed");
				}

		@Override
		public void onPasswordSucceeded(Context context, Intent intent) {
				showMessage(context, "Sample Device Admin: pw succeeded");
				}

}
