/*
 * Shows a simulated incoming-call screen, over the lock screen, for the scheduled item whose id
 * arrives as the "call_id" extra. It loads that item's call settings from the database, starts
 * RingtoneService with the chosen ringtone URI and posts notification 1 for the caller. A
 * countdown of Constants.MISS_CALL_TIME seconds vibrates on each tick. If it runs out, the call
 * counts as missed: notification 2 is posted, a missed entry goes into the call log and the screen
 * finishes. Answering opens AnswerActivity, and refusing takes the missed-call path at once. The
 * fields intent, mNotificationManager and countDownTimer are set in onCreate and used later by
 * clicks and lifecycle callbacks.
 */
package com.ixmelia.fakecall.view;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.services.RingtoneService;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.ExceptionHandler;

public class IncomingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * ANSWER_CODE is both the result set on answer and the request code for AnswerActivity.
     * END_CODE is the result from AnswerActivity that closes this screen, and MISS_CALL_CODE is
     * set when the timer runs out.
     */
    public static int ANSWER_CODE = 1, END_CODE = 2, MISS_CALL_CODE = 3;
    private CircleButton answer, refuse;
    private TextView call_name, phone_number;
    private RelativeLayout layout_avatar;
    private Animation animation;
    private ImageView arrow_up, img_incoming, right1, right2, right3, left1, left2, left3;
    private Vibrator vibrate;
    private DBHelper dbHelper;
    private CallSetting callSetting;
    /**
     * Overwritten with the setting's ringtone URI in callRingtoneService before it is sent to the
     * service.
     */
    private String uri_ringtone = "";
    /**
     * Holds the RingtoneService intent, so stopService in onClick, onFinish and onDestroy stops
     * the same service; setIntentData uses a local variable so this field is not replaced.
     */
    private Intent intent;
    /**
     * Forwarded unchanged to AnswerActivity under "call_id".
     */
    private int schedule_id;
    private NotificationManager mNotificationManager;
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on any thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.incoming_call_layout);
        turnOnScreenWhenLock();
        setComponent();

        // Loads callSetting, which the ringtone, the timer, the notifications and the call log all
        // read, so it must run before them.
        getIntentData();

        //call RingtoneService to play ringtone
        callRingtoneService();

        swipeAnimation();

        //when MISS_CALL_TIME run out, turn off the ringtoneservice, finish the activity and create a notification
        countDownTime();

        // The status bar is tinted green only on API 23 and up.
        if (Build.VERSION.SDK_INT >= 23)
            setNotificationBarColor();

        // This also assigns mNotificationManager, which onClick() and onStop() use to cancel
        // notification 1 and createNotification() uses to post the missed call.
        createIconNotification();
    }

    /**
     * Must run before getIntentData, which writes the name, phone and avatar into these views.
     */
    private void setComponent() {
        answer = (CircleButton) findViewById(R.id.answer);
        refuse = (CircleButton) findViewById(R.id.refuse);
        layout_avatar = (RelativeLayout) findViewById(R.id.img_avatar);
        call_name = (TextView) findViewById(R.id.call_name);
        phone_number = (TextView) findViewById(R.id.phone_number);
        arrow_up = (ImageView) findViewById(R.id.arrow_up);
        img_incoming = (ImageView) findViewById(R.id.img_avt_incoming);

        right1 = (ImageView) findViewById(R.id.right1);
        right2 = (ImageView) findViewById(R.id.right2);
        right3 = (ImageView) findViewById(R.id.right3);
        left1 = (ImageView) findViewById(R.id.left1);
        left2 = (ImageView) findViewById(R.id.left2);
        left3 = (ImageView) findViewById(R.id.left3);

        answer.setOnClickListener(this);
        refuse.setOnClickListener(this);
    }

    /**
     * Arrow is tinted light grey, the three right icons green and the three left icons red.
     */
    private void setColorIcon() {
        arrow_up.setColorFilter(Color.parseColor("#DDDDDD"));
        right1.setColorFilter(getResources().getColor(R.color.colorGreen));
        right2.setColorFilter(getResources().getColor(R.color.colorGreen));
        right3.setColorFilter(getResources().getColor(R.color.colorGreen));
        left1.setColorFilter(getResources().getColor(R.color.colorRed));
        left2.setColorFilter(getResources().getColor(R.color.colorRed));
        left3.setColorFilter(getResources().getColor(R.color.colorRed));
    }

    /**
     * Each Animation instance is shared by one right and one left icon at the same position, so
     * both sides blink in step while the three positions use different animation resources.
     */
    private void swipeAnimation() {

        setColorIcon();

        animation = AnimationUtils.loadAnimation(this, R.anim.blink_icon_1);
        right1.startAnimation(animation);
        left1.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.blink_icon_2);
        right2.startAnimation(animation);
        left2.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.blink_icon_3);
        right3.startAnimation(animation);
        left3.startAnimation(animation);
    }

    /**
     * The URI travels as the "URI" extra; an empty or missing setting value is passed as is.
     */
    private void callRingtoneService() {
        uri_ringtone = callSetting.getUri_ringtone();
        intent = new Intent(this, RingtoneService.class);
        intent.putExtra("URI", uri_ringtone);
        startService(intent);
    }

    private void setNotificationBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGreen));
    }

    /**
     * Notification 1 lasts only while the screen is up: onClick and onStop cancel it, while the
     * missed-call notification uses id 2 and survives.
     */
    private void createIconNotification() {
        NotificationCompat.Builder notice = new NotificationCompat.Builder(this);
        notice.setSmallIcon(R.drawable.ic_call_white_36dp)
                .setContentTitle(callSetting.getPeople_name())
                .setContentText(callSetting.getPhone_number());
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, notice.build());
    }

    private void turnOnScreenWhenLock() {
        /*
        Wake up phone + set this Activity on front of LockScreen
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void countDownTime() {
        // Runs MISS_CALL_TIME * 1000 ms, ticking every 1000 ms; with MISS_CALL_TIME 30 there are
        // about 30 ticks, and each one vibrates VIBRATE_TIME / 2 ms (integer division) only when
        // vibration is enabled.
        countDownTimer = new CountDownTimer(Constants.MISS_CALL_TIME * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

                if (callSetting.is_vibrate()) {
                    vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrate.vibrate(Constants.VIBRATE_TIME / 2);
                }
            }

            // setResult comes before finish so the caller receives MISS_CALL_CODE.
            public void onFinish() {
                createNotification();
                writeCallLog();
                setResult(MISS_CALL_CODE);
                stopService(intent);
                finish();
            }
        }.start();
    }

    /**
     * Large icon comes from the avatar: a URI avatar is resolved to a file path and decoded, a
     * resource avatar is decoded by id, and any other type leaves no large icon. Relies on
     * mNotificationManager from createIconNotification.
     */
    private void createNotification() {

        NotificationCompat.Builder notice = new NotificationCompat.Builder(this);
        notice.setSmallIcon(R.drawable.ic_phone_missed_white_36dp)
                .setContentTitle(callSetting.getPeople_name())
                .setContentText(callSetting.getPhone_number());

        if (callSetting.getAvt_type() == Constants.PREF_VALUE_PHOTO_TYPE_URI) {
            String path = convertUriToPath(callSetting.getUri_avt());
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            notice.setLargeIcon(bitmap);
        } else if (callSetting.getAvt_type() == Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), callSetting.getResource_avt());
            notice.setLargeIcon(bitmap);
        }

        mNotificationManager.notify(2, notice.build());

        // Ends with a full VIBRATE_TIME buzz, on timeout and on refuse alike.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(Constants.VIBRATE_TIME);
    }

    /**
     * A missing "call_id" gives 0; the schedule item's call_info_id then selects the CallSetting.
     */
    private void getIntentData() {
        dbHelper = new DBHelper(this);

        schedule_id = getIntent().getIntExtra("call_id", 0);
        ScheduleItem item = dbHelper.getScheduleItemByID(schedule_id);
        callSetting = dbHelper.getCallSettingByID(item.getCall_info_id());

        setNameAndPhone();
        setImgIncoming();

    }

    /**
     * A URI avatar goes into img_incoming. A resource avatar replaces the background of
     * layout_avatar only when it differs from R.drawable.avt, so the layout's own background stays
     * for that one.
     */
    private void setImgIncoming() {
        int type = callSetting.getAvt_type();

        if(type == Constants.PREF_VALUE_PHOTO_TYPE_URI){
            img_incoming.setImageURI(Uri.parse(callSetting.getUri_avt()));
        }
        if(type == Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE && callSetting.getResource_avt() != R.drawable.avt ){
            int resource = callSetting.getResource_avt();
            layout_avatar.setBackgroundResource(resource);
        }

    }

    private void setNameAndPhone() {
        // Private numbers show the private_number text and a blank phone line.
        if (callSetting.is_private_number()) {
            call_name.setText(getResources().getText(R.string.private_number));
            phone_number.setText(""); // phone is left blank
        } else {
            call_name.setText(callSetting.getPeople_name());
            phone_number.setText(callSetting.getPhone_number());
        }
    }

    /**
     * Left empty so Back cannot dismiss the call; only the buttons or the timeout end it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        // Both buttons give a short VIBRATE_TIME / 10 ms buzz.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        switch (view.getId()) {
            case R.id.answer:
                // Answer leaves this activity open under AnswerActivity; it finishes only when
                // onActivityResult gets END_CODE.
                stopService(intent);

                v.vibrate(Constants.VIBRATE_TIME / 10);
                setResult(ANSWER_CODE);
                setIntentData();

                // Cancelling the timer keeps the missed-call path from firing while the call is
                // answered.
                countDownTimer.cancel();
                mNotificationManager.cancel(1);
                break;

            case R.id.refuse:
                // Refuse repeats the missed-call path of onFinish but sets no result, so the
                // caller gets the default result.
                stopService(intent);

                countDownTimer.cancel();
                v.vibrate(Constants.VIBRATE_TIME / 10);

                createNotification();
                mNotificationManager.cancel(1);

                writeCallLog();

                finish();
                break;
        }
    }

    /**
     * Builds a missed, new call-log row stamped with the current time; a blank number is stored as
     * the private_number text, and duration and label are empty strings.
     */
    private void writeCallLog() {
        ContentValues values = new ContentValues();

        //1. phone number
        if (callSetting.getPhone_number().trim().equals("")) {
            values.put(CallLog.Calls.NUMBER, getResources().getString(R.string.private_number));
        } else {
            values.put(CallLog.Calls.NUMBER, callSetting.getPhone_number());
        }

        //2. date milisecond
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());

        //3. duration
        values.put(CallLog.Calls.DURATION, "");

        //4. type
        values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);

        //5. new
        values.put(CallLog.Calls.NEW, 1);

        //6. CACHED_NAME
        values.put(CallLog.Calls.CACHED_NAME, callSetting.getPeople_name());

        //7. CACHED_NUMBER_TYPE
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);

        //8. CACHED_NUMBER_LABEL
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");

        // Without the permission the row is simply not written and nothing is reported.
        if (checkPermission() && getContentResolver() != null) {
            getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so it returns true.
     */
    private boolean checkPermission() {

        // Only the write call log permission lets the insert through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

            return checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED;

        return true;
    }

    /**
     * Any result other than END_CODE leaves this screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == END_CODE) {
            finish();
        }
    }

    /**
     * The local intent shadows the field, keeping the RingtoneService intent for later stopService
     * calls.
     */
    private void setIntentData() {
        Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra("call_id", schedule_id);
        startActivityForResult(intent, ANSWER_CODE);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Also runs when AnswerActivity covers this screen, so the caller notification goes away
        // once the call is answered.
        mNotificationManager.cancel(1);
    }

    /**
     * Stops the ringtone and timer on any path that destroys the activity; after a click or
     * timeout these calls repeat work already done.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(intent);
        countDownTimer.cancel();
    }

    /**
     * When the query returns no cursor, the URI's own path is used; otherwise an empty string is
     * returned if no path is found.
     */
    private String convertUriToPath(String uri) {
        String res = "";
        Uri contentURI = Uri.parse(uri);
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            res = contentURI.getPath();
        } else {
            // Reads the DATA column of the first row only; no row or no such column gives no path.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && idx >= 0) {
                res = cursor.getString(idx);
            }
            cursor.close();
        }
        return res;
    }
}
