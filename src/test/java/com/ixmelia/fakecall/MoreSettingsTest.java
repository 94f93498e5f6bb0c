/*
 * Drives MoreSettingActivity under Robolectric the way a user would: it is opened from a freshly
 * built MainActivity, then items and buttons of its dialog fragments are clicked, and the summary
 * texts the screen writes are read back. The helpers dialog, pick and press each idle the main
 * looper, because fragment transactions and click handlers are only posted; VoiceTest reuses
 * press. Options kept when the screen is left by navigating up show again the next time it opens,
 * and they reach the next call made through CallFlowTest's helpers. A screen opened in mode 2
 * instead hands its CallSetting back as a result.
 */
package com.ixmelia.fakecall;

import static com.ixmelia.fakecall.CallFlowTest.find;
import static com.ixmelia.fakecall.CallFlowTest.idle;
import static com.ixmelia.fakecall.CallFlowTest.makeCall;
import static com.ixmelia.fakecall.CallFlowTest.next;
import static com.ixmelia.fakecall.CallFlowTest.ring;
import static com.ixmelia.fakecall.CallFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.utils.SharedPreferencesUtil;
import com.ixmelia.fakecall.view.MainActivity;
import com.ixmelia.fakecall.view.MoreSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * The options of MoreSettingActivity, chosen through its dialogs, kept, and carried by the next
 * call.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    /** The dialog a DialogFragment shows under the given tag. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        // Running queued main-thread work first commits the transaction that showed the dialog.
        // Before that, findFragmentByTag finds nothing, and getDialog on the null result throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Taps the list row at position in the support AlertDialog shown under tag; the item listener
     * gets a null view and id 0. It then idles so that the listener, and any dialog it opens next,
     * have run before the caller reads anything.
     */
    static void pick(FragmentActivity activity, String tag, int position) {
        ((AlertDialog) dialog(activity, tag)).getListView().performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of a support or a framework alert dialog. */
    static void press(Dialog dialog, int button) {
        // The support and framework AlertDialog classes share no getButton, so the cast follows
        // the dialog's type, and any other Dialog fails the second cast with ClassCastException.
        // button is one of the BUTTON_ constants of DialogInterface.
        Button pressed = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        pressed.performClick();
        // Idling runs the click's listener and the dismissal, so a dialog that this button opens
        // can be found by the next call to dialog; for example, the positive button of
        // repeat_dialog opens custom_repeat_dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call sets up a new MainActivity and starts the settings screen from its row, so a
     * second call shows only what the first screen kept. CallFlowTest.next gives back the
     * MoreSettingActivity that was started.
     */
    private static MoreSettingActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutMoreSetting).performClick();
        return next(MoreSettingActivity.class);
    }

    @Test
    public void listDialogsFillTheSummaries() {
        MoreSettingActivity more = openFromMain();
        more.findViewById(R.id.layoutRepeat).performClick();
        // Item 0 of the repeat list together with item 1 of the count list reads "5 minutes , 3
        // times". In editModeHandsTheRepeatBack, items 1 and 0 read "10 minutes , 2 times".
        pick(more, "repeat_dialog", 0);
        pick(more, "repeat_count_dialog", 1);
        assertEquals("5 minutes , 3 times", text(more, R.id.txtSummarRepeat));

        more.findViewById(R.id.layoutTalkTime).performClick();
        pick(more, "talk_dialog", 1);
        assertEquals("30s", text(more, R.id.txtSummarTalkTime));
        String[] talkTimes = more.getResources().getStringArray(R.array.talk_time);
        more.findViewById(R.id.layoutTalkTime).performClick();
        // The last talk-time entry is counted from the string array, so the test follows the
        // array's length. Picking it leaves the summary empty, where item 1 showed "30s".
        pick(more, "talk_dialog", talkTimes.length - 1);
        assertEquals("", text(more, R.id.txtSummarTalkTime));

        more.findViewById(R.id.layoutCallType).performClick();
        pick(more, "call_dialog", 1);
        assertEquals("Outgoing", text(more, R.id.txtSummaryCallType));
    }

    @Test
    public void keptOptionsReachTheNextCall() {
        MoreSettingActivity more = openFromMain();
        more.findViewById(R.id.layoutRepeat).performClick();
        // The positive button of the repeat list opens custom_repeat_dialog, where the minutes and
        // times are typed by hand.
        press(dialog(more, "repeat_dialog"), DialogInterface.BUTTON_POSITIVE);
        Dialog repeat = dialog(more, "custom_repeat_dialog");
        ((EditText) repeat.findViewById(R.id.repeat_minutes)).setText("2");
        ((EditText) repeat.findViewById(R.id.repeat_times)).setText("4");
        press(repeat, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 minutes , 4 times", text(more, R.id.txtSummarRepeat));
        more.findViewById(R.id.layoutRepeat).performClick();
        press(dialog(more, "repeat_dialog"), DialogInterface.BUTTON_POSITIVE);
        // Cancelling a second custom dialog leaves the typed 2 minutes and 4 times in place.
        press(dialog(more, "custom_repeat_dialog"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2 minutes , 4 times", text(more, R.id.txtSummarRepeat));
        more.findViewById(R.id.layoutTalkTime).performClick();
        press(dialog(more, "talk_dialog"), DialogInterface.BUTTON_POSITIVE);
        Dialog talk = dialog(more, "custom_talk_time");
        ((EditText) talk.findViewById(R.id.talk_time)).setText("45");
        press(talk, DialogInterface.BUTTON_POSITIVE);
        assertEquals("45s", text(more, R.id.txtSummarTalkTime));
        // One click on each row turns private number and vibrate on, as the reopened screen shows.
        more.findViewById(R.id.layoutPrivateNumber).performClick();
        more.findViewById(R.id.layoutVibrate).performClick();
        more.onSupportNavigateUp();

        MoreSettingActivity again = openFromMain();
        assertEquals("2 minutes , 4 times", text(again, R.id.txtSummarRepeat));
        assertEquals("45s", text(again, R.id.txtSummarTalkTime));
        assertEquals(again.getString(R.string.on), text(again, R.id.txtSummaryPrivateNumber));
        assertEquals(again.getString(R.string.on), text(again, R.id.txtSummaryVibrate));

        makeCall("Alice", "555-0101");
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Repeating 4 times yields four scheduled alarms. The first two lie 2 * 60 * 1000 = 120000
        // ms apart in trigger time.
        assertEquals(4, alarms.size());
        assertEquals(2 * 60 * 1000, alarms.get(1).getTriggerAtMs() - alarms.get(0).getTriggerAtMs());
        // The first stored call carries the kept talk time and the vibrate flag.
        CallSetting saved = new DBHelper(RuntimeEnvironment.getApplication()).getCallSettingAt(0);
        assertEquals("45s", saved.getTalk_time());
        assertTrue(saved.is_vibrate());
        TextView name = (TextView) ring().findViewById(R.id.call_name);
        // With private number on, the ringing screen shows the private-number label instead of the
        // name passed to makeCall.
        assertEquals(name.getResources().getString(R.string.private_number), name.getText().toString());
        idle(1);
        // Vibration is checked only after CallFlowTest.idle(1) has let the ringing screen's posted
        // work run.
        assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** Ring -> 0 an audio file from storage or 1 a system ringtone, which the picker returns. */
    private static Intent chooseRingtone(MoreSettingActivity more, int item, Intent picked) {
        // The Ring row opens a framework dialog, so it is reached as ShadowDialog's latest dialog
        // and the first ListView in its window, not by a fragment tag.
        more.findViewById(R.id.layoutRing).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, item, 0);
        Intent picker = shadowOf(more).getNextStartedActivity();
        // Returning RESULT_OK and picked for the very intent the screen started calls its
        // onActivityResult, as the picker's own return would.
        shadowOf(more).receiveResult(picker, Activity.RESULT_OK, picked);
        return picker;
    }

    /** Opens the screen in mode 2 for a call with the given ringtone. */
    private static ActivityController<MoreSettingActivity> openForCall(String ringtone) {
        // Everything but the ringtone is fixed: empty time count and talk time, and type
        // "Incoming". The ringtone string is passed as given, even the text "null".
        CallSetting setting = new CallSetting();
        setting.setUri_ringtone(ringtone);
        setting.setTime_count("");
        setting.setTalk_time("");
        setting.setType("Incoming");
        // Mode 2 and the bundle_edit / object_edit keys are also the ones the edited setting comes
        // back under in editModeHandsTheRepeatBack.
        Intent intent = new Intent().putExtra("more_setting_type", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object_edit", setting);
        intent.putExtra("bundle_edit", bundle);
        return Robolectric.buildActivity(MoreSettingActivity.class, intent).setup();
    }

    @Test
    public void pickedRingtoneRingsOnTheNextCall() {
        MoreSettingActivity more = openFromMain();
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Intent picker = chooseRingtone(more, 1, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Item 1 starts the system ringtone picker rather than a file chooser.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        more.onSupportNavigateUp();

        makeCall("Alice", "555-0101");
        ring();
        // Ringing starts a service whose URI extra holds the picked tone as a string.
        Intent ringtone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(tone.toString(), ringtone.getStringExtra("URI"));
    }

    @Test
    public void ringtoneIsNamedByItsKind() {
        MoreSettingActivity more = openFromMain();
        ContentValues bells = new ContentValues();
        bells.put(MediaStore.Audio.Media.TITLE, "Bells");
        bells.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        // The tone gets a real media store row titled Bells and marked as a ringtone. The
        // registered 1000 ms media info lets the shadow MediaPlayer prepare it.
        Uri tone = more.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, bells);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(more, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Uri song = Uri.parse("content://media/external/audio/media/3");
        chooseRingtone(more, 0, new Intent().setData(song));
        // Picking the system tone after an audio file replaces the summary with the tone's title.
        chooseRingtone(more, 1, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals("Bells", text(more, R.id.txtSummaryRing));
        // A call's system ringtone, opened after an audio file was picked here.
        chooseRingtone(more, 0, new Intent().setData(song));
        // The mode-2 screen's summary follows the ringtone held in the CallSetting passed in, so
        // it reads Bells.
        assertEquals("Bells", text(openForCall(tone.toString()).get(), R.id.txtSummaryRing));
    }

    @Test
    public void editModeHandsTheRepeatBack() {
        ActivityController<MoreSettingActivity> controller = openForCall("null");
        MoreSettingActivity more = controller.get();
        more.findViewById(R.id.layoutRepeat).performClick();
        pick(more, "repeat_dialog", 1);
        pick(more, "repeat_count_dialog", 0);
        more.onSupportNavigateUp();
        // In mode 2, navigating up sets result code 100 and puts the edited CallSetting back under
        // the same keys openForCall used.
        assertEquals(100, shadowOf(more).getResultCode());
        CallSetting back = (CallSetting) shadowOf(more).getResultIntent().getBundleExtra("bundle_edit").getSerializable("object_edit");
        assertEquals("10 minutes , 2 times", back.getTime_count());
        // The call's options stay out of the options of new calls.
        controller.pause().stop();
        // Pausing and stopping also run; afterwards the "repeate" entry of the more_setting
        // preferences still reads the default "".
        assertEquals("", new SharedPreferencesUtil(more, "more_setting").getStringValue("repeate", ""));
    }
}
