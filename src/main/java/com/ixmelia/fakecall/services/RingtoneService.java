/*
 * Plays the ringtone whose URI string arrives in the "URI" extra, looping it from each start until
 * the service is destroyed. A new start releases any player already running before it creates the
 * next one. The strings "null" and "" mean no ringtone, so nothing plays. Errors are only logged.
 */
package com.ixmelia.fakecall.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class RingtoneService extends Service {
    /**
     * This holds the one looping player, which onStart creates and onDestroy stops and releases.
     */
    MediaPlayer player;
    private String uri = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Bundle extras = intent.getExtras();
        uri = extras.getString("URI");
        try {
            if (uri.equals("null") || uri.isEmpty() || uri.equals("") || uri == null) {

            } else {
                try {
                    // A ringtone still playing from an earlier start is let go before the next.
                    if (player != null) {
                        player.release();
                    }
                    // MediaPlayer.create returns null when it cannot build a player; the
                    // setLooping call then throws, and the catch below logs the failure.
                    player = MediaPlayer.create(this, Uri.parse(uri));
                    // Looping keeps the ringtone repeating until onDestroy stops it.
                    player.setLooping(true);


                    player.start();
                } catch (Exception e) {
                    Log.d("Fake", "null");
                }
            }
        } catch (Exception e) {
            Log.d("Fake", "Ringtone null");
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (uri.equals("null") && uri.isEmpty() && uri.equals("")) {

            } else {
                try {
                    // The player is stopped before it is released; when no player was ever
                    // created, the NullPointerException is caught and logged.
                    player.stop();
                    player.release();
                } catch (NullPointerException e) {
                    Log.d("Fake", "null");
                }
            }
        } catch (Exception e) {
            Log.d("Fake", "Ringtone null");
        }
    }
}
