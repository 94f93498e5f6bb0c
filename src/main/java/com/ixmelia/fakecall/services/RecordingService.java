/*
 * Records microphone audio to an MPEG-4 file with AAC audio under "FakeCallSoundRecorder" on
 * external storage, driven by three intent actions sent to this started service. A start action
 * picks an unused numbered file name and starts the recorder. A stop action saves the recording,
 * optionally renaming it to the "name" extra, and adds a database row with its duration. A cancel
 * action deletes the file instead. A non-null mRecorder marks a running recording, and every
 * method checks or clears it. Stop and cancel then end the service, and onDestroy saves any
 * recording still running under its generated name.
 */
package com.ixmelia.fakecall.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.utils.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimerTask;

public class RecordingService extends Service {
    private static final String LOG_TAG = "RecordingService";

    /**
     * Both are set by setFileNameAndPath before each recording and read again when it ends, so
     * saving, renaming and deleting all act on the file this recording writes.
     */
    private String mFileName = null;
    private String mFilePath = null;

    private MediaRecorder mRecorder = null;

    private DBHelper mDatabase;

    /**
     * Set only after the recorder has started; the duration is the current time minus this value,
     * so a start at 1000 and a stop at 61000 gives 60000 ms.
     */
    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;
    private int mElapsedSeconds = 0;

    private static final SimpleDateFormat mTimerFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    private TimerTask mIncrementTimerTask = null;

    private HandlerThread mThread;

    public static final String ACTION_START_VOICE_RECORDER = "com.ixmelia.fakecall.services.ACTION_START_VOICE_RECORDER";

    public static final String ACTION_STOP_VOICE_RECORDER = "com.ixmelia.fakecall.services.ACTION_STOP_VOICE_RECORDER";

    public static final String ACTION_CANCEL_VOICE_RECORDER = "com.ixmelia.fakecall.services.ACTION_CANCEL_VOICE_RECORDER";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread("PlayerService", Process.THREAD_PRIORITY_AUDIO);
        mThread.start();
        // One database helper serves the whole service; its row count seeds new file names, and
        // finished recordings are added to it.
        mDatabase = new DBHelper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        Log.d("devtag", "action " + action);
        // An action other than the three constants matches no case, so nothing happens and the
        // service keeps running.
        switch (action) {
            case ACTION_START_VOICE_RECORDER:
                startRecording();
                break;
            case ACTION_STOP_VOICE_RECORDER:
                // This null check guards stopRecordingAndSave, which dereferences mRecorder;
                // mRecorder is non-null only while a recording runs, from a startRecording that
                // started to a stop or cancel.
                if (mRecorder != null) {
                    // A null or empty name keeps the generated file name; any other value becomes
                    // the target of a rename in stopRecordingAndSave.
                    String fileName = intent.getStringExtra("name");
                    stopRecordingAndSave(fileName);
                }
                System.gc();
                // The service ends after each stop request, whether or not anything was recorded.
                this.stopSelf();
                break;
            case ACTION_CANCEL_VOICE_RECORDER:
                if (mRecorder != null) {
                    stopRecordingNotSave();
                }
                System.gc();
                this.stopSelf();
                break;
        }
        // After the system kills the service it is not recreated, so an interrupted recording is
        // never restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            // A null new name saves the recording under its generated name and path.
            stopRecordingAndSave(null);
        }
        mThread.quit();
        System.gc();
        super.onDestroy();
    }


    public void startRecording() {
        // A recording already running goes on; a second start would lose it and keep its recorder.
        if (mRecorder != null) {
            return;
        }
        // The path must exist before the recorder is configured, because setOutputFile reads
        // mFilePath.
        setFileNameAndPath();

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the encoder and output file
        // after the format; prepare must come before start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);

        // start recording
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();

        } catch (Exception e) {
            Log.e(LOG_TAG, "prepare() failed");
            // Nothing is recording, so the recorder is let go and a later stop has nothing to save.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void setFileNameAndPath() {
        int count = 0;
        File f;

        // pick the first numbered file name that is not taken yet
        do {
            // With three rows in the database, the loop tries "<default>_4.mp4", then "_5", and so
            // on, and stops at the first path that does not exist or is a directory.
            count++;
            mFileName = getString(R.string.default_file_name)
                    + "_" + (mDatabase.getCount() + count) + ".mp4";
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFilePath += "/FakeCallSoundRecorder/" + mFileName;

            f = new File(mFilePath);
        } while (f.exists() && !f.isDirectory());
    }

    /**
     * The caller must ensure mRecorder is non-null; onStartCommand and onDestroy check this before
     * calling.
     */
    public void stopRecordingAndSave(String newFileName) {
        mRecorder.stop();
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        mRecorder.release();

        // The recorder is cleared before saving, so a failure in the save steps below still leaves
        // no recording marked as running.
        mRecorder = null;

        try {
            if (StringUtil.isEmpty(newFileName)) {
                mDatabase.addRecording(mFileName, mFilePath, mElapsedMillis);
                Toast.makeText(this, getString(R.string.toast_recording_finish) + " " + mFilePath, Toast.LENGTH_LONG).show();
            } else {


                // This rebuilds the same path setFileNameAndPath stored in mFilePath for the
                // generated name.
                String mFilePathOld = Environment.getExternalStorageDirectory().getAbsolutePath();
                mFilePathOld += "/FakeCallSoundRecorder/" + mFileName;

                File fNew = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FakeCallSoundRecorder/" + newFileName);

                // On a name clash the current millis go before ".mp4", so "call.mp4" becomes
                // "call_<millis>.mp4". A name without ".mp4" gets them at its end.
                if (fNew.exists()) {
                    Log.d("devtag", "fail " + mFilePathOld);
                    newFileName = newFileName.contains(".mp4") ? newFileName.replace(".mp4", "_" + System.currentTimeMillis() + ".mp4")
                            : newFileName + "_" + System.currentTimeMillis();
                    fNew = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FakeCallSoundRecorder/" + newFileName);
                }


                File oldFilePath = new File(mFilePathOld);
                // renameTo reports failure by returning false rather than throwing; the file then
                // stays under its generated name and gets no database row.
                boolean renamed = oldFilePath.renameTo(fNew);

                if (renamed) {
                    // The stored row carries the final name, which includes any millisecond
                    // suffix, together with its full path and the duration.
                    mDatabase.addRecording(newFileName, Environment.getExternalStorageDirectory().getAbsolutePath() + "/FakeCallSoundRecorder/" + newFileName, mElapsedMillis);
                    Toast.makeText(this, getString(R.string.toast_recording_finish) + " " + newFileName, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.toast_recording_error), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Database or toast errors are logged and swallowed; by now the recorder has already
            // been released.
            Log.e(LOG_TAG, "exception", e);
        }
    }

    /**
     * The caller must ensure mRecorder is non-null. No database row is written, and the result of
     * the file delete is ignored.
     */
    public void stopRecordingNotSave() {
        mRecorder.stop();
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        mRecorder.release();


        Toast.makeText(this, getString(R.string.toast_recording_cancel), Toast.LENGTH_LONG).show();
        mRecorder = null;
        File file = new File(mFilePath);
        file.delete();
    }

}
