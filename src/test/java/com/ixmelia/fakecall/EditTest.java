/*
 * Edits a saved call through EditActivity and checks that the change lands on the same schedule
 * row and on the next ring. It also covers the avatar menu, choosing a recorded voice, a schedule
 * with no stored setting, and the phone-style grid in SelectPhoneActivity. Each test makes a call
 * with CallFlowTest.makeCall and opens the list's first row. It then saves through
 * MakeCallActivity's ten-second button, so the alarm that ring fires is the one set by the edit.
 */
package com.ixmelia.fakecall;

import static com.ixmelia.fakecall.CallFlowTest.find;
import static com.ixmelia.fakecall.CallFlowTest.makeCall;
import static com.ixmelia.fakecall.CallFlowTest.next;
import static com.ixmelia.fakecall.CallFlowTest.pickFamous;
import static com.ixmelia.fakecall.CallFlowTest.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * A scheduled call opened from the main screen's list, edited and saved again; the phone-style
 * screen it links to.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage permissions are granted along with the call log one, so the avatar and voice
        // paths run with them.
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
        // The id is taken before editing and compared after saving, to show the row was updated in
        // place.
        int id = new DBHelper(app).getScheduleItemAt(0).getId();
        EditActivity edit = openFirstCall();
        assertEquals("Alice", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        edit.findViewById(R.id.imvAvatar).performClick();
        // Item 2 of the avatar menu opens the famous-people list, and its row 5 is then picked.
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
        // The famous pick must be stored as avatar type 2 with the picked drawable as its
        // resource.
        assertEquals(2, setting.getAvt_type());
        assertEquals(R.drawable.obama, setting.getResource_avt());
        IncomingActivity incoming = ring();
        assertEquals("Bob", ((TextView) incoming.findViewById(R.id.call_name)).getText().toString());
        assertEquals("555-0199", ((TextView) incoming.findViewById(R.id.phone_number)).getText().toString());
    }

    /** Opens the avatar menu's item: 0 gallery, 1 camera, 2 famous people. */
    private static Intent pickAvatarFrom(EditActivity edit, int item) {
        // The menu is a dialog holding a ListView, found by searching the latest dialog's view
        // tree. The intent returned is the one the chosen item started.
        edit.findViewById(R.id.imvAvatar).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, item, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void galleryPictureBecomesTheMissedCallsAvatar() {
        makeCall("Alice", "555-0101");
        EditActivity edit = openFirstCall();
        Intent gallery = pickAvatarFrom(edit, 0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // A photo app's picture, whose provider has no file path column.
        Uri picture = Uri.parse("content://photos/picture/7");
        // The shadow resolver serves the picture's bytes from a bundled drawable. Queries on the
        // picture get a cursor with only DISPLAY_NAME.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return app.getResources().openRawResource(R.drawable.avt);
            }
        });
        RoboCursor photo = new RoboCursor();
        photo.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        photo.setResults(new Object[][]{{"7.png"}});
        shadowOf(app.getContentResolver()).setCursor(picture, photo);
        // The picture is handed back as a RESULT_OK gallery result. Declining the later ring must
        // then still post notification 2.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        save(edit);
        ring().findViewById(R.id.refuse).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));
        // The cursor the app opened on the picture must have been closed by the end of the flow.
        assertTrue(photo.isClosed());
    }

    @Test
    public void cameraWithoutAPictureKeepsTheAvatar() {
        makeCall("Alice", "555-0101");
        EditActivity edit = openFirstCall();
        // A camera result with RESULT_OK but no data must leave the stored avatar at type 2 with
        // R.drawable.avt.
        shadowOf(edit).receiveResult(pickAvatarFrom(edit, 1), Activity.RESULT_OK, new Intent());
        save(edit);
        DBHelper db = new DBHelper(app);
        CallSetting setting = db.getCallSettingByID(db.getScheduleItemAt(0).getCall_info_id());
        assertEquals(2, setting.getAvt_type());
        assertEquals(R.drawable.avt, setting.getResource_avt());
    }

    @Test
    public void callWithoutItsSettingStillOpens() {
        // The schedule row is written straight to the database, due a minute from now, with no
        // call setting saved beside it. The edit screen must still open and show the name.
        new DBHelper(app).addSchedule(1, "Alice", "555-0101", 0, System.currentTimeMillis() + 60000, 99, 0);
        assertEquals("Alice", ((EditText) openFirstCall().findViewById(R.id.editName)).getText().toString());
    }

    @Test
    public void voiceChosenInEditReachesTheCall() {
        makeCall("Alice", "555-0101");
        DBHelper db = new DBHelper(app);
        // The recording row is added directly, and its returned id is what the schedule must hold
        // after saving.
        long hello = db.addRecording("hello.mp4", "/sdcard/FakeCallSoundRecorder/hello.mp4", 1000);
        // The edit screen is rebuilt under a controller so that its lifecycle can be driven
        // further down.
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, openFirstCall().getIntent()).setup();
        edit.get().findViewById(R.id.layoutAddVoice).performClick();
        ActivityController<AddVoiceActivity> voice = Robolectric.buildActivity(AddVoiceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) voice.get().findViewById(R.id.recyclerVoice);
        // The first row of the voice list is clicked through its view holder, which exists because
        // setup has laid the list out.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        voice.pause();
        // No result is handed back here. The edit screen is only taken through stop, restart and
        // resume, after which the chosen voice's name must show.
        edit.pause().stop().restart().resume();
        assertEquals("hello.mp4", ((TextView) edit.get().findViewById(R.id.txtVoiceName)).getText().toString());
        save(edit.get());
        assertEquals(hello, db.getScheduleItemAt(0).getRecord_id());
    }

    @Test
    public void phoneStyleGridShowsItsDialog() {
        SelectPhoneActivity select = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        GridView grid = find(select.getWindow().getDecorView(), GridView.class);
        // The grid must hold 11 phone styles, and the label of the last one, at index 10, is
        // pinned.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("SAMSUNG J7 PRIME", grid.getAdapter().getItem(10));
        grid.performItemClick(null, 3, 0);
        // The dialog fragment is committed asynchronously on the platform fragment manager, so
        // pending transactions are run before it is looked up by the Alert tag.
        select.getFragmentManager().executePendingTransactions();
        assertNotNull(((android.app.DialogFragment) select.getFragmentManager().findFragmentByTag("Alert")).getDialog());
    }
}
