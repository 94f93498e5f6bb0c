/*
 * Lets the user pick how long to wait before a fake call and passes the call setup to
 * WaitingCallActivity. On create, "more_setting_type" decides whether the extras describe a new
 * alert (CREATE_TYPE) or an edit (EDIT_TYPE, read under the "_edit" keys). Any other value leaves
 * callSetting null and both ids at 0. A preset button turns its number of seconds into a
 * "dd/MM/yyyy HH:mm:ss" time from now and sends it as "waiting_time", along with the setting and
 * ids. The custom button hands the setting to DateScheduleDialog instead.
 */
package com.ixmelia.fakecall.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import at.markushi.ui.CircleButton;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.dialog.DateScheduleDialog;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.ExceptionHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MakeCallActivity extends AppCompatActivity implements View.OnClickListener {
    private Button ten_seconds, twenty_seconds, one_minute, five_minute,
            fifteen_minute, thirty_minute, now;
    private CircleButton custom;
    /**
     * First holds the launching intent, then is replaced by the WaitingCallActivity intent on each
     * preset click.
     */
    private Intent intent = null;
    /**
     * schedule_id is set only by edit extras; intent_type is forwarded unchanged.
     */
    private int intent_type = 0, schedule_id = 0, record_id = 0;
    private CallSetting callSetting;
    private NativeExpressAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_make_call);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.make_a_call_after));

        ten_seconds = (Button) findViewById(R.id.ten_seconds);
        twenty_seconds = (Button) findViewById(R.id.twenty_seconds);
        one_minute = (Button) findViewById(R.id.one_minute);
        five_minute = (Button) findViewById(R.id.five_minute);
        fifteen_minute = (Button) findViewById(R.id.fifteen_minute);
        thirty_minute = (Button) findViewById(R.id.thirty_minute);
        now = (Button) findViewById(R.id.now);
        custom = (CircleButton) findViewById(R.id.custom);
        adView = (NativeExpressAdView) findViewById(R.id.adView);

        ten_seconds.setOnClickListener(this);
        twenty_seconds.setOnClickListener(this);
        one_minute.setOnClickListener(this);
        five_minute.setOnClickListener(this);
        fifteen_minute.setOnClickListener(this);
        thirty_minute.setOnClickListener(this);
        now.setOnClickListener(this);
        custom.setOnClickListener(this);

        setupByType();
        setupAdView();
    }

    /**
     * Initializes Mobile Ads with the given app id and loads one ad into adView, with a device
     * marked as a test device for the request.
     */
    private void setupAdView(){
        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
    }

    private void setupByType() {
        intent = getIntent();
        intent_type = intent.getIntExtra("more_setting_type", 0);

        // The two types read different extra keys, so a wrong type leaves callSetting unset.
        if (intent_type == Constants.EDIT_TYPE) {                          // in case edit an alert
            getIntentEditData();
        } else if (intent_type == Constants.CREATE_TYPE) {                     // in case create a new alert
            getIntentCreateData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ten_seconds:
                setIntent(Constants.TEN_SECOND_NUM);
                break;

            case R.id.twenty_seconds:
                setIntent(Constants.TWENTY_SECOND_NUM);
                break;

            case R.id.one_minute:
                setIntent(Constants.ONE_MINUTE_NUM);
                break;

            case R.id.five_minute:
                setIntent(Constants.FIVE_MINUTE_NUM);
                break;

            case R.id.fifteen_minute:
                setIntent(Constants.FIFTEEN_MINUTE_NUM);
                break;

            case R.id.thirty_minute:
                setIntent(Constants.THIRTY_MINUTE_NUM);
                break;

            case R.id.now:
                setIntent(Constants.NOW_NUM);
                break;

            case R.id.custom:
                // Custom scheduling is left to the dialog, which gets the same callSetting the
                // presets would forward.
                final DateScheduleDialog dialog = new DateScheduleDialog();
                dialog.setCallSetting(callSetting);
                dialog.show(getSupportFragmentManager(), "date_schedule");

                break;
        }
    }

    /**
     * Adds value seconds to the current time and formats the result. The year-to-hours setters
     * write back each field's own value, and Date carries overflow forward: value 90 gives 1
     * minute and 30 seconds, so 10:15:50 becomes minutes 16 and seconds 80, which normalizes to
     * 10:17:20.
     */
    private String convertDate(int value) {
        Date date = new Date();
        //in the following it means set new time(Minute, Second) for currentTime
        date.setYear(date.getYear());
        date.setMonth(date.getMonth());
        date.setDate(date.getDate());
        date.setHours(date.getHours());
        if (value >= 60) {
            int minute = value / 60;
            int second = value % 60;
            date.setMinutes(date.getMinutes() + minute);
            date.setSeconds(date.getSeconds() + second);
        } else {
            date.setMinutes(date.getMinutes());
            date.setSeconds(date.getSeconds() + value);
        }

        // Formats in the default time zone; passing epoch millis works because DateFormat.format
        // accepts a Number.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        return format.format(date.getTime());
    }

    /**
     * Create extras: the setting sits in the "bundle" Bundle under "object", and the record id
     * under "record_id".
     */
    private void getIntentCreateData() {
        Intent intent = getIntent();
        callSetting = (CallSetting) intent.getBundleExtra("bundle").getSerializable("object");
        record_id = intent.getIntExtra("record_id", 0);
    }


    /**
     * Edit extras use the "_edit" keys, including the schedule id under "schedule_id_edit".
     */
    private void getIntentEditData() {
        Intent intent = getIntent();
        schedule_id = intent.getIntExtra("schedule_id_edit", 0);
        callSetting = (CallSetting) intent.getBundleExtra("bundle_edit").getSerializable("object_edit");
        record_id = intent.getIntExtra("record_id_edit", 0);
    }

    /**
     * This overload takes an int, so it replaces only the intent field and not the activity's own
     * launching Intent. The record id is always sent as "record_id" and the schedule id as
     * "schedule_id_edit" (0 for creates), whatever the type.
     */
    private void setIntent(int value) {
        String time = convertDate(value);
        intent = new Intent(this, WaitingCallActivity.class);

        intent.putExtra("schedule_id_edit", schedule_id);
        intent.putExtra("more_setting_type", intent_type);
        intent.putExtra("record_id", record_id);
        intent.putExtra("waiting_time", time);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", callSetting);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to the previous screen.
        finish();
        return true;
    }


}
