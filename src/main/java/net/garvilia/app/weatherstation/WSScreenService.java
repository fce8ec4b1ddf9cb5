/*
 * Keeps a screen-on receiver registered for exactly as long as this service lives: onCreate
 * registers it and onDestroy unregisters it. START_STICKY asks the system to recreate the service
 * if it is killed, and that runs onCreate and registers the receiver again. Nothing can bind to
 * it, so only start and stop calls drive it.
 */
package net.garvilia.app.weatherstation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while at least one widget is placed. ACTION_SCREEN_ON reaches only receivers registered in
 * code, so this service holds one that re-arms the widget clock and redraws the widget when the
 * screen comes back on.
 */
public class WSScreenService extends Service {
  protected BroadcastReceiver screenReceiver = null;

  @Override
  public void onCreate() {
    super.onCreate();
    screenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Arms the next minute alarm and sends ACTION_UPDATE, which redraws the widget.
        WSWidgetProvider.scheduleClockUpdate(context, true);
      }
    };
    registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return Service.START_STICKY;
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(screenReceiver);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
