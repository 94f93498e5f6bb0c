/*
 * Edits one scheduled fake call, filling its form from a ScheduleItem in the launching intent plus
 * the voice record and CallSetting that DBHelper finds for it. The avatar is either a drawable id
 * or an image URI, tracked through the static PHOTO_TYPE, RESOURCE_ICON_START and PRE_URI_AVT, and
 * it can change through the gallery, camera or famous-people dialog or through a contact pick.
 * Child screens report back through onActivityResult, which checks the request code for contact,
 * camera and gallery and the result code for famous people and more settings. Save writes the form
 * into callSetting and hands it, with the schedule id and voice id, to MakeCallActivity.
 */
package com.ixmelia.fakecall.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.FamousPeople;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.utils.ExceptionHandler;
import com.ixmelia.fakecall.utils.SharedPreferencesUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;

public class EditActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Sent as the request code when FamousPeopleActivity is opened, and that activity also returns
     * it as its result code, which is what onActivityResult checks.
     */
    public static final int SUGGEST_REQUEST_CODE=5;
    /**
     * Request codes for the two permission prompts; only the contact code gets handled in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 2;
    private static final int PERMISSION_REQUEST_EXTERNAL=7;
    private EditText editName,editNumber;
    /**
     * Request codes for the contact, camera and gallery pickers, matched in the first switch of
     * onActivityResult.
     */
    private static final int PICK_CONTACT = 1;
    private ImageView imvContact;
    private static final int CAMERA_REQUEST_PHOTO = 3;
    private static final int GALLERY_REQUEST_PHOTO = 4;

    private ListView list;
    private CircleImageView imvAvatar;
    private ViewGroup layoutMoreSetting,layoutAddVoice,layoutSelectPhone;
    private TextView txtVoiceName;

    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Drawable shown and saved when the avatar type is resource; it starts as R.drawable.avt and
     * is replaced by the stored callSetting or a chosen famous person.
     */
    private int RESOURCE_ICON_START;
    //Select photo from Gallery or Camera
    public static int PHOTO_TYPE=0;
    private Dialog dialog;
    private Button btn_save;

    /**
     * Both come from the incoming ScheduleItem; setIntentData hands on schedule_id unchanged and
     * the id of the voice the screen shows.
     */
    private int record_id,schedule_id; //record_id:for find detail of record
    /**
     * PRE_URI_AVT is the current avatar URI; uri is a copy taken at the start of each
     * onActivityResult so a failed camera or gallery result can fall back to it.
     */
    private Uri PRE_URI_AVT=null,uri=null;
    /**
     * Loaded by call_info_id, replaced when MoreSettingActivity returns, and sent to both
     * MoreSettingActivity and MakeCallActivity.
     */
    private CallSetting callSetting;
    private DBHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes ExceptionHandler the default handler for any thread that has none of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_edit);
        // The list must exist before createDialogMenuSelection, which uses it as the dialog's
        // view.
        setList();
        addActionBar();

        //setValue for RESOURCE_ICON_START | PHOTO_TYPE | PERMISSION
        PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE;
        RESOURCE_ICON_START=R.drawable.avt;
        // The permission request is asynchronous; onCreate carries on without waiting for the
        // answer.
        checkExternalPermission();


        layoutMoreSetting = (ViewGroup)findViewById(R.id.layoutMoreSetting);
        layoutAddVoice = (ViewGroup)findViewById(R.id.layoutAddVoice);
        layoutSelectPhone = (ViewGroup)findViewById(R.id.layoutSelectPhone);

        editName = (EditText)findViewById(R.id.editName);
        editNumber = (EditText)findViewById(R.id.editNumber);
        imvContact = (ImageView)findViewById(R.id.imvContact);
        imvAvatar = (CircleImageView)findViewById(R.id.imvAvatar);
        btn_save = (Button)findViewById(R.id.btn_save);
        txtVoiceName =(TextView)findViewById(R.id.txtVoiceName);

        dbHelper = new DBHelper(this);
        layoutAddVoice.setOnClickListener(this);
        layoutMoreSetting.setOnClickListener(this);
        layoutSelectPhone.setOnClickListener(this);
        imvContact.setOnClickListener(this);
        imvAvatar.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        //Resource Avatar
        imvAvatar.setImageResource(RESOURCE_ICON_START);
        createDialogMenuSelection();

        //set data of the edited item and its avatar
        getIntentData();
        setupAvatar();
    }


    /**
     * Coming back, such as from AddVoiceActivity, shows the voice chosen there; on opening, the
     * edited call's own voice from getIntentData stays.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // An empty default clears the voice label when no voice name has been stored.
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"pref_fake_call");
        String nameVoice = sharedPreferencesUtil.getStringValue("filename_voice","");
        txtVoiceName.setText(nameVoice);
    }

    private void addActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        //close this activity when back to creen before
        finish();
        return true;
    }

    /**
     * The order of the three entries must match cases 0, 1 and 2 in onItemClick.
     */
    private void setList(){
        list = new ListView(this);
        String[] listMenu = new String[]{getString(R.string.gallery),getString(R.string.camera),getString(R.string.famous_human)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_avt_dialog, R.id.text, listMenu);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setDividerHeight(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imvAvatar:
                // The dialog opens whatever the permission outcome.
                checkExternalPermission();
                //Show dialog select camera or gallery
                dialog.show();
                break;

            case R.id.imvContact:
                checkContactPermission();
                break;

            case R.id.layoutSelectPhone:
                Intent select_phone_number_main = new Intent(this, SelectPhoneActivity.class);
                startActivity(select_phone_number_main);
                break;

            case R.id.layoutAddVoice:
                Intent add_voice = new Intent(this, AddVoiceActivity.class);
                startActivity(add_voice);
                break;

            case R.id.layoutMoreSetting:
                //checkPermission External if not open more setting
                checkExternalPermission();

                // Passes the current callSetting; the edited copy comes back with
                // MoreSettingActivity.RINGTONE_REQUEST_CODE as the result code.
                Intent more_setting = new Intent(this,MoreSettingActivity.class);
                more_setting.putExtra("more_setting_type",Constants.EDIT_TYPE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object_edit",callSetting);
                more_setting.putExtra("bundle_edit",bundle);

                //get data for more_setting activity
                startActivityForResult(more_setting, 100);
                break;

            case R.id.btn_save:
                Intent makeCall = new Intent(this,MakeCallActivity.class);
                makeCall.putExtra("more_setting_type",Constants.EDIT_TYPE);
                setIntentData(makeCall);
                startActivity(makeCall);
                break;

            default:break;
        }
    }

    /**
     * Writes the form into the shared callSetting itself, so later screens and saves see these
     * values.
     */
    private void setIntentData(Intent intent){
        intent.putExtra("schedule_id_edit",schedule_id);
        //the edited name and number and the avatar shown
        callSetting.setPeople_name(editName.getText().toString());
        callSetting.setPhone_number(editNumber.getText().toString());
        callSetting.setAvt_type(PHOTO_TYPE);
        // With no URI this stores the text "null", which setupAvatar treats as no URI.
        callSetting.setUri_avt(String.valueOf(PRE_URI_AVT));
        callSetting.setResource_avt(RESOURCE_ICON_START);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object_edit",callSetting);
        intent.putExtra("bundle_edit",bundle);

        //transfer the id of the voice shown, 0 for none
        RecordingItem voice = dbHelper.getRecordByName(txtVoiceName.getText().toString());
        intent.putExtra("record_id_edit",voice == null ? 0 : voice.getId());
    }

    /**
     * Needs the launching intent to carry a ScheduleItem under bundle_edit and object_edit;
     * without one this throws.
     */
    private void getIntentData(){
        Bundle bundle = getIntent().getBundleExtra("bundle_edit");
        ScheduleItem scheduleItem = (ScheduleItem)bundle.getSerializable("object_edit");
        schedule_id =scheduleItem.getId();

        editName.setText(scheduleItem.getName());
        editNumber.setText(scheduleItem.getNumber());

        //get info of record from record_id
        record_id = scheduleItem.getRecord_id();
        getRecordByID(record_id);

        int more_setting_id = scheduleItem.getCall_info_id();
        getMoreSettingByID(more_setting_id);
    }

    /**
     * A lookup that yields no item throws NullPointerException at getName, which leaves the label
     * empty.
     */
    private void getRecordByID(int record_id){
        RecordingItem item = dbHelper.getItemByID(record_id);
        try {
            txtVoiceName.setText(item.getName());
        }catch (NullPointerException e){
            txtVoiceName.setText("");
        }
    }

    private void getMoreSettingByID(int more_setting_id){
        callSetting =dbHelper.getCallSettingByID(more_setting_id);
    }

    private void createDialogMenuSelection(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Tapping outside closes the dialog and starts no picker.
        alertDialog.setCancelable(true);
        alertDialog.setView(list);
        dialog = alertDialog.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //assign data from avatar temp to uri
        uri = PRE_URI_AVT;

        switch (requestCode){
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    String id = "",hasPhone ="", name ="";
                    String phoneNumber="";
                    // Only the first matching contact row is read.
                    if (c.moveToFirst()) {
                        id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is "1" when the contact has a number; otherwise
                        // phoneNumber stays empty and the number field is cleared.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            // Only the first phone number of the contact is used.
                            phones.moveToFirst();
                            phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                        }
                        name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        updateData(name,phoneNumber);


                        InputStream inputStream;
                        try {
                            // The contact photo is only shown; PHOTO_TYPE and PRE_URI_AVT stay as
                            // they were, so setIntentData saves the earlier avatar settings.
                            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                            if (inputStream != null) {
                                Bitmap photo = BitmapFactory.decodeStream(inputStream);
                                imvAvatar.setImageBitmap(photo);
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;

            case CAMERA_REQUEST_PHOTO:
                setAvatarAfterIntent(data);
                break;

            case GALLERY_REQUEST_PHOTO:
                setAvatarAfterIntent(data);
                break;
        }

        //Set avatar if user choses famous people
        switch (resultCode){
            case SUGGEST_REQUEST_CODE:
                Bundle bundle = data.getBundleExtra("bundle");
                FamousPeople famousPeople = (FamousPeople)bundle.getSerializable("object");
                imvAvatar.setImageResource(famousPeople.getImgDrawable());
                // Kept so that setIntentData saves this drawable; onItemClick already set
                // PHOTO_TYPE to resource.
                RESOURCE_ICON_START = famousPeople.getImgDrawable();
                //update Name if choose famous people
                editName.setText(famousPeople.getName());
                break;

            case MoreSettingActivity.RINGTONE_REQUEST_CODE:
                Bundle bundle_edit = data.getBundleExtra("bundle_edit");
                callSetting = (CallSetting)bundle_edit.getSerializable("object_edit");
                // The edited settings are written to the database at once, not on save.
                dbHelper.updateMoreSetting(callSetting);
                break;
        }
    }

    /**
     * A cancelled camera or gallery pick delivers a null intent, and getData then throws; a camera
     * given no output location returns no URI, which is treated the same. The catch reuses the URI
     * saved at the start of onActivityResult as type 1, or else falls back to the default drawable
     * as type 2.
     */
    private void setAvatarAfterIntent(Intent intent){
        try {
            //Choose avatar from gallery
            if (intent.getData() == null) {
                throw new NullPointerException("no picture URI");
            }
            // On success PHOTO_TYPE stays URI, as onItemClick set it.
            PRE_URI_AVT = intent.getData();
            imvAvatar.setImageURI(PRE_URI_AVT);
        }catch (NullPointerException e){
            if(uri!=null){
                //if take photo from Camera then use photo_temp
                PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_URI;
                imvAvatar.setImageURI(uri);
            }else{
                PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE;
                imvAvatar.setImageResource(RESOURCE_ICON_START);
            }
        }
    }

    /**
     * A null callSetting makes the avatar type 2, with the default drawable set in onCreate.
     */
    private void setupAvatar(){
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"avatar");
        try {
            PHOTO_TYPE = callSetting.getAvt_type();
        }catch (NullPointerException e){PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE;}

        // verify avatar resource or temp and gallery
        if (PHOTO_TYPE == Constants.PREF_VALUE_PHOTO_TYPE_URI){
            String uriAvt = callSetting.getUri_avt();
            // Rejects null, empty, and the "null" text written by setIntentData, so the avatar
            // falls back to a resource.
            if(uriAvt==null||uriAvt.equals("")||uriAvt.isEmpty()||uriAvt.equals("null")){
                PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE;
            }else{
                PRE_URI_AVT = Uri.parse(uriAvt);
                imvAvatar.setImageURI(PRE_URI_AVT);
            }
        }

        //Set avatar from resource if avatar type is resource
        if(PHOTO_TYPE == Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE && callSetting != null){
            RESOURCE_ICON_START = callSetting.getResource_avt();
            imvAvatar.setImageResource(RESOURCE_ICON_START);
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CONTACT:
                // An empty grantResults or a denial leaves the contact picker closed.
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    getContact();
                }
            break;
        }
    }


    public void checkContactPermission(){
        // Below Marshmallow permissions come with installation, so the picker opens straight away.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // After a denial the rationale dialog is shown first, and the request is sent
                // again when it is dismissed.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                    builder.setTitle(getResources().getString(R.string.dialog_warning_permission_contact_tittle));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(getResources().getString(R.string.dialog_warning_permission_contact));
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                }else{
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},PERMISSION_REQUEST_CONTACT);
                }
            }else{
                //Permision has been granted before
                getContact();
            }
        }else{
            //Marshmallow <
            getContact();
        }
    }


    /**
     * Asks for read and write storage together if either one is missing; nothing here acts on the
     * answer.
     */
    public void checkExternalPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The rationale dialog is shown only when both permissions need one; otherwise the
                // request goes out directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                    builder.setTitle(R.string.dialog_warning_permission_storage_tittle);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.dialog_warning_permission_contact);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_EXTERNAL);
                        }
                    });
                    builder.show();
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_REQUEST_EXTERNAL);
                }
            }
        }
    }


    private void getContact(){
        Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intentPickContact, PICK_CONTACT);
    }

    private void updateData(String name,String number){
        editNumber.setText(number);
        editName.setText(name);
    }

    @Override
    public void onStop() {
        super.onStop();
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"pref_fake_call");
        String name = editName.getText().toString(),phone = editNumber.getText().toString();
        //Save name or phone number when close app
        if(name.trim().equals("")){
            sharedPreferencesUtil.putStringValue("name",Constants.DEFAULT_NAME);
        }else{
            sharedPreferencesUtil.putStringValue("name",name);
        }

        if(phone.trim().equals("")){
            sharedPreferencesUtil.putStringValue("number",Constants.DEFAULT_PHONE);
        }else{
            sharedPreferencesUtil.putStringValue("number",phone);
        }


    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // PHOTO_TYPE is set when the picker starts, before any result; setAvatarAfterIntent may
        // change it again if nothing comes back.
        switch(position){
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_REQUEST_PHOTO);
                PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_URI;
                break;
            case 1:
                Intent myCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(myCameraIntent, CAMERA_REQUEST_PHOTO);
                PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_URI;
                break;
            case 2:
                Intent intentSuggest = new Intent(this, FamousPeopleActivity.class);
                startActivityForResult(intentSuggest, SUGGEST_REQUEST_CODE);
                PHOTO_TYPE = Constants.PREF_VALUE_PHOTO_TYPE_RECOURCE;
                break;
        }
        // Closes the chooser in every case, including positions that match no case.
        dialog.dismiss();
    }
}
