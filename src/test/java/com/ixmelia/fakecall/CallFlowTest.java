/*
 * Drives a fake call end to end under Robolectric, walking the same screens a user would. makeCall
 * fills the main screen and picks ten seconds, ring fires the first scheduled alarm, and next
 * opens whichever screen the app last asked to start. CustomScheduleTest and EditTest reuse these
 * helpers through static imports. Started activities and services are read back from Robolectric's
 * queues. next, started and pickFamous each take entries off those queues, so the helpers must be
 * called in the order the app starts things.
 */
package com.ixmelia.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.receiver.CountDownTimeReceiver;
import com.ixmelia.fakecall.services.AnswerCallingRecordService;
import com.ixmelia.fakecall.services.ProximitySensorService;
import com.ixmelia.fakecall.services.RingtoneService;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.SharedPreferencesUtil;
import com.ixmelia.fakecall.view.AnswerActivity;
import com.ixmelia.fakecall.view.EditActivity;
import com.ixmelia.fakecall.view.FamousPeopleActivity;
import com.ixmelia.fakecall.view.IncomingActivity;
import com.ixmelia.fakecall.view.MainActivity;
import com.ixmelia.fakecall.view.MakeCallActivity;
import com.ixmelia.fakecall.view.WaitingCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A call made from the main screen, as a user makes it: it is scheduled, rings, and is answered,
 * declined or left ringing.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private Application app;

    @Before
    public void setUp() {
        // WRITE_CALL_LOG is granted before every test so that missed and answered calls insert
        // into the call log. readPermissionAloneWritesNoCallLog takes it away again to check the
        // other case.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG);
    }

    /** Opens the screen the last startActivity asked for. */
    static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so the next call sees the
        // screen started after this one. The assertion fails at once if the app went to a
        // different screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown and has read the intent's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Main screen -> Make call -> 10 seconds: the waiting screen. */
    static WaitingCallActivity makeCall(String name, String number) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editName)).setText(name);
        ((EditText) main.findViewById(R.id.editNumber)).setText(number);
        // Saving queues MakeCallActivity, which next opens. Its ten-second button in turn queues
        // the waiting screen.
        main.findViewById(R.id.btn_save).performClick();
        next(MakeCallActivity.class).findViewById(R.id.ten_seconds).performClick();
        return next(WaitingCallActivity.class);
    }

    /** Fires the first alarm and opens the incoming screen it asks for. */
    static IncomingActivity ring() {
        // Robolectric never fires alarms on its own, so the alarm at index 0 of the scheduled list
        // is fired by hand.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // The alarm's broadcast is delivered on the main looper, which must be idled before the
        // incoming screen shows up in the queue.
        ShadowLooper.idleMainLooper();
        return next(IncomingActivity.class);
    }

    /** The first view of a type in a tree. */
    static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order, so the first match in layout order wins. A
        // view that is not a ViewGroup ends the loop at once through the instanceof check, and
        // null comes back when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** FamousPeopleActivity, opened for a result by the given screen, picks a row. */
    static void pickFamous(Activity from, int position) {
        // The same request intent is used both to build FamousPeopleActivity and to hand its
        // result back, so receiveResult can pair the answer with the request that caller made.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FamousPeopleActivity famous = Robolectric.buildActivity(FamousPeopleActivity.class, request).setup().get();
        ((ListView) famous.findViewById(R.id.list_item)).performItemClick(null, position, 0);
        // The picked row answers with SUGGEST_REQUEST_CODE as its result code rather than
        // RESULT_OK, and this assertion holds the screen to that.
        assertEquals(EditActivity.SUGGEST_REQUEST_CODE, shadowOf(famous).getResultCode());
        // receiveResult calls the caller's onActivityResult directly, so the caller's fields
        // update without the caller being relaunched.
        shadowOf(from).receiveResult(request, shadowOf(famous).getResultCode(), shadowOf(famous).getResultIntent());
    }

    /** Creates and starts the service that the app last asked for of this type. */
    static <T extends Service> ServiceController<T> started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Queued services of other classes are dropped as the loop passes them. Two calls in a row
        // must therefore follow the app's start order. If nothing matches, the queue runs dry and
        // getComponent is called on null.
        while (!type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // startCommand(0, 1) passes no flags and start id 1, as for a service's first start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The players that the app creates from now on, in order. */
    static List<ShadowMediaPlayer> watchPlayers() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener is static in ShadowMediaPlayer, so it stays set for the rest of the
        // test. The list fills as the app creates players and is read afterwards.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        return players;
    }

    static void idle(long seconds) {
        // Moves the main looper's clock forward by the given seconds, running every task and
        // delayed message that falls due in that span. Countdowns and timeouts in these tests only
        // move through here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ContentValues lastCallLog() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // The newest insert is taken as the call-log entry, and the next line checks that it
        // really went to CallLog.Calls.CONTENT_URI. With no inserts at all, get(-1) throws.
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(CallLog.Calls.CONTENT_URI, last.getUri());
        return last.getContentValues();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void madeCallIsScheduledAndRings() {
        WaitingCallActivity waiting = makeCall("Alice", "555-0101");
        // Made again, as on rotation, the screen only counts down: nothing more is saved or set.
        waiting = Robolectric.buildActivity(WaitingCallActivity.class, waiting.getIntent()).setup(new Bundle()).get();
        // These counts are read after the rebuild. One schedule, one call setting and one alarm
        // show that the second onCreate, given a saved-state bundle, added nothing.
        DBHelper db = new DBHelper(app);
        assertEquals(1, db.getScheduleCount());
        assertEquals(1, db.getCallSettingCount());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        idle(3);
        String left = text(waiting, R.id.waiting_time_run);
        // After 3 of the 10 seconds the label should read about 00 : 07. Anything from 5 to 8 is
        // accepted, so the check does not hinge on when the countdown ticks or how it rounds.
        assertTrue(left, left.matches("00 : 0[5-8]"));

        IncomingActivity incoming = ring();
        assertEquals("Alice", text(incoming, R.id.call_name));
        assertEquals("555-0101", text(incoming, R.id.phone_number));
        // The first service queued after the ringing screen opens must be RingtoneService, and
        // exactly one notification is posted while the call rings.
        assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void answeredCallEndsAfterItsTalkTimeAndLogsIt() {
        // A talk time of 10s is stored under more_setting / talk_time, so the answered call is
        // expected to close itself after ten seconds.
        new SharedPreferencesUtil(app, "more_setting").putStringValue("talk_time", "10s");
        makeCall("Alice", "555-0101");
        IncomingActivity incoming = ring();
        incoming.findViewById(R.id.answer).performClick();
        AnswerActivity answer = next(AnswerActivity.class);
        // started drops the other queued services it passes, so these two lines must follow the
        // order in which answering starts the services.
        ServiceController<AnswerCallingRecordService> audio = started(AnswerCallingRecordService.class);
        ServiceController<ProximitySensorService> proximity = started(ProximitySensorService.class);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        answer.findViewById(R.id.layout_imv_speaker).performClick();
        assertTrue(audioManager.isSpeakerphoneOn());
        // getLatestWakeLock is the last wake lock the app created. It must be held while the call
        // is on screen and released once the proximity service is destroyed.
        PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOff.isHeld());
        // While the call is on screen, another alarm rings nothing.
        app.sendBroadcast(new Intent(app, CountDownTimeReceiver.class).putExtra("call_id", 1));
        // Five seconds in, no new screen has been started and the talk clock reads 00 : 05.
        idle(5);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("00 : 05", text(answer, R.id.current_time));
        // Seven more seconds make 12 in all, past the 10s talk time, so the answer screen finishes
        // by itself.
        idle(7);
        assertTrue(answer.isFinishing());
        // Destroying the services must undo their effects: audio back to MODE_NORMAL, the wake
        // lock released and isSensorRunning cleared.
        audio.destroy();
        proximity.destroy();
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertFalse(screenOff.isHeld() || ProximitySensorService.isSensorRunning);
        ContentValues log = lastCallLog();
        assertEquals(CallLog.Calls.INCOMING_TYPE, (int) log.getAsInteger(CallLog.Calls.TYPE));
        // The logged duration is the configured talk time in seconds, "10", not the 12 seconds
        // that were idled.
        assertEquals("10", log.getAsString(CallLog.Calls.DURATION));
        assertEquals("555-0101", log.getAsString(CallLog.Calls.NUMBER));
    }

    @Test
    public void callEndedByHandIsLoggedOnce() {
        new SharedPreferencesUtil(app, "more_setting").putStringValue("talk_time", "10s");
        makeCall("Alice", "555-0101");
        ring().findViewById(R.id.answer).performClick();
        ActivityController<AnswerActivity> answer = Robolectric.buildActivity(AnswerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The call is ended by hand after 2 seconds, and then 12 more seconds pass the 10s talk
        // time. If the talk timer still fired after destroy, a second insert would appear and the
        // count would be 2.
        idle(2);
        answer.get().findViewById(R.id.btn_end_call).performClick();
        answer.pause().stop().destroy();
        idle(12);
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void ringtoneStartedAgainStopsTheEarlierOne() {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The shadow player can only reach STARTED for a source it knows. MediaInfo(1000, 0) gives
        // this tone a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = watchPlayers();
        Intent ring = new Intent(app, RingtoneService.class).putExtra("URI", tone.toString());
        // Two startCommand calls on one service instance stand for the ringtone being asked for
        // twice while it is already playing.
        Robolectric.buildService(RingtoneService.class, ring).create().startCommand(0, 1).startCommand(0, 2);
        // Only the newest player is playing. Every player created before it must have been
        // released, which leaves its shadow in END.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        for (ShadowMediaPlayer earlier : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, earlier.getState());
        }
    }

    @Test
    public void declinedCallIsMissed() {
        makeCall("Alice", "555-0101");
        IncomingActivity incoming = ring();
        incoming.findViewById(R.id.refuse).performClick();
        assertTrue(incoming.isFinishing());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Declining must leave a notification under id 2 and a MISSED_TYPE call-log entry.
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) lastCallLog().getAsInteger(CallLog.Calls.TYPE));
    }

    @Test
    public void readPermissionAloneWritesNoCallLog() {
        // Read access alone is granted, so the app has to check the write permission itself before
        // it inserts anything.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        makeCall("Alice", "555-0101");
        ring().findViewById(R.id.refuse).performClick();
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void callLeftRingingIsMissed() {
        makeCall("Alice", "555-0101");
        IncomingActivity incoming = ring();
        // Idling one second past MISS_CALL_TIME lets the ringing time out. The screen then
        // finishes with MISS_CALL_CODE as its result.
        idle(Constants.MISS_CALL_TIME + 1);
        assertTrue(incoming.isFinishing());
        assertEquals(IncomingActivity.MISS_CALL_CODE, shadowOf(incoming).getResultCode());
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) lastCallLog().getAsInteger(CallLog.Calls.TYPE));
    }

    @Test
    public void emptyNameAndNumberGiveTheDefaults() {
        // Blank fields still save, and the ringing screen then shows Constants.DEFAULT_NAME and
        // DEFAULT_PHONE in their place.
        makeCall("", "");
        IncomingActivity incoming = ring();
        assertEquals(Constants.DEFAULT_NAME, text(incoming, R.id.call_name));
        assertEquals(Constants.DEFAULT_PHONE, text(incoming, R.id.phone_number));
    }

    @Test
    public void savedCallIsListedAndOpensInEdit() {
        makeCall("Alice", "555-0101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listSchedule);
        assertEquals(1, list.getAdapter().getCount());
        // Only the row text's prefix is pinned: the name, two spaces, then the number.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Alice  555-0101"));
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The tapped item reaches EditActivity serialized under the bundle_edit bundle as
        // object_edit.
        ScheduleItem item = (ScheduleItem) edit.getBundleExtra("bundle_edit").getSerializable("object_edit");
        assertEquals("Alice", item.getName());
        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals("555-0101", text(editActivity, R.id.editNumber));
    }

    @Test
    public void famousPeoplePickBecomesTheCallsAvatar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imvAvatar).performClick();
        // Row 5 of the famous list is expected to fill in both the name field and the avatar.
        pickFamous(main, 5);
        assertEquals("Obama", text(main, R.id.editName));
        main.findViewById(R.id.btn_save).performClick();
        // Saving passes the CallSetting on in the started intent's bundle / object extra. Its
        // avatar must be a drawable resource, marked with PREF_VALUE_PHOTO_TYPE_RECOURCE.
        CallSetting setting = (CallSetting) shadowOf(app).getNextStartedActivity().getBundleExtra("bundle").getSerializable("object");
        assertEquals(Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE, setting.getAvt_type());
        assertEquals(R.drawable.obama, setting.getResource_avt());
    }
}
