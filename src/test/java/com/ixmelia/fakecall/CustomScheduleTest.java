/*
 * Checks MakeCallActivity's custom path: a date dialog, then a time dialog set to 10:30, then the
 * waiting screen. The chosen moment must become both the saved wake-up time and the alarm's
 * trigger time. Both fresh calls and calls reopened from the edit screen are covered, building on
 * CallFlowTest's makeCall and next.
 */
package com.ixmelia.fakecall;

import static com.ixmelia.fakecall.CallFlowTest.makeCall;
import static com.ixmelia.fakecall.CallFlowTest.next;
import static com.ixmelia.fakecall.MoreSettingsTest.dialog;
import static com.ixmelia.fakecall.MoreSettingsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TimePicker;

import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.view.EditActivity;
import com.ixmelia.fakecall.view.MainActivity;
import com.ixmelia.fakecall.view.MakeCallActivity;
import com.ixmelia.fakecall.view.WaitingCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * MakeCallActivity's custom button: a date, then a time, then the waiting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The call-log permission is granted here as in CallFlowTest, so each test starts with it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG);
    }

    /** Custom -> the given day -> 10:30. */
    private static void scheduleAt(MakeCallActivity make, Calendar day) {
        make.findViewById(R.id.custom).performClick();
        // The date is confirmed first, and the time dialog is only looked up after that press.
        DatePickerDialog date = (DatePickerDialog) dialog(make, "date_schedule");
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(date, DialogInterface.BUTTON_POSITIVE);
        Dialog time = dialog(make, "time_schedule");
        TimePicker picker = (TimePicker) time.findViewById(R.id.time_picker);
        // Only the hour and minute are set on the picker, so the expected Calendar must zero its
        // seconds and milliseconds to match.
        picker.setHour(10);
        picker.setMinute(30);
        press(time, DialogInterface.BUTTON_POSITIVE);
    }

    private static Calendar tomorrowAtHalfPastTen() {
        // The date is built from now plus one day, so 10:30 on it is in the future whatever hour
        // the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static MakeCallActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saving the main screen with blank fields is enough to reach MakeCallActivity.
        main.findViewById(R.id.btn_save).performClick();
        return next(MakeCallActivity.class);
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This fails unless exactly one alarm is set, so a leftover alarm or a duplicate shows up
        // here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    @Test
    public void customDateAndTimeScheduleTheCall() {
        Calendar tomorrow = tomorrowAtHalfPastTen();
        scheduleAt(openFromMain(), tomorrow);
        next(WaitingCallActivity.class);

        ScheduleItem saved = new DBHelper(app).getScheduleItemAt(0);
        assertEquals(tomorrow.getTimeInMillis(), saved.getTime_wake_up());
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent must carry the saved schedule's id as call_id. The fallback is
        // 0 if the extra is missing, which would then fail the comparison.
        assertEquals(saved.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("call_id", 0));
    }

    @Test
    public void timeAlreadyPastIsRefused() {
        // Yesterday at 10:30 is already past, so a toast with toast_schedule_time_fail is expected
        // and no screen is started.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        scheduleAt(openFromMain(), yesterday);
        assertEquals(app.getString(R.string.toast_schedule_time_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customPathFromEditUpdatesTheSameSchedule() {
        makeCall("Alice", "555-0101");
        int id = new DBHelper(app).getScheduleItemAt(0).getId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listSchedule)).performItemClick(null, 0, 0);
        EditActivity edit = next(EditActivity.class);
        // Saving from EditActivity leads to the same MakeCallActivity, this time for an existing
        // schedule.
        edit.findViewById(R.id.btn_save).performClick();
        Calendar tomorrow = tomorrowAtHalfPastTen();
        scheduleAt(next(MakeCallActivity.class), tomorrow);
        // peek reads the waiting screen's intent without taking it off the queue, so next can
        // still open it on the following line.
        Intent waiting = shadowOf(app).peekNextStartedActivity();
        next(WaitingCallActivity.class);

        DBHelper db = new DBHelper(app);
        assertEquals(1, db.getScheduleCount());
        // One row with the same id shows that the custom path updated the schedule rather than
        // inserting a second one.
        assertEquals(id, db.getScheduleItemAt(0).getId());
        assertEquals(tomorrow.getTimeInMillis(), db.getScheduleItemAt(0).getTime_wake_up());
        // This path must hand the waiting screen more_setting_type 2. The default of 0 would fail
        // here.
        assertEquals(2, waiting.getIntExtra("more_setting_type", 0));
        // The alarm set before the edit is gone.
        assertEquals(tomorrow.getTimeInMillis(), onlyAlarm().getTriggerAtMs());
    }
}
