/*
 * Each button sends an action Intent to RecordingService with startService; the service does the
 * recording and this screen only gives commands. RecordingAdapter lists the recordings and calls
 * back onItemSelectionRecord with the path of the tapped row, which is played once. onPause asks
 * the adapter to save the chosen row, which MainActivity then reads as "filename_voice".
 */
package com.ixmelia.fakecall.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.adapter.RecordingAdapter;
import com.ixmelia.fakecall.listeners.OnItemSelectionRecord;
import com.ixmelia.fakecall.services.RecordingService;
import com.ixmelia.fakecall.utils.ExceptionHandler;
import com.ixmelia.fakecall.utils.StringUtil;

import java.io.File;

/**
 * Records, lists and chooses the voice that an answered call plays. Recording runs in
 * RecordingService; choosing a row plays it once as a preview, and leaving the screen keeps the
 * chosen row as the voice ("filename_voice").
 */
public class AddVoiceActivity extends AppCompatActivity implements View.OnClickListener, OnItemSelectionRecord {

    /**
     * Matched in onRequestPermissionsResult to resume recording.
     */
    private static final int PERMISSION_REQUEST_RECORD = 3;
    /**
     * Asked for together; the result check reads them by index in this order.
     */
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private RecordingAdapter adapter;
    /**
     * At most one preview exists; null when none is playing.
     */
    private MediaPlayer preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler, so crashes from here on are logged under this
        // screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_add_voice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.voice));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerVoice);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This activity is both the context and the selection listener.
        adapter = new RecordingAdapter(this, linearLayoutManager, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btnRecord).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRecord:
                startRecording();
                break;
            case R.id.btnStop:
                askNameAndStop();
                break;
            case R.id.btnCancel:
                // Cancel carries no extras.
                sendToRecorder(new Intent(RecordingService.ACTION_CANCEL_VOICE_RECORDER));
                break;
            case R.id.btnClear:
                // Clearing means onPause saves nothing, so the voice saved before stays chosen.
                adapter.clearSelection();
                break;
        }
    }

    /**
     * RecordingService writes into FakeCallSoundRecorder on external storage and never creates it,
     * so the folder is made here once the permissions are granted.
     */
    private void startRecording() {
        // One missing permission is enough to ask for both and return; recording resumes from the
        // permission result.
        for (String permission : RECORD_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, RECORD_PERMISSIONS, PERMISSION_REQUEST_RECORD);
                return;
            }
        }
        // mkdirs returns false when the folder already exists; the result is not needed.
        new File(Environment.getExternalStorageDirectory(), "FakeCallSoundRecorder").mkdirs();
        sendToRecorder(new Intent(RecordingService.ACTION_START_VOICE_RECORDER));
    }

    /**
     * An interrupted request returns empty grantResults, which the length check rejects before
     * indexes 0 and 1 are read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both must be granted, or a refused one would be asked for again at once.
        if (requestCode == PERMISSION_REQUEST_RECORD && grantResults.length == RECORD_PERMISSIONS.length
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    /**
     * An empty name keeps the name the service made up.
     */
    private void askNameAndStop() {
        // The field is built in code and used as the dialog's only view.
        final EditText editName = new EditText(this);
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getResources().getString(R.string.recording_name))
                .setView(editName)
                .setPositiveButton(getResources().getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String name = editName.getText().toString().trim();
                        Intent stop = new Intent(RecordingService.ACTION_STOP_VOICE_RECORDER);
                        // "  meeting " is trimmed and sent as "meeting.mp4".
                        stop.putExtra("name", StringUtil.isEmpty(name) ? "" : name + ".mp4");
                        sendToRecorder(stop);
                    }
                })
                .show();
    }

    private void sendToRecorder(Intent intent) {
        // setClass makes the Intent explicit; its action carries the command.
        intent.setClass(this, RecordingService.class);
        startService(intent);
    }

    @Override
    public void onItemSelectionRecord(String filePath) {
        // The earlier preview is released first, so tapping rows quickly never plays two at once.
        stopPreview();
        try {
            preview = new MediaPlayer();
            preview.setDataSource(filePath);
            // prepare is synchronous; a failure is logged and the half-built player is released on
            // the next tap or in onPause.
            preview.prepare();
            preview.start();
        } catch (Exception e) {
            Log.e("Fake", "preview not played", e);
        }
    }

    private void stopPreview() {
        if (preview != null) {
            // release frees the player even while it plays, so no stop is needed first.
            preview.release();
            preview = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The chosen row is kept here rather than in onStop, so that the screen below reads it in its
     * onRestart or onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A negative index means no row is chosen.
        if (adapter.findLastSelected() >= 0) {
            adapter.saveSelected();
        }
        // A preview never keeps playing after the screen is left.
        stopPreview();
    }
}
