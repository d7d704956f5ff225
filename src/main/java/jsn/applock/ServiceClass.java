/*
 * Sticky service whose only work is to keep a ReciverClass registered for screen-on broadcasts
 * while it runs; it removes the receiver when destroyed.
 */
package jsn.applock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public  class ServiceClass extends Service {
    private BroadcastReceiver  screenReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();



        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);

        screenReceiver = new ReciverClass();
        // Screen-on is delivered only to receivers registered at runtime, so the service must stay
        // alive for ReciverClass to keep counting.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(screenReceiver);
        super.onDestroy();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service after killing it and onCreate registers the
        // receiver again.
        return START_STICKY;
    }



}
