/*
 * Shows a countdown to a fake call and schedules that call. On first creation it reads the target
 * time, mode, record id and a serialized CallSetting from the intent. It then writes or updates
 * the call setting and schedule rows through DBHelper, and sets one wake-up alarm per repeat that
 * broadcasts to CountDownTimeReceiver. The schedule id set in saveSchedule, or given by the
 * intent, links the database row to those alarms through the broadcast intent's data and its
 * "call_id" extra. A CountDownTimer then redraws the time left each second as a string of days,
 * hours, minutes and seconds.
 */
package com.ixmelia.fakecall.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.receiver.CountDownTimeReceiver;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.ExceptionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WaitingCallActivity extends AppCompatActivity {

    private Date date;
    private int repeat_count, interval_time;
    ImageView img;
    TextView run_time;
    private long time = 0;
    CallSetting callSetting;
    /**
     * Reset to false whenever this screen is created. Nothing else in this class sets it.
     */
    public static boolean isRunning;
    /**
     * schedule_id comes from the intent only for EDIT_TYPE. For CREATE_TYPE it stays 0 until
     * saveSchedule reads the new row's id.
     */
    private int intent_type,schedule_id, record_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_waiting_call);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(Color.parseColor("#33bf0b"));

        img = (ImageView) findViewById(R.id.check_icon);
        run_time = (TextView) findViewById(R.id.waiting_time_run);
        img.setColorFilter(Color.WHITE);
        isRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setNotificationBarColor();
        }
        getIntentData();
        // Order matters. getIntentData fills date, time and callSetting. In mode 1, saveSchedule
        // sets the schedule_id that setIntent puts into every alarm. An unparseable "waiting_time"
        // leaves date null, and this line throws. A screen made again, as on rotation, only counts
        // down: its schedule and alarms are already set.
        if (savedInstanceState == null) {
            saveSchedule(date.getTime());
            callReceiver(date);
        }
        countDownTime();


    }

    private void setNotificationBarColor() {
        // Set notification bar color for API23 and over
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGreen));
    }

    private void countDownTime() {
        // time is the number of seconds until the call. The timer runs for that many milliseconds
        // and ticks every second. A target already past gives zero or less, and CountDownTimer
        // then calls onFinish at once, showing 00 : 00.
        new CountDownTimer(time * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 4999 ms shows as 4.
                long time = millisUntilFinished / 1000;
                setTime(time);
            }

            public void onFinish() {
                run_time.setText("00 : 00");

            }
        }.start();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        intent_type = intent.getIntExtra("more_setting_type", 0);

        if (intent_type==Constants.EDIT_TYPE){
            schedule_id= intent.getIntExtra("schedule_id_edit", 0);
        }
        // Defaults to 0 when absent and is stored with the schedule as it is.
        record_id=intent.getIntExtra("record_id",0);
        String time = intent.getStringExtra("waiting_time");
        date = toDate(time);

        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        // Both times are cut to whole seconds before the subtraction. A target of 10:05:00 with
        // the clock at 10:00:30.700 gives 270 seconds.
        this.time = date.getTime() / 1000 - currentTime.getTime() / 1000;

        // Throws if the intent has no "bundle" extra, so every launch must carry the CallSetting
        // under "bundle" and "object".
        callSetting = (CallSetting) intent.getBundleExtra("bundle").getSerializable("object");
    }

    private Date toDate(String timeToSet) {
        Date date = null;
        // Parsed in the device's default time zone. Text that does not match this pattern prints
        // the error and yields null.
        SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


        try {
            date = date_format.parse(timeToSet);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return date;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * calendar starts at date, so a call on another day rings on that day. Alarm i fires at date's
     * minute plus interval_time * i, with the seconds left from the first pass. Calendar rolls
     * overflowing minutes into the hour. For example, 10:55:00 with interval 5 and count 3 gives
     * 10:55:00, 11:00:00 and 11:05:00.
     */
    private void callReceiver(Date date) {
        getRepeatTime();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarms set before for this schedule, as by an edit, are cancelled first.
        PendingIntent old;
        // Request codes are tried from 0 upward with FLAG_NO_CREATE, which returns only an
        // existing PendingIntent with the same receiver, data and code; extras are ignored. The
        // loop stops at the first free code, so alarms set with codes numbered without gaps, as
        // below, are all found.
        for (int i = 0; (old = PendingIntent.getBroadcast(this, i, callIntent(), PendingIntent.FLAG_NO_CREATE)) != null; i++) {
            am.cancel(old);
            // Cancelling the PendingIntent as well keeps a later FLAG_NO_CREATE lookup from
            // finding it again.
            old.cancel();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A repeat_count of 0 or less sets no alarm at all.
        for (int i = 0; i < repeat_count; i++) {
            if (i == 0) {
                calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
                calendar.set(Calendar.MINUTE, date.getMinutes());
                calendar.set(Calendar.SECOND, date.getSeconds());
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
                calendar.set(Calendar.MINUTE, date.getMinutes() + interval_time * i);
            }

            // The schedule's data and the repeat index as request code keep each PendingIntent
            // distinct and let a later edit find it again.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), setIntent(i));



        }

    }

    private PendingIntent setIntent(int id) {
        Intent myIntent = callIntent();

        myIntent.putExtra("call_id",schedule_id);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for each code and schedule, and replaces its
        // extras so that call_id matches the current schedule_id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WaitingCallActivity.this, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Extras do not tell PendingIntents apart, so the schedule's id also goes into the data.
     */
    private Intent callIntent() {
        return new Intent(WaitingCallActivity.this, CountDownTimeReceiver.class)
                .setData(Uri.parse("call:" + schedule_id));
    }

    private void setTime(long time) {
        run_time.setText(getDayStr(time));
    }

    /**
     * time is whole seconds left. 90061 gives 1 day and 3661 seconds, shown as "01 : 01 : 01 :
     * 01", and 86430 gives "01 : 00 : 00 : 30". Under a day the days are dropped, so 59 gives "00
     * : 59".
     */
    private String getDayStr(long time) {
        String str = "";
        long day = 86400;
        long day_count = time / day;
        long hour_temp = time % day;
        // Under whole days the hours show even when none are left.
        String hour_str = hour_temp < 3600 ? "00 : " + getMinuteStr(hour_temp) : getHourStr(hour_temp);
        if (day_count >= 10) {
            str = day_count + " :" + hour_str;
        } else if (day_count < 10 && day_count > 0) {
            str = "0" + day_count + " : " + hour_str;
        } else if (day_count <= 0) {
            str = getHourStr(hour_temp);
        }
        return str;

    }

    private String getHourStr(long time) {
        String str = "";
        long hour = 3600;
        long hour_count = time / hour;
        long minute_temp = time % hour;
        // With no whole hour, only minutes and seconds are returned, so 125 gives "02 : 05"; 3661
        // gives "01 : 01 : 01".
        if (hour_count >= 10) {
            str = hour_count + " : " + getMinuteStr(minute_temp);
        } else if (hour_count < 10 && hour_count > 0) {
            str = "0" + hour_count + " : " + getMinuteStr(minute_temp);
        } else if (hour_count <= 0) {
            return getMinuteStr(minute_temp);
        }
        return str;
    }

    private String getMinuteStr(long time) {
        String str = "";
        long min_count = time / 60;
        long sec_temp = time % 60;
        // Minutes below ten are padded to two digits. Larger counts are shown in full.
        if (min_count >= 10) {
            str = min_count + " : " + getSecondStr(sec_temp);
        } else {
            str = "0" + min_count + " : " + getSecondStr(sec_temp);
        }
        return str;
    }

    private String getSecondStr(long time) {
        String str = "";
        if (time >= 10) {
            str = String.valueOf(time);
        } else {
            str = "0" + time;
        }
        return str;
    }

    private void getRepeatTime() {
        try {
            // The repeat text is split at the comma. The first word before the comma is the
            // interval in minutes, and the first word after it is the count. A value such as "5
            // min, 3 times" gives interval 5 and count 3.
            String[] parts = callSetting.getTime_count().split(",");
            if (parts.length > 1) {
                this.repeat_count = Integer.valueOf(parts[1].trim().split(" ")[0].trim());
                this.interval_time = Integer.valueOf(parts[0].trim().split(" ")[0].trim());
            } else {
                // No comma, a null text or a word that is not a number all fall back to one alarm.
                repeat_count = 1;
                interval_time = 1;
            }
        } catch (Exception e) {
            repeat_count = 1;
            interval_time = 1;
        }
    }

    /**
     * time is the alarm time in milliseconds. It is stored as the wake-up time, beside the current
     * time as the creation time.
     */
    private void saveSchedule(long time) {
        DBHelper dbHelper = new DBHelper(this);

        // type 1 adds a new schedule, type 2 updates an existing one
        if (intent_type==Constants.CREATE_TYPE){
            dbHelper.addMoreSetting(callSetting);
            // The new CallSetting is taken to be the row at position count - 1, and its id links
            // the schedule to it.
            int count = dbHelper.getCallSettingCount();
            CallSetting setting = dbHelper.getCallSettingAt(count - 1);
                try {
                    if (setting.getType().equals(Constants.PREF_KEY_CALL_TYPE_INCOMING)) {
                        dbHelper.addSchedule(Constants.DB_CALL_TYPE_INCOMING_CALL, setting.getPeople_name(), setting.getPhone_number(), System.currentTimeMillis(), time, setting.getId(),record_id);
                    } else if (setting.getType().equals(Constants.PREF_KEY_CALL_TYPE_OUTGOING)) {
                        dbHelper.addSchedule(Constants.DB_CALL_TYPE_OUTGOING, setting.getPeople_name(), setting.getPhone_number(), System.currentTimeMillis(), time, setting.getId(),record_id);
                    } else if (setting.getType().equals(Constants.PREF_KEY_CALL_TYPE_MISSING)) {
                        dbHelper.addSchedule(Constants.DB_CALL_TYPE_MISS, setting.getPeople_name(), setting.getPhone_number(), System.currentTimeMillis(), time, setting.getId(),record_id);
                    }
                    // The schedule's id is read in the same way, from the last schedule row.
                    ScheduleItem scheduleItem=dbHelper.getScheduleItemAt(dbHelper.getScheduleCount()-1);
                    this.schedule_id=scheduleItem.getId();
                } catch (NullPointerException e) {
                    // A null call type ends up here. The schedule is added as incoming, and the
                    // value addSchedule returns is used as the id.
                    this.schedule_id = (int) dbHelper.addSchedule(Constants.DB_CALL_TYPE_INCOMING_CALL, setting.getPeople_name(), setting.getPhone_number(), System.currentTimeMillis(), time, setting.getId(), record_id);
                }
        }else    if (intent_type==Constants.EDIT_TYPE){
            dbHelper.updateMoreSetting(callSetting);
            // In edit mode the schedule keeps schedule_id from the intent. Its name, number, times
            // and links are written again from the edited CallSetting.
            ScheduleItem scheduleItem=new ScheduleItem();
            scheduleItem.setId(schedule_id);
            scheduleItem.setName(callSetting.getPeople_name());
            scheduleItem.setNumber(callSetting.getPhone_number());
            scheduleItem.setTime(System.currentTimeMillis());
            scheduleItem.setTime_wake_up(time);
            scheduleItem.setCall_info_id(callSetting.getId());
            scheduleItem.setRecord_id(record_id);
            dbHelper.updateSchedule(scheduleItem);
        }
    }
}
