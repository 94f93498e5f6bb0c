/*
 * Lets the user edit the extra options of one fake call: private number, vibrate, ringtone,
 * repeat, talk time and call type. The launching intent's "more_setting_type" picks the mode. For
 * CREATE_TYPE the options load from and save to the "more_setting" preferences; for EDIT_TYPE they
 * come from a serialized CallSetting in the intent and go back to the caller as the activity
 * result. The switches, the summary texts and the static uri and RINGTONE_TYPE hold the current
 * choice, and leaving through the up arrow writes them back, as does stopping in create mode. The
 * ringtone row opens a small list dialog that starts either a file picker or the system ringtone
 * picker, and onActivityResult turns the answer into a URI and a displayed name.
 */
package com.ixmelia.fakecall.view;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.dialog.CallTypeDialog;
import com.ixmelia.fakecall.dialog.RepeatDialog;
import com.ixmelia.fakecall.dialog.TalkTimeDialog;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.ExceptionHandler;
import com.ixmelia.fakecall.utils.SharedPreferencesUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

/**
 * Serves as the click listener for every row, the change listener for both switches and the item
 * listener for the ringtone source list.
 */
public class MoreSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the system ringtone picker. onSupportNavigateUp also uses it as the result
     * code when it returns an edited call.
     */
    static final int RINGTONE_REQUEST_CODE = 100;

    private RelativeLayout layoutPrivateNumber, layoutVibrate, layoutRing;
    private SwitchCompat swPrivate, swVibrate;
    private TextView txtSummaryPrivateNumber, txtSummaryVibrate, txtSummaryRing, txtSummarRepeat, txtSummarTalkTime, txtSummaryCallType;
    private ViewGroup layoutRepeat, layoutCallType, layoutTalkTime;
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * uri and RINGTONE_TYPE are static, so they outlive this instance; modes 1 and 2 set both
     * again when the screen opens.
     */
    static Uri uri = null;
    private static int RINGTONE_TYPE = 0; //1 native , 0 memory
    private ListView listView;
    private Dialog dialog;
    /**
     * Set only in edit mode, by setFromIntent. saveToIntent writes the new choices into this same
     * object.
     */
    private CallSetting callSetting;
    /**
     * The launching intent, kept so later callbacks can read its mode again. It is set in setData,
     * so onStop and onSupportNavigateUp rely on onCreate having run.
     */
    private Intent intent;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the handler for uncaught exceptions on every thread of the process, not only
        // for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_more_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.more_setting));

        layoutRepeat = findViewById(R.id.layoutRepeat);
        layoutCallType = findViewById(R.id.layoutCallType);
        layoutTalkTime = findViewById(R.id.layoutTalkTime);
        layoutPrivateNumber = findViewById(R.id.layoutPrivateNumber);
        layoutVibrate = findViewById(R.id.layoutVibrate);
        layoutRing = findViewById(R.id.layoutRing);

        swPrivate = findViewById(R.id.swPrivate);
        swVibrate = findViewById(R.id.swVibrate);

        txtSummaryPrivateNumber = findViewById(R.id.txtSummaryPrivateNumber);
        txtSummaryVibrate = findViewById(R.id.txtSummaryVibrate);
        txtSummaryRing = findViewById(R.id.txtSummaryRing);
        txtSummarRepeat = findViewById(R.id.txtSummarRepeat);
        txtSummarTalkTime = findViewById(R.id.txtSummarTalkTime);
        txtSummaryCallType = findViewById(R.id.txtSummaryCallType);


        layoutRepeat.setOnClickListener(this);
        layoutCallType.setOnClickListener(this);
        layoutTalkTime.setOnClickListener(this);
        layoutPrivateNumber.setOnClickListener(this);
        layoutVibrate.setOnClickListener(this);
        layoutRing.setOnClickListener(this);

        swVibrate.setOnCheckedChangeListener(this);
        swPrivate.setOnCheckedChangeListener(this);

        // setListView must run before setPopupMenu, which puts that list into the dialog. setData
        // comes last because it fills the views found above.
        setListView();
        setPopupMenu();
        setData();

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
    }

    private void setData() {
        intent = getIntent();
        // A value that matches neither type below leaves the views at their layout defaults.
        int type = intent.getIntExtra("more_setting_type", 0);

        Log.d("Fake", type + " ");
        if (type == Constants.CREATE_TYPE) {

            setFromPreferencesUtil();
        } else if (type == Constants.EDIT_TYPE) {
            setFromIntent();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the row toggles its switch, so the whole row acts as the switch.
            case R.id.layoutPrivateNumber:
                setSelected(swPrivate, txtSummaryPrivateNumber);
                break;
            case R.id.layoutVibrate:
                setSelected(swVibrate, txtSummaryVibrate);
                break;
            // The source list dialog is built once in setPopupMenu and reused on each tap.
            case R.id.layoutRing:
                dialog.show();
                break;
            case R.id.layoutRepeat:
                // A new fragment is shown on every tap, under a fixed tag.
                RepeatDialog repeatDialog = new RepeatDialog();
                repeatDialog.show(getSupportFragmentManager(), "repeat_dialog");
                break;
            case R.id.layoutTalkTime:
                TalkTimeDialog talkTimeDialog = new TalkTimeDialog();
                talkTimeDialog.show(getSupportFragmentManager(), "talk_dialog");
                break;
            case R.id.layoutCallType:
                CallTypeDialog callTypeDialog = new CallTypeDialog();
                callTypeDialog.show(getSupportFragmentManager(), "call_dialog");
                break;
        }
    }

    private void setListView() {
        // The list is built in code and is the dialog's whole content. Its item order fixes the
        // indexes that onItemClick tests: 0 for storage, 1 for system ringtones.
        listView = new ListView(this);
        String[] items = new String[]{getString(R.string.sd_card), getString(R.string.system_ringtone)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_avt_dialog, R.id.text, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
    }

    private void setPopupMenu() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setView(listView);
        dialog = alertDialog.create();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Reads the mode again from the kept intent. For CREATE_TYPE the options go to
        // preferences, and onStop saves them once more; for EDIT_TYPE the edited CallSetting is
        // copied back and returned.
        int type = intent.getIntExtra("more_setting_type", 0);

        if (type == Constants.CREATE_TYPE) {
            saveToPreferencesUtil();
        } else if (type == Constants.EDIT_TYPE) {
            saveToIntent();


            // This local intent hides the field. It carries the updated CallSetting under
            // "bundle_edit" and "object_edit", the same keys setFromIntent reads, so the caller
            // can unpack it the same way.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putSerializable("object_edit", callSetting);
            intent.putExtra("bundle_edit", bundle);
            // The caller receives result code 100 with this intent, not RESULT_OK.
            setResult(RINGTONE_REQUEST_CODE, intent);

        }


        finish();
        return true;
    }

    private void setFromPreferencesUtil() {
        // Each option has its own key. Repeat and talk time default to empty text, the ringtone to
        // the silent label, and the ringtone kind to 1.
        sharedPreferencesUtil = new SharedPreferencesUtil(this, "more_setting");
        boolean privateNumberStt = sharedPreferencesUtil.getBooleanValue("private_number", false);
        boolean vibrateStt = sharedPreferencesUtil.getBooleanValue("vibrate", false);
        String ringStt = sharedPreferencesUtil.getStringValue("ringtone", getResources().getString(R.string.silent));
        String repeatStt = sharedPreferencesUtil.getStringValue("repeate", "");
        String talkTimeStt = sharedPreferencesUtil.getStringValue("talk_time", "");
        String callTypeStt = sharedPreferencesUtil.getStringValue("call_type", getResources().getString(R.string.call_type_incoming));
        RINGTONE_TYPE = sharedPreferencesUtil.getIntValue("ringtone_type", 1);
        // The saved string was written by String.valueOf(uri) in saveToPreferencesUtil, so parsing
        // it gives the same URI back.
        uri = Uri.parse(ringStt);

        // setChecked fires onCheckedChanged only when the state changes, so the explicit call
        // keeps the summary right when the switch already had this state.
        swPrivate.setChecked(privateNumberStt);
        setTextSelected(txtSummaryPrivateNumber, privateNumberStt);

        swVibrate.setChecked(vibrateStt);
        setTextSelected(txtSummaryVibrate, vibrateStt);

        setRingtoneStt(uri, RINGTONE_TYPE);
        txtSummarRepeat.setText(repeatStt);
        txtSummarTalkTime.setText(talkTimeStt);
        txtSummaryCallType.setText(callTypeStt);
    }

    private void setFromIntent() {
        // Throws if the intent lacks "bundle_edit" or the object inside it, so edit mode requires
        // the caller to pass both.
        callSetting = (CallSetting) getIntent().getBundleExtra("bundle_edit").getSerializable("object_edit");
        boolean privateNumberStt = callSetting.is_private_number();
        boolean vibrateStt = callSetting.is_vibrate();
        String ringStt = callSetting.getUri_ringtone();
        String repeatStt = callSetting.getTime_count();
        String talkTimeStt = callSetting.getTalk_time();
        String callTypeStt = callSetting.getType();
        uri = Uri.parse(ringStt);
        // The call keeps no ringtone kind: the ringtone picker gives settings and system media URIs,
        // so anything else came from storage.
        RINGTONE_TYPE = Settings.AUTHORITY.equals(uri.getAuthority())
                || ringStt.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()) ? 1 : 0;

        swPrivate.setChecked(privateNumberStt);
        setTextSelected(txtSummaryPrivateNumber, privateNumberStt);

        swVibrate.setChecked(vibrateStt);
        setTextSelected(txtSummaryVibrate, vibrateStt);

        setRingtoneStt(uri, RINGTONE_TYPE);
        txtSummarRepeat.setText(repeatStt);
        txtSummarTalkTime.setText(talkTimeStt);
        txtSummaryCallType.setText(callTypeStt);
    }

    private void saveToPreferencesUtil() {
        // The summary texts are saved as displayed, so the stored repeat, talk time and call type
        // are the shown strings. With no uri, the ringtone is saved as the text "null".
        sharedPreferencesUtil = new SharedPreferencesUtil(this, "more_setting");
        sharedPreferencesUtil.putBooleanValue("private_number", swPrivate.isChecked());
        sharedPreferencesUtil.putBooleanValue("vibrate", swVibrate.isChecked());
        sharedPreferencesUtil.putStringValue("ringtone", String.valueOf(uri));
        sharedPreferencesUtil.putStringValue("repeate", txtSummarRepeat.getText().toString());
        sharedPreferencesUtil.putStringValue("talk_time", txtSummarTalkTime.getText().toString());
        sharedPreferencesUtil.putStringValue("call_type", txtSummaryCallType.getText().toString());
        sharedPreferencesUtil.putIntValue("ringtone_type", RINGTONE_TYPE);
    }

    private void saveToIntent() {
        // The CallSetting is changed in place. The caller sees it only through the result built in
        // onSupportNavigateUp.
        callSetting.setIs_private_number(swPrivate.isChecked());
        callSetting.setIs_vibrate(swVibrate.isChecked());
        callSetting.setUri_ringtone(String.valueOf(uri));
        callSetting.setTime_count(txtSummarRepeat.getText().toString());
        callSetting.setTalk_time(txtSummarTalkTime.getText().toString());
        callSetting.setType(txtSummaryCallType.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives null data and throws inside the try. The catch then redraws the
        // previous static uri, because the local uri is not in scope there.
        if (requestCode == RINGTONE_REQUEST_CODE) {
            try {
                // Choosing silent gives a null extra. That shows the silent label and clears the
                // static uri.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                RINGTONE_TYPE = 1;
                setRingtoneStt(uri, RINGTONE_TYPE);
                MoreSettingActivity.uri = uri;
            } catch (Exception e) {
                setRingtoneStt(uri, RINGTONE_TYPE);
            }

        }

        // Request code 200 comes from the file picker in onItemClick. Its content URI is treated
        // as stored audio, kind 0.
        if (requestCode == 200) {
            try {
                Uri uri = data.getData();
                RINGTONE_TYPE = 0;
                setRingtoneStt(uri, RINGTONE_TYPE);
                MoreSettingActivity.uri = uri;

            } catch (Exception e) {
                setRingtoneStt(uri, RINGTONE_TYPE);
            }
        }
    }

    /**
     * Kind 1 names a system ringtone through RingtoneManager, and kind 0 reads a file name from
     * the media store. Any other kind leaves the summary unchanged.
     */
    private void setRingtoneStt(Uri uri, int type) {
        if (type == 1) {
            getSystemRingtoneName(uri);
        }
        if (type == 0) {
            getMemoryRingtoneName(uri);
        }
    }

    private void getMemoryRingtoneName(Uri uri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread, which here is the main thread.
        CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            // Any failure falls back to the silent label: no cursor, no DATA column, no row, or a
            // null path. A DATA path of /sdcard/Music/a.mp3 shows a.mp3.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            String result = cursor.getString(column_index);
            File file = new File(result);
            txtSummaryRing.setText(file.getName());
        } catch (Exception e) {
            txtSummaryRing.setText(getResources().getString(R.string.silent));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void getSystemRingtoneName(Uri uri) {
        String ringtone_name;
        // getRingtone gives null for a URI that opens no sound, such as the silent default.
        Ringtone ringtone = uri != null ? RingtoneManager.getRingtone(this, uri) : null;
        if (ringtone != null) {
            ringtone_name = ringtone.getTitle(this);
        } else {
            ringtone_name = getResources().getString(R.string.silent);
        }

        // A title that is the literal text "null" is shown as silent instead.
        if (ringtone_name.equals("null")) {
            ringtone_name = getResources().getString(R.string.silent);
        }
        txtSummaryRing.setText(ringtone_name);
    }

    /**
     * Flips the switch. setChecked also triggers onCheckedChanged, which writes the same summary
     * as the last line.
     */
    private void setSelected(SwitchCompat switchCompat, TextView txtSummary) {
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
        } else {
            switchCompat.setChecked(true);
        }
        setTextSelected(txtSummary, switchCompat.isChecked());

    }

    private void setTextSelected(TextView txtSummary, boolean stt) {
        if (stt) {
            txtSummary.setText(getResources().getString(R.string.on));
        } else if (!stt) {
            txtSummary.setText(getResources().getString(R.string.of));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean stt) {
        switch (compoundButton.getId()) {
            case R.id.swPrivate:
                setTextSelected(txtSummaryPrivateNumber, stt);
                break;
            case R.id.swVibrate:
                setTextSelected(txtSummaryVibrate, stt);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only mode 1 keeps its options there; a mode 2 session edits one call alone.
        if (intent.getIntExtra("more_setting_type", 0) == Constants.CREATE_TYPE) {
            saveToPreferencesUtil();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Index 0 is the storage entry from setListView. It opens a content picker limited to the
        // MIME type audio/mp3, which answers with request code 200.
        if (i == 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/mp3");
            startActivityForResult(intent, 200);
            dialog.dismiss();
        } else if (i == 1) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The current choice is passed so the picker opens with it selected.
            if (uri != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
            }
            startActivityForResult(intent, RINGTONE_REQUEST_CODE);
            dialog.dismiss();

        }
    }
}
