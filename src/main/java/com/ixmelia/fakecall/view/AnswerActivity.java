/*
 * Shows the screen of a fake call that has been answered, for the schedule whose id arrives in the
 * "call_id" extra. onCreate loads the schedule and its caller setting from DBHelper, then fills in
 * the name, number and avatar, and starts AnswerCallingRecordService and ProximitySensorService. A
 * CountDownTimer counts the talk time upward on screen. Its length is the attached recording's
 * length if there is one, else the configured talk time, else a fixed 24 minutes. The timer's end
 * or the end-call button sets IncomingActivity.END_CODE as the result and finishes. Most end paths
 * also add an incoming entry to the system call log. The static flags
 * WaitingCallActivity.isRunning and ProximitySensorService.isSensorRunning are shared with those
 * classes.
 */
package com.ixmelia.fakecall.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.services.AnswerCallingRecordService;
import com.ixmelia.fakecall.services.ProximitySensorService;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.ExceptionHandler;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnswerActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView current_time, people_name, phone_number;
    private CircleButton circleButton;
    private ImageView imv_record, imv_speaker, imv_keypad, imv_mute, imv_extra_volume, imv_bluetooth;
    private LinearLayout layout_imv_record, layout_imv_extra, layout_imv_bluetooth, layout_imv_speaker, layout_imv_mute;

    private CallSetting callSetting;
    /**
     * Set from the schedule only when it points at a recording (id above 0); stays 0 otherwise.
     */
    private int record_id = 0;
    /**
     * Recording length, treated as milliseconds by the timer and by writeCallLog; 0 selects the
     * talk-time path in setTalkTimeAction.
     */
    private int record_time = 0;
    /**
     * Set once in onCreate; the end-call button measures the logged duration from this moment.
     */
    private long start_time = 0;
    /**
     * The icons' unselected tint, used by setColorFilterSelected as the reference state.
     */
    private ColorFilter filter;
    private Intent intent;
    private DBHelper dbHelper;

    private int schedule_id;
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the handler for uncaught exceptions on every thread of the process, not just
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_answer);

        start_time = System.currentTimeMillis();

        turnOnScreenWhenLock();
        // Must run before the steps below, which all read callSetting, schedule_id or record_time
        // loaded here.
        getIntentData();
        setComponent();
        setAvatar();
        // Runs after setComponent because each timer tick writes into current_time.
        setTalkTimeAction();
        playingAnswerService();
        setProximitySensor();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setNotificationBarColor();
        }

        // Set on every creation; onDestroy clears isRunning but not isSensorRunning.
        WaitingCallActivity.isRunning = true;
        ProximitySensorService.isSensorRunning = true;
    }

    public void turnOnScreenWhenLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void getIntentData() {
        dbHelper = new DBHelper(this);
        intent = getIntent();
        // A missing extra gives id 0, which is then looked up like any other id.
        schedule_id = intent.getIntExtra("call_id", 0);

        ScheduleItem item = dbHelper.getScheduleItemByID(schedule_id);
        callSetting = dbHelper.getCallSettingByID(item.getCall_info_id());

        if (item.getRecord_id() > 0) {
            record_id = item.getRecord_id();

            RecordingItem recordingItem = dbHelper.getItemByID(record_id);
            // A recording that cannot be loaded leaves record_time at 0, so the talk-time setting
            // is used instead.
            try {
                record_time = recordingItem.getLength();
            } catch (NullPointerException e) {
                record_time = 0;
            }
        }
        Log.d("Fake", record_time + " ");
    }

    private void setProximitySensor() {
        Intent intent = new Intent(this, ProximitySensorService.class);
        startService(intent);
    }

    private void setAvatar() {
        CircleImageView circleImageView = (CircleImageView) findViewById(R.id.avt);
        // A type matching neither constant leaves the layout's default image in place.
        int type = callSetting.getAvt_type();
        // type = 1: avatar given as an image URI
        // type = 2: avatar given as a drawable resource
        if (type == Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE) {
            int resource = callSetting.getResource_avt();
            circleImageView.setImageResource(resource);
        }
        if (type == Constants.PREF_VALUE_PHOTO_TYPE_URI) {
            String uri = callSetting.getUri_avt();
            circleImageView.setImageURI(Uri.parse(uri));
        }
    }

    @TargetApi(value = 23)
    private void setNotificationBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGreen));
    }

    private void playingAnswerService() {
        // Overwrites the intent field, which held the launch intent until now.
        intent = new Intent(this, AnswerCallingRecordService.class);
        intent.putExtra("call_id", schedule_id);
        startService(intent);
    }

    private void setComponent() {
        layout_imv_record = (LinearLayout) findViewById(R.id.layout_imv_record);
        layout_imv_extra = (LinearLayout) findViewById(R.id.layout_imv_extra);
        layout_imv_bluetooth = (LinearLayout) findViewById(R.id.layout_imv_bluetooth);
        layout_imv_speaker = (LinearLayout) findViewById(R.id.layout_imv_speaker);
        layout_imv_mute = (LinearLayout) findViewById(R.id.layout_imv_mute);

        // Ripple backgrounds are applied only from API 23; older versions keep the layout's
        // backgrounds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            layout_imv_record.setBackgroundResource(R.drawable.ripple_effect);
            layout_imv_extra.setBackgroundResource(R.drawable.ripple_effect);
            layout_imv_bluetooth.setBackgroundResource(R.drawable.ripple_effect);
            layout_imv_speaker.setBackgroundResource(R.drawable.ripple_effect);
            layout_imv_mute.setBackgroundResource(R.drawable.ripple_effect);
        }

        imv_record = (ImageView) findViewById(R.id.imv_record);
        imv_extra_volume = (ImageView) findViewById(R.id.imv_extra_volume);
        imv_bluetooth = (ImageView) findViewById(R.id.imv_bluetooth);
        imv_speaker = (ImageView) findViewById(R.id.imv_speaker);
        imv_keypad = (ImageView) findViewById(R.id.imv_keypad);
        imv_mute = (ImageView) findViewById(R.id.imv_mute);

        circleButton = (CircleButton) findViewById(R.id.btn_end_call);

        current_time = (TextView) findViewById(R.id.current_time);
        people_name = (TextView) findViewById(R.id.call_name);
        phone_number = (TextView) findViewById(R.id.phone_number);

        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        imv_record.setColorFilter(colorPrimary);
        imv_extra_volume.setColorFilter(colorPrimary);
        imv_bluetooth.setColorFilter(colorPrimary);
        imv_speaker.setColorFilter(colorPrimary);
        imv_keypad.setColorFilter(colorPrimary);
        imv_mute.setColorFilter(colorPrimary);
        // Read back after tinting, so it holds the filter object created for colorPrimary. Every
        // icon starts in this unselected state.
        filter = imv_keypad.getColorFilter();

        circleButton.setOnClickListener(this);

        // Only these five rows and the end button get listeners; the keypad icon is tinted but has
        // no click handling here.
        layout_imv_record.setOnClickListener(this);
        layout_imv_extra.setOnClickListener(this);
        layout_imv_bluetooth.setOnClickListener(this);
        layout_imv_speaker.setOnClickListener(this);
        layout_imv_mute.setOnClickListener(this);

        // A private number hides the number field and shows the private-number label as the name.
        if (callSetting.is_private_number()) {
            phone_number.setText("");
            people_name.setText(getResources().getString(R.string.private_number));
        } else {
            phone_number.setText(callSetting.getPhone_number());
            people_name.setText(callSetting.getPeople_name());
        }
    }

    private void setTalkTimeAction() {
        if (record_time == 0) {
            String time = callSetting.getTalk_time();
            if (!time.isEmpty()) {
                // The setting may carry an "s" suffix. For example, "30s" gives 30 + 1 = 31
                // seconds, so the timer runs 31000 ms. A tick with 20999 ms left shows 31 - 1 - 20
                // = 10 seconds elapsed.
                long talk_time = Long.parseLong(time.replace("s", "").trim()) + 1;
                countDownTimer = new CountDownTimer(talk_time * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        setRunTimeText(talk_time - 1 - l / 1000);
                    }

                    @Override
                    public void onFinish() {
                        setResult(IncomingActivity.END_CODE);
                        // Logs the talk time without the extra second.
                        long time = talk_time - 1;
                        // talk time is in seconds, the call log expects milliseconds
                        writeCallLog(time * 1000);
                        finish();
                    }
                }.start();
            } else {
                // Used when there is neither a recording nor a talk time: 60 * 24 * 1000 ms is a
                // 24-minute cap. This finish path writes no call log entry.
                countDownTimer = new CountDownTimer(60 * 24 * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        setRunTimeText(60 * 24 - 1 - l / 1000);
                    }

                    @Override
                    public void onFinish() {
                        setResult(IncomingActivity.END_CODE);
                        finish();
                    }
                }.start();
            }
        } else {
            // Runs for exactly the recording's length. For example, with 45000 ms and a tick at
            // 40500 ms left, it shows 45 - 40 = 5 seconds elapsed.
            countDownTimer = new CountDownTimer(record_time, 1000) {
                @Override
                public void onTick(long l) {
                    setRunTimeText(record_time / 1000 - l / 1000);
                }

                @Override
                public void onFinish() {
                    writeCallLog(record_time);
                    setResult(IncomingActivity.END_CODE);
                    finish();
                }
            }.start();
        }
    }

    /**
     * Turns elapsed seconds into zero-padded "mm : ss". For example, 125 gives minutes 2 and
     * second 5, shown as "02 : 05". Minutes are not wrapped into hours, so 600 shows "10 : 00".
     */
    private void setRunTimeText(long l) {
        long minutes = l / 60;
        long second = l % 60;

        if (minutes >= 10) {
            if (second >= 10)
                current_time.setText(minutes + " : " + second);
            else if (second < 10)
                current_time.setText(minutes + " : 0" + second);
        } else if (minutes < 10) {
            if (second >= 10)
                current_time.setText("0" + minutes + " : " + second);
            else if (second < 10)
                current_time.setText("0" + minutes + " : 0" + second);
        }

    }

    @Override
    public void onClick(View view) {
        // The five toggle rows only flip an icon's tint; the end button is the only case that ends
        // the call.
        switch (view.getId()) {
            case R.id.layout_imv_record:
                setColorFilterSelected(imv_record);
                break;
            case R.id.layout_imv_extra:
                setColorFilterSelected(imv_extra_volume);
                break;
            case R.id.layout_imv_bluetooth:
                setColorFilterSelected(imv_bluetooth);
                break;
            case R.id.layout_imv_speaker:
                setColorFilterSelected(imv_speaker);
                break;
            case R.id.layout_imv_mute:
                setColorFilterSelected(imv_mute);
                break;
            case R.id.btn_end_call:
                setResult(IncomingActivity.END_CODE);
                // Wall-clock time since onCreate, in milliseconds; writeCallLog turns it into
                // whole seconds.
                long duration_time = (System.currentTimeMillis() - start_time);
                writeCallLog(duration_time);
                // Stopped here too, even though onDestroy stops both services again after finish.
                stopService(new Intent(this, AnswerCallingRecordService.class));
                stopService(new Intent(this, ProximitySensorService.class));
                finish();
                break;
        }

    }

    /**
     * Takes a duration in milliseconds and inserts one incoming, new (unread) entry stamped with
     * the current time into the system call log.
     */
    private void writeCallLog(long duration_time) {

        ContentValues values = new ContentValues();
        // A blank or whitespace-only number is logged as the private-number label, so the entry
        // never has an empty number.
        if (callSetting.getPhone_number().trim().equals(""))
            values.put(CallLog.Calls.NUMBER, getResources().getString(R.string.private_number));
        else
            values.put(CallLog.Calls.NUMBER, callSetting.getPhone_number());
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        // Stored as whole seconds in text form. For example, 45999 ms becomes "45".
        values.put(CallLog.Calls.DURATION, String.valueOf(duration_time / 1000));
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        // The cached name is the configured name even for a private number.
        values.put(CallLog.Calls.CACHED_NAME, callSetting.getPeople_name());
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");

        // The insert is skipped silently without the write call log permission. Below API 23,
        // permissions are granted at install.
        if (checkPermission())
            if (getContentResolver() != null)
                getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private boolean checkPermission() {
        // Only the write call log permission lets the insert through.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decides selection by comparing the icon's filter text with the saved unselected filter. A
     * match turns the icon green; anything else puts back the unselected tint.
     */
    private void setColorFilterSelected(ImageView imv) {
        if (imv.getColorFilter().toString().equals(filter.toString())) {
            imv.setColorFilter(Color.GREEN);
            if (imv.getId() == R.id.imv_speaker) {
                // Only the speaker row changes audio, through the static AudioManager held by
                // AnswerCallingRecordService. The other rows change the tint alone.
                AnswerCallingRecordService.audioManager.setSpeakerphoneOn(true);
            }
        } else {
            imv.setColorFilter(filter);
            if (imv.getId() == R.id.imv_speaker) {
                AnswerCallingRecordService.audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // back is disabled while the call is shown
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WaitingCallActivity.isRunning = false;
        // The services and the timer are also stopped here, so they end on every exit path,
        // including when a timer finishes or the call is ended by hand.
        stopService(new Intent(this, AnswerCallingRecordService.class));
        stopService(new Intent(this, ProximitySensorService.class));
        // Every branch of setTalkTimeAction assigns the timer, so it is set whenever onCreate has
        // run that far.
        countDownTimer.cancel();
    }
}
