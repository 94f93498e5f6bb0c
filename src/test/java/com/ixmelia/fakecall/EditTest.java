package com.ixmelia.fakecall;

import static com.ixmelia.fakecall.CallFlowTest.find;
import static com.ixmelia.fakecall.CallFlowTest.makeCall;
import static com.ixmelia.fakecall.CallFlowTest.next;
import static com.ixmelia.fakecall.CallFlowTest.pickFamous;
import static com.ixmelia.fakecall.CallFlowTest.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.view.AddVoiceActivity;
import com.ixmelia.fakecall.view.EditActivity;
import com.ixmelia.fakecall.view.IncomingActivity;
import com.ixmelia.fakecall.view.MainActivity;
import com.ixmelia.fakecall.view.MakeCallActivity;
import com.ixmelia.fakecall.view.SelectPhoneActivity;
import com.ixmelia.fakecall.view.WaitingCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A scheduled call opened from the main screen's list, edited and saved again; the phone-style
 * screen it links to.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static EditActivity openFirstCall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listSchedule)).performItemClick(null, 0, 0);
        return next(EditActivity.class);
    }

    /** Save -> 10 seconds: the waiting screen in edit mode. */
    private static void save(EditActivity edit) {
        edit.findViewById(R.id.btn_save).performClick();
        next(MakeCallActivity.class).findViewById(R.id.ten_seconds).performClick();
        next(WaitingCallActivity.class);
    }

    @Test
    public void savedEditsUpdateTheSameCall() {
        makeCall("Alice", "555-0101");
        int id = new DBHelper(app).getScheduleItemAt(0).getId();
        EditActivity edit = openFirstCall();
        assertEquals("Alice", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        edit.findViewById(R.id.imvAvatar).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 0);
        pickFamous(edit, 5);
        ((EditText) edit.findViewById(R.id.editName)).setText("Bob");
        ((EditText) edit.findViewById(R.id.editNumber)).setText("555-0199");
        save(edit);

        DBHelper db = new DBHelper(app);
        assertEquals(1, db.getScheduleCount());
        ScheduleItem item = db.getScheduleItemAt(0);
        assertEquals(id, item.getId());
        assertEquals("Bob", item.getName());
        CallSetting setting = db.getCallSettingByID(item.getCall_info_id());
        assertEquals("555-0199", setting.getPhone_number());
        assertEquals(2, setting.getAvt_type());
        assertEquals(R.drawable.obama, setting.getResource_avt());
        IncomingActivity incoming = ring();
        assertEquals("Bob", ((TextView) incoming.findViewById(R.id.call_name)).getText().toString());
        assertEquals("555-0199", ((TextView) incoming.findViewById(R.id.phone_number)).getText().toString());
    }

    @Test
    public void voiceChosenInEditReachesTheCall() {
        makeCall("Alice", "555-0101");
        DBHelper db = new DBHelper(app);
        long hello = db.addRecording("hello.mp4", "/sdcard/FakeCallSoundRecorder/hello.mp4", 1000);
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, openFirstCall().getIntent()).setup();
        edit.get().findViewById(R.id.layoutAddVoice).performClick();
        ActivityController<AddVoiceActivity> voice = Robolectric.buildActivity(AddVoiceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) voice.get().findViewById(R.id.recyclerVoice);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        voice.pause();
        edit.pause().resume();
        assertEquals("hello.mp4", ((TextView) edit.get().findViewById(R.id.txtVoiceName)).getText().toString());
        save(edit.get());
        assertEquals(hello, db.getScheduleItemAt(0).getRecord_id());
    }

    @Test
    public void phoneStyleGridShowsItsDialog() {
        SelectPhoneActivity select = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        GridView grid = find(select.getWindow().getDecorView(), GridView.class);
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("SAMSUNG J7 PRIME", grid.getAdapter().getItem(10));
        grid.performItemClick(null, 3, 0);
        select.getFragmentManager().executePendingTransactions();
        assertNotNull(((android.app.DialogFragment) select.getFragmentManager().findFragmentByTag("Alert")).getDialog());
    }
}
