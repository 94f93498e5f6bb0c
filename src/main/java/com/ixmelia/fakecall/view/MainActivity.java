/*
 * Form values live in the "pref_fake_call" preferences: onCreate fills the fields, onStop writes
 * them back. The options of the other setup screens come back through preferences ("more_setting",
 * "filename_voice") and are read when Make call is pressed or the screen resumes. The schedule
 * list is rebuilt from DBHelper on every resume and whenever DBHelper reports a new row.
 */
package com.ixmelia.fakecall.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.listeners.OnTableScheduleChangedListener;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.FamousPeople;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.DateUtil;
import com.ixmelia.fakecall.utils.ExceptionHandler;
import com.ixmelia.fakecall.utils.SharedPreferencesUtil;
import com.ixmelia.fakecall.utils.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The start screen: the form of a new fake call (name, number, avatar, voice, more settings,
 * phone style) and, below it, the scheduled calls. Make call hands the CallSetting to
 * MakeCallActivity in create mode; tapping a scheduled call opens it in EditActivity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnTableScheduleChangedListener {

    /**
     * Request code of the call-log permission request.
     */
    private static final int PERMISSION_REQUEST_CALL_LOG = 1;
    private EditText editName, editNumber;
    private CircleImageView imvAvatar;
    private TextView txtVoiceName;
    private ListView listSchedule;
    /**
     * Drawable of the avatar shown: the default one, or the famous-people pick.
     */
    private int resource_avt = R.drawable.avt;
    /**
     * Kept so that a tapped list position maps to the same item its row was built from.
     */
    private ArrayList<ScheduleItem> scheduleItems;
    private DBHelper dbHelper;
    /**
     * Wraps "pref_fake_call", where the form is saved.
     */
    private SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        editName = (EditText) findViewById(R.id.editName);
        editNumber = (EditText) findViewById(R.id.editNumber);
        imvAvatar = (CircleImageView) findViewById(R.id.imvAvatar);
        txtVoiceName = (TextView) findViewById(R.id.txtVoiceName);
        listSchedule = (ListView) findViewById(R.id.listSchedule);
        Button btn_save = (Button) findViewById(R.id.btn_save);

        imvAvatar.setOnClickListener(this);
        findViewById(R.id.layoutMoreSetting).setOnClickListener(this);
        findViewById(R.id.layoutAddVoice).setOnClickListener(this);
        findViewById(R.id.layoutSelectPhone).setOnClickListener(this);
        btn_save.setOnClickListener(this);
        listSchedule.setOnItemClickListener(this);

        // On a first run nothing is stored, so both fields start empty.
        sharedPreferencesUtil = new SharedPreferencesUtil(this, "pref_fake_call");
        editName.setText(sharedPreferencesUtil.getStringValue("name", ""));
        editNumber.setText(sharedPreferencesUtil.getStringValue("number", ""));

        dbHelper = new DBHelper(this);
        // Registering makes DBHelper call onNewDatabaseEntryAdded whenever a schedule is added.
        dbHelper.setOnTableScheduleChangedListener(this);

        // The calls write the call log, which needs this permission at run time.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_CALL_LOG}, PERMISSION_REQUEST_CALL_LOG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AddVoiceActivity saves the choice in its onPause, so it is already stored when this
        // runs.
        txtVoiceName.setText(sharedPreferencesUtil.getStringValue("filename_voice", ""));
        // Reloaded on every resume, so calls added or edited on other screens show up on return.
        onNewDatabaseEntryAdded();
    }

    /**
     * Reloads the list of scheduled calls: name, number and when it rings.
     */
    @Override
    public void onNewDatabaseEntryAdded() {
        scheduleItems = dbHelper.getScheduleItems();
        ArrayList<String> rows = new ArrayList<>();
        for (ScheduleItem item : scheduleItems) {
            // A row reads like "Boss  12345", then the ring time formatted on a second line.
            rows.add(item.getName() + "  " + item.getNumber() + "\n"
                    + DateUtil.formatDate(DateUtil.FORMAT_DATE_TIME, item.getTime_wake_up()));
        }
        // A new adapter each time, on the item_avt_dialog layout and its R.id.text view.
        listSchedule.setAdapter(new ArrayAdapter<String>(this, R.layout.item_avt_dialog, R.id.text, rows));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvAvatar:
                // The result is matched by resultCode in onActivityResult, not by this request
                // code.
                startActivityForResult(new Intent(this, FamousPeopleActivity.class), EditActivity.SUGGEST_REQUEST_CODE);
                break;
            case R.id.layoutMoreSetting:
                Intent more_setting = new Intent(this, MoreSettingActivity.class);
                // The create type tells the next screen that this is a new call, not an edited
                // one.
                more_setting.putExtra("more_setting_type", Constants.CREATE_TYPE);
                startActivity(more_setting);
                break;
            case R.id.layoutAddVoice:
                startActivity(new Intent(this, AddVoiceActivity.class));
                break;
            case R.id.layoutSelectPhone:
                startActivity(new Intent(this, SelectPhoneActivity.class));
                break;
            case R.id.btn_save:
                Intent makeCall = new Intent(this, MakeCallActivity.class);
                makeCall.putExtra("more_setting_type", Constants.CREATE_TYPE);
                Bundle bundle = new Bundle();
                // The CallSetting travels serialized in a nested Bundle under "object".
                bundle.putSerializable("object", getCallSetting());
                makeCall.putExtra("bundle", bundle);
                // The voice is found by its saved file name; no match, including an empty name,
                // gives null and so record_id 0.
                RecordingItem voice = dbHelper.getRecordByName(sharedPreferencesUtil.getStringValue("filename_voice", ""));
                makeCall.putExtra("record_id", voice == null ? 0 : voice.getId());
                startActivity(makeCall);
                break;
        }
    }

    /**
     * The call of the form, with the options MoreSettingActivity keeps in the "more_setting"
     * preferences and the defaults it reads them with.
     */
    private CallSetting getCallSetting() {
        CallSetting callSetting = new CallSetting();
        String name = editName.getText().toString(), number = editNumber.getText().toString();
        // Blank input such as "   " becomes Constants.DEFAULT_NAME; the number field works the
        // same way.
        callSetting.setPeople_name(StringUtil.isEmpty(name) ? Constants.DEFAULT_NAME : name);
        callSetting.setPhone_number(StringUtil.isEmpty(number) ? Constants.DEFAULT_PHONE : number);
        // The form always uses a drawable avatar, so uri_avt is never set here.
        callSetting.setAvt_type(Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE);
        callSetting.setResource_avt(resource_avt);

        SharedPreferencesUtil moreSetting = new SharedPreferencesUtil(this, "more_setting");
        callSetting.setIs_private_number(moreSetting.getBooleanValue("private_number", false));
        callSetting.setIs_vibrate(moreSetting.getBooleanValue("vibrate", false));
        callSetting.setUri_ringtone(moreSetting.getStringValue("ringtone", getResources().getString(R.string.silent)));
        // The key is "repeate", spelled as MoreSettingActivity stores it.
        callSetting.setTime_count(moreSetting.getStringValue("repeate", ""));
        callSetting.setTalk_time(moreSetting.getStringValue("talk_time", ""));
        callSetting.setType(moreSetting.getStringValue("call_type", getResources().getString(R.string.call_type_incoming)));
        return callSetting;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent edit = new Intent(this, EditActivity.class);
        Bundle bundle = new Bundle();
        // position indexes scheduleItems, which holds the same rows the adapter shows.
        bundle.putSerializable("object_edit", scheduleItems.get(position));
        edit.putExtra("bundle_edit", bundle);
        startActivity(edit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FamousPeopleActivity returns its pick with result code 5.
        if (resultCode == EditActivity.SUGGEST_REQUEST_CODE) {
            // The pick comes back in a nested Bundle under "object", as MainActivity sends
            // CallSettings.
            FamousPeople famousPeople = (FamousPeople) data.getBundleExtra("bundle").getSerializable("object");
            resource_avt = famousPeople.getImgDrawable();
            imvAvatar.setImageResource(resource_avt);
            // Picking a famous person also replaces the typed name.
            editName.setText(famousPeople.getName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Kept as EditActivity keeps them: an empty field saves the default.
        String name = editName.getText().toString(), phone = editNumber.getText().toString();
        // Stored so the next onCreate fills the form with these values.
        sharedPreferencesUtil.putStringValue("name", StringUtil.isEmpty(name) ? Constants.DEFAULT_NAME : name);
        sharedPreferencesUtil.putStringValue("number", StringUtil.isEmpty(phone) ? Constants.DEFAULT_PHONE : phone);
    }
}
