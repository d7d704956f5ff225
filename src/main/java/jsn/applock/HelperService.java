/*
 * Briefly runs in the foreground with an ongoing notification that opens MainActivity, then
 * removes the notification and stops itself within the same start command.
 */
package jsn.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class HelperService extends Service {


  /**
   * Any context can start the service through this method; each call runs onStartCommand again.
   */
  public static void startHelper(Context ctxt) {
    ctxt.startService(new Intent(ctxt, HelperService.class));
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound.
    return(null);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Intent appIntent=
        new Intent(this, MainActivity.class);
    PendingIntent pi=
        PendingIntent.getActivity(this, 0, appIntent, 0);
    String ticker = getString(R.string.app_name);
    String title = getString(R.string.app_name);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
    builder.setSmallIcon(R.drawable.icon);
    builder.setContentTitle(title);
    builder.setContentText(ticker);
    builder.setWhen(System.currentTimeMillis());
    builder.setContentIntent(pi);
    builder.setOngoing(true);

    // Enter the foreground briefly, then leave it and stop the service at once
    startForeground(11259186, builder.build ());
    stopForeground(true);
    stopSelf();
    // START_NOT_STICKY keeps the system from recreating the service after it has stopped or been
    // killed.
    return(START_NOT_STICKY);
  }

}
