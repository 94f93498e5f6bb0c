/*
 * Exercises voice recordings end to end under Robolectric. AddVoiceActivity starts
 * RecordingService, and the service's successive commands are delivered by hand through one
 * ServiceController. Results are checked in the database, the RecyclerView rows and the files.
 * record and stop wrap the start and the naming dialog, and they must run in that order, since
 * stop sends its command to the service that record built. The chosen recording is then followed
 * from MainActivity through a scheduled call, its answer, the media played and the call log entry.
 */
package com.ixmelia.fakecall;

import static com.ixmelia.fakecall.CallFlowTest.find;
import static com.ixmelia.fakecall.CallFlowTest.idle;
import static com.ixmelia.fakecall.CallFlowTest.makeCall;
import static com.ixmelia.fakecall.CallFlowTest.next;
import static com.ixmelia.fakecall.CallFlowTest.ring;
import static com.ixmelia.fakecall.CallFlowTest.started;
import static com.ixmelia.fakecall.CallFlowTest.watchPlayers;
import static com.ixmelia.fakecall.MoreSettingsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.services.AnswerCallingRecordService;
import com.ixmelia.fakecall.services.RecordingService;
import com.ixmelia.fakecall.view.AddVoiceActivity;
import com.ixmelia.fakecall.view.AnswerActivity;
import com.ixmelia.fakecall.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Voice recordings: recorded, named, listed, chosen as the call's voice, played on answer and
 * deleted. The MediaRecorder shadow writes no file, so the test writes it where the recorder was
 * told to.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by record and reused by stop and the cancel steps, so the start, stop and cancel
     * commands reach one service instance with start ids 1, 2 and 3.
     */
    private ServiceController<RecordingService> recorder;

    @Before
    public void setUp() {
        // Granted before each test, so the app's recording, storage and call-log paths find these
        // permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALL_LOG);
    }

    /** Record for some real milliseconds (the service times it by the wall clock). */
    private File record(AddVoiceActivity voice, long millis) throws Exception {
        voice.findViewById(R.id.btnRecord).performClick();
        // The intent that Record started is replayed into a newly built service as command 1.
        recorder = Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service keeps its target path in the private field mFilePath. An empty file is
        // created there, and assertTrue fails if one already exists.
        File output = new File((String) ReflectionHelpers.getField(recorder.get(), "mFilePath"));
        assertTrue(output.createNewFile());
        // The service measures length by the wall clock, so real sleep, not looper time, sets the
        // recorded length.
        Thread.sleep(millis);
        return output;
    }

    /** Stop and give the recording a name ("" keeps the generated one). */
    private void stop(AddVoiceActivity voice, String name) {
        voice.findViewById(R.id.btnStop).performClick();
        // The naming dialog is a framework dialog, found as the latest one; its first EditText
        // takes the name.
        EditText edit = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        edit.setText(name);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the name starts the service again, and that intent goes to the same instance
        // as command 2.
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle(1);
    }

    private static View row(AddVoiceActivity voice, int position) {
        RecyclerView list = (RecyclerView) voice.findViewById(R.id.recyclerVoice);
        // Only rows that are laid out have a view holder; for others the lookup returns null and
        // itemView throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(AddVoiceActivity voice, int position, int id) {
        return ((TextView) row(voice, position).findViewById(id)).getText().toString();
    }

    @Test
    public void recordingsAreNamedKeptOrCancelled() throws Exception {
        AddVoiceActivity voice = Robolectric.buildActivity(AddVoiceActivity.class).setup().get();
        record(voice, 1100);
        stop(voice, "hello");
        assertEquals("hello.mp4", rowText(voice, 0, R.id.txtName));
        // The service times the recording by the wall clock: at least the second slept.
        int length = new DBHelper(app).getRecordByName("hello.mp4").getLength();
        assertTrue(length >= 1000);
        // The time column shows whole seconds as two digits, so a length of 1105 ms reads 00:01.
        assertEquals(String.format("00:%02d", length / 1000), rowText(voice, 0, R.id.txtTime));
        assertFalse(rowText(voice, 0, R.id.txtSize).isEmpty());
        assertTrue(new File(new DBHelper(app).getRecordByName("hello.mp4").getFilePath()).exists());

        File generated = record(voice, 0);
        stop(voice, "");
        // With no name typed, the generated file name is kept, and the new row follows the first
        // at position 1.
        assertEquals(generated.getName(), rowText(voice, 1, R.id.txtName));

        File cancelled = record(voice, 0);
        voice.findViewById(R.id.btnCancel).performClick();
        // Cancel sends a third command, which deletes the file and adds no row, so two recordings
        // remain.
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertFalse(cancelled.exists());
        assertEquals(2, new DBHelper(app).getCount());
    }

    @Test
    public void earlierRecordingsAreKept() throws Exception {
        AddVoiceActivity voice = Robolectric.buildActivity(AddVoiceActivity.class).setup().get();
        File output = record(voice, 0);
        // Record pressed again while recording.
        voice.findViewById(R.id.btnRecord).performClick();
        // The second Record press's intent reaches the running service as command 2. Stopping
        // afterwards still saves one file, renamed to twice.mp4 beside the first output.
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        stop(voice, "twice");
        assertEquals(new File(output.getParent(), "twice.mp4").getPath(), new DBHelper(app).getRecordByName("twice.mp4").getFilePath());

        // A name without ".mp4" that is already taken.
        File taken = new File(output.getParent(), "call");
        Files.write(taken.toPath(), "earlier".getBytes());
        record(voice, 0);
        // The stop action is sent straight to the service with the name "call", which already
        // exists as a file without .mp4.
        recorder.withIntent(new Intent(app, RecordingService.class).setAction(RecordingService.ACTION_STOP_VOICE_RECORDER)
                .putExtra("name", "call")).startCommand(0, 3);
        // The earlier file keeps its content, and a second row is still added, but no row is named
        // call.
        assertEquals("earlier", new String(Files.readAllBytes(taken.toPath())));
        assertEquals(2, new DBHelper(app).getCount());
        assertNull(new DBHelper(app).getRecordByName("call"));
    }

    @Test
    public void chosenVoiceIsPlayedOnAnswer() throws Exception {
        ActivityController<AddVoiceActivity> controller = Robolectric.buildActivity(AddVoiceActivity.class).setup();
        AddVoiceActivity voice = controller.get();
        record(voice, 1100);
        stop(voice, "hello");
        String path = new DBHelper(app).getRecordByName("hello.mp4").getFilePath();
        // Registering 1100 ms for the file's path lets the shadow MediaPlayer prepare and start
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1100, 0));
        // The list is read as the players created from here on: the first comes from the row
        // click, the last from the answered call.
        List<ShadowMediaPlayer> players = watchPlayers();
        // Clicking the row plays the recording and makes it the voice that MainActivity shows once
        // this screen is destroyed.
        row(voice, 0).performClick();
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        controller.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("hello.mp4", ((TextView) main.findViewById(R.id.txtVoiceName)).getText().toString());
        makeCall("Alice", "555-0101");
        RecordingItem hello = new DBHelper(app).getRecordByName("hello.mp4");
        // The scheduled call stores the recording's id, not its name.
        assertEquals(hello.getId(), new DBHelper(app).getScheduleItemAt(0).getRecord_id());

        ring().findViewById(R.id.answer).performClick();
        AnswerActivity answer = next(AnswerActivity.class);
        started(AnswerCallingRecordService.class);
        ShadowMediaPlayer call = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path), call.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, call.getState());
        // Idling the recording's whole seconds plus one lets the answered call finish with the
        // voice; a length of 1100 ms gives 2.
        idle(hello.getLength() / 1000 + 1);
        assertTrue(answer.isFinishing());
        List<ShadowContentResolver.InsertStatement> logs = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues log = logs.get(logs.size() - 1).getContentValues();
        // The logged duration is those whole seconds, so 1100 ms logs 1.
        assertEquals(String.valueOf(hello.getLength() / 1000), log.getAsString(CallLog.Calls.DURATION));
    }

    @Test
    public void deletingTheFirstRowKeepsTheRest() throws Exception {
        AddVoiceActivity voice = Robolectric.buildActivity(AddVoiceActivity.class).setup().get();
        record(voice, 0);
        stop(voice, "first");
        record(voice, 0);
        stop(voice, "second");
        record(voice, 0);
        stop(voice, "third");
        File first = new File(new DBHelper(app).getRecordByName("first.mp4").getFilePath());
        // Row 2, third, is chosen as the voice before the first row is deleted.
        row(voice, 2).performClick();

        row(voice, 0).performLongClick();
        // The long press opens a confirm alert dialog, whose positive button deletes the recording
        // and its file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(first.exists());
        DBHelper db = new DBHelper(app);
        assertEquals(2, db.getCount());
        assertEquals("second.mp4", db.getItems().get(0).getName());
        assertEquals("second.mp4", rowText(voice, 0, R.id.txtName));
        assertFalse(((RadioButton) row(voice, 0).findViewById(R.id.radioChecked)).isChecked());
        // After the rows shift up, the check follows third to its new position 1, and second at
        // position 0 stays unchecked.
        assertTrue(((RadioButton) row(voice, 1).findViewById(R.id.radioChecked)).isChecked());

        // Clear drops the chosen voice, so the next MainActivity shows an empty voice name.
        voice.findViewById(R.id.btnClear).performClick();
        voice.onSupportNavigateUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((TextView) main.findViewById(R.id.txtVoiceName)).getText().toString());
    }
}
