/*
 * The service only holds a proximity wake lock between onCreate and onDestroy; starting it again
 * while it runs makes no second lock. The static flag tells other screens whether it is already
 * running.
 */
package com.ixmelia.fakecall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * While it runs, the screen turns off when the phone is held to the ear, as in a real call.
 * isSensorRunning is set by AnswerActivity and cleared when the service stops.
 */
public class ProximitySensorService extends Service {
    public static boolean isSensorRunning;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This lock kind lets the proximity sensor switch the screen off while the sensor is
        // covered.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fakecall:proximity");
        // No timeout: the lock is held until the service is destroyed.
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        // Releasing a reference-counted lock that isn't held throws, hence the check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cleared here so AnswerActivity can start the service again later.
        isSensorRunning = false;
        super.onDestroy();
    }
}
