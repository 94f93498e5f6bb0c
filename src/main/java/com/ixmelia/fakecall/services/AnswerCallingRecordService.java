/*
 * The service is started, not bound, once per answered call and does all its work in
 * onStartCommand. It switches audio into call mode, looks the recording up through the schedule
 * row, and plays it on the voice-call stream. onDestroy undoes both the player and the audio mode,
 * so stopping the service ends the call audio.
 */
package com.ixmelia.fakecall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.objects.ScheduleItem;

/**
 * Plays the voice recording of the answered call ("call_id", a schedule id) as call audio, with
 * the speaker off. A schedule without a recording plays nothing. audioManager is public because
 * AnswerActivity's speaker button switches the speakerphone through it.
 */
public class AnswerCallingRecordService extends Service {
    public static AudioManager audioManager;
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The mode is set before playback so the recording plays as call audio from its first
        // moment.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);

        DBHelper dbHelper = new DBHelper(this);
        // Lookup goes schedule row first, then its record_id, then the recording row.
        ScheduleItem item = dbHelper.getScheduleItemByID(intent.getIntExtra("call_id", 0));
        RecordingItem recordingItem = dbHelper.getItemByID(item.getRecord_id());
        if (recordingItem != null) {
            try {
                player = new MediaPlayer();
                // The stream type must be set before prepare to take effect; it routes sound as a
                // call.
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                player.setDataSource(recordingItem.getFilePath());
                // prepare is synchronous and blocks until the local file is ready.
                player.prepare();
                player.start();
            } catch (Exception e) {
                Log.e("Fake", "voice not played", e);
            }
        }
        // Not restarted after being killed, as a restart would come without the call_id intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the schedule had no recording.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (audioManager != null) {
            // Restores normal mode so later sound isn't routed as a call.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onDestroy();
    }
}
