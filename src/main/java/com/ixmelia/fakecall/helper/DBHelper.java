/*
 * Manages one SQLite database holding three tables: saved recordings, scheduled calls, and caller
 * settings, all created together when the database file is first set up. Each reader opens a
 * cursor, copies rows into a RecordingItem, ScheduleItem or CallSetting through its setters, and
 * closes the cursor. Writers use ContentValues inserts, single-row deletes bound by ?, whole-table
 * DELETE statements, or UPDATE statements that mix bound text with numbers joined into the SQL. A
 * schedule row points at a caller-settings row through a column named like calling_info's primary
 * key. The two listener fields are static, so every DBHelper instance shares them.
 */
package com.ixmelia.fakecall.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ixmelia.fakecall.listeners.OnDatabaseChangedListener;
import com.ixmelia.fakecall.listeners.OnTableScheduleChangedListener;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.objects.ScheduleItem;
import com.ixmelia.fakecall.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Třída pro obsluhu databáze
 */

public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name given to SQLiteOpenHelper; all three tables live in this one file.
     */
    public static final String DATABASE_NAME = "saved_recordings.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
     * when the stored one is lower.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept only so that getContext can return it; the same context is also passed to the
     * superclass.
     */
    private Context mContext;
    /**
     * Static, so a listener set through any instance replaces the one every instance sees;
     * addRecording and renameItem notify it.
     */
    private static OnDatabaseChangedListener mOnDatabaseChangedListener;
    /**
     * Also static and shared; addSchedule and addMoreSetting both notify it, so it hears
     * caller-settings inserts as well as schedule inserts.
     */
    private static OnTableScheduleChangedListener mOnTableScheduleChangedListener;
    private static final String LOG_TAG = "DBHelper";

    /**
     * The leading space lets the type be appended straight after a column name.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * This does not open the database; SQLiteOpenHelper opens or creates it on the first
     * getReadableDatabase or getWritableDatabase call, and onCreate runs at that point.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Passing null turns notifications off, because every notifying method checks for null first.
     */
    public void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mOnDatabaseChangedListener = listener;
    }

    public void setOnTableScheduleChangedListener(OnTableScheduleChangedListener listener) {
        mOnTableScheduleChangedListener = listener;
    }

    /**
     * Recordings table. With AUTOINCREMENT, a removed _id is never handed out again to a new row.
     * time_added holds milliseconds from System.currentTimeMillis when the row is written by
     * addRecording.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DBHelperItem.TABLE_NAME + " (" +
                    DBHelperItem._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DBHelperItem.COLUMN_NAME_RECORDING_NAME + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_RECORDING_LENGTH + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_TIME_ADDED + " INTEGER " +
                    ")";
    /**
     * Schedule table. Call type here is INTEGER. The calling_id column shares its name with
     * calling_info's primary key and is filled from the item's call-info id.
     */
    private static final String SQL_CREATE_SCHEDULE =
            "CREATE TABLE " + DBHelperItem.TABLE_NAME_SCHEDULE + " ( " +
                    DBHelperItem._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DBHelperItem.COLUMN_NAME_CALL_TYPE + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_SCHEDULE_NAME + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_SCHEDULE_TIME + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_CALLING_ID + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID + " INTEGER " +
                    ")";

    /**
     * Caller settings are keyed by calling_id rather than _ID. The two flag columns are TEXT
     * holding the words true or false. This table's call-type column is TEXT, while the schedule
     * table's column of the same name is INTEGER.
     */
    private static final String SQL_CREATE_TABLE_CALLING_INFO =
            "Create table " + DBHelperItem.TABLE_NAME_CALLING_INFO + "(" +
                    DBHelperItem.COLUMN_NAME_CALLING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    DBHelperItem.COLUMN_NAME_CALLER_NAME + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_CALLER_PHONE + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_AVT_TYPE + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_RESOURCE_AVT + " INTEGER " + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_URI_AVT + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_IS_PRIVATE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_IS_VIBRATE + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_URI_RINGTONE + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_REPEAT + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_TALK_TIME + TEXT_TYPE + COMMA_SEP +
                    DBHelperItem.COLUMN_NAME_CALL_TYPE + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DBHelperItem.TABLE_NAME;
    private static final String SQL_DELETE_SCHEDULE =
            "DROP TABLE IF EXISTS " + DBHelperItem.TABLE_NAME_SCHEDULE;

    /**
     * SQLiteOpenHelper calls this only when the file has no database yet, so these three
     * statements are the only place the tables are created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_SCHEDULE);
        db.execSQL(SQL_CREATE_TABLE_CALLING_INFO);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Třída přetížená jako komparátor pro porovnávání různých objektů třídy RecordingItem
     */
    public class RecordingComparator implements Comparator<RecordingItem> {
        /**
         * Sorts newest first by comparing right to left. With left time 100 and right time 200,
         * 200.compareTo(100) is positive, so left sorts after right. Because this is an inner
         * class, it needs a DBHelper instance to construct.
         */
        public int compare(RecordingItem left, RecordingItem right) {
            Long o1 = left.getTime();
            Long o2 = right.getTime();
            return o2.compareTo(o1); //sestupně
        }
    }

    /**
     * Metoda vracející konkrétní prvek tabulky dle jeho ID
     *
     * @param id - ID prvku v tabulce
     * @return - nalezený prvek, nebo null
     */
    public RecordingItem getItemByID(int id) {
        RecordingItem item = null;
        SQLiteDatabase db = getReadableDatabase();
        // An id with no row gives null.
        String sql = "SELECT * FROM " + DBHelperItem.TABLE_NAME + " WHERE " + DBHelperItem._ID + " = " + id;

        // Only the first row is read; _ID is the primary key, so at most one row can match.
        Cursor c = db.rawQuery(sql, null);

        if (c.moveToNext()) {
            item = new RecordingItem();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem._ID)));
            item.setName(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_NAME)));
            item.setFilePath(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH)));
            item.setLength(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_LENGTH)));
            item.setTime(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_TIME_ADDED)));
        }
        // The cursor is closed before returning, whether or not a row was found.
        c.close();

        return item;
    }

    /**
     * Looks up a recording by exact name. When several rows share the name, only the first one the
     * cursor returns is used. No match gives null.
     */
    public RecordingItem getRecordByName(String name) {
        RecordingItem item = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = " SELECT * FROM " + DBHelperItem.TABLE_NAME + " WHERE " +
                DBHelperItem.COLUMN_NAME_RECORDING_NAME + " = ?";

        // The name is bound rather than joined into the SQL. String.valueOf turns a null name into
        // the text null, which then matches only a recording literally named that.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(name)});

        if (c.moveToNext()) {
            item = new RecordingItem();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem._ID)));
            item.setName(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_NAME)));
            item.setFilePath(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH)));
            item.setLength(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_LENGTH)));
            item.setTime(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_TIME_ADDED)));
        }
        c.close();
        return item;
    }

    /**
     * Overwrites every settings column of the calling_info row whose calling_id equals the
     * setting's id. An id with no row changes nothing.
     */
    public void updateMoreSetting(CallSetting callSetting) {
        int id = callSetting.getId();
        SQLiteDatabase db = getWritableDatabase();

        // Numbers and the two flags are joined into the text, with the flags in quotes so they
        // store as the words true or false that Boolean.parseBoolean reads back. The seven ? marks
        // are filled in order by the array below: name, phone, avatar uri, ringtone uri, repeat,
        // talk time, type. The repeat column receives getTime_count, matching the readers that
        // load it into setTime_count.
        String SQL = "UPDATE " + DBHelperItem.TABLE_NAME_CALLING_INFO +
                " SET " + DBHelperItem.COLUMN_NAME_CALLER_NAME + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_CALLER_PHONE + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_AVT_TYPE + " = " + callSetting.getAvt_type() + " " +
                "," + DBHelperItem.COLUMN_NAME_RESOURCE_AVT + " = " + callSetting.getResource_avt() + " " +
                "," + DBHelperItem.COLUMN_NAME_URI_AVT + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_IS_PRIVATE_NUMBER + " = '" + callSetting.is_private_number() + "' " +
                "," + DBHelperItem.COLUMN_NAME_IS_VIBRATE + " = '" + callSetting.is_vibrate() + "' " +
                "," + DBHelperItem.COLUMN_NAME_URI_RINGTONE + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_REPEAT + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_TALK_TIME + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_CALL_TYPE + " = ? " +
                " where " + DBHelperItem.COLUMN_NAME_CALLING_ID + " = " + id;

        // text values are bound as parameters so quotes in them cannot break the statement
        db.execSQL(SQL, new Object[]{
                String.valueOf(callSetting.getPeople_name()),
                String.valueOf(callSetting.getPhone_number()),
                String.valueOf(callSetting.getUri_avt()),
                String.valueOf(callSetting.getUri_ringtone()),
                String.valueOf(callSetting.getTime_count()),
                String.valueOf(callSetting.getTalk_time()),
                String.valueOf(callSetting.getType())
        });
    }

    /**
     * Rewrites every column of the schedule row whose _ID equals the item's id.
     */
    public void updateSchedule(ScheduleItem scheduleItem) {
        int id = scheduleItem.getId();
        SQLiteDatabase db = getWritableDatabase();
        // A call type of 0 is replaced by the incoming-call constant before writing, and the
        // replacement is also made on the caller's ScheduleItem object.
        if(scheduleItem.getCall_type() == 0){
            scheduleItem.setCall_type(Constants.DB_CALL_TYPE_INCOMING_CALL);
        }

        // Only name and number are bound as ? values, in that order. Call type, time, wake-up time
        // and both ids are joined into the SQL as numbers.
        String SQL = "UPDATE " + DBHelperItem.TABLE_NAME_SCHEDULE + " " +
                "SET " + DBHelperItem.COLUMN_NAME_CALL_TYPE + " = " + scheduleItem.getCall_type() + " " +
                "," + DBHelperItem.COLUMN_NAME_SCHEDULE_NAME + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER + " = ? " +
                "," + DBHelperItem.COLUMN_NAME_SCHEDULE_TIME + " = " + scheduleItem.getTime() + " " +
                "," + DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP + " = " + scheduleItem.getTime_wake_up() + " " +
                "," + DBHelperItem.COLUMN_NAME_CALLING_ID + " = " + scheduleItem.getCall_info_id() + " "+
                "," + DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID + " = " + scheduleItem.getRecord_id() + " "+
                "where " + DBHelperItem._ID + " = " + id;
        db.execSQL(SQL, new Object[]{
                String.valueOf(scheduleItem.getName()),
                String.valueOf(scheduleItem.getNumber())
        });
    }

    /**
     * Returns every recording in query order, since there is no ORDER BY; RecordingComparator can
     * sort the list newest first. An empty table gives an empty list, not null.
     */
    public ArrayList<RecordingItem> getItems() {
        ArrayList<RecordingItem> recordingItems = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem._ID,
                DBHelperItem.COLUMN_NAME_RECORDING_NAME,
                DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH,
                DBHelperItem.COLUMN_NAME_RECORDING_LENGTH,
                DBHelperItem.COLUMN_NAME_TIME_ADDED
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME, projection, null, null, null, null, null);

        while (c.moveToNext()) {
            RecordingItem item = new RecordingItem();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem._ID)));
            item.setName(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_NAME)));
            item.setFilePath(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH)));
            item.setLength(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RECORDING_LENGTH)));
            item.setTime(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_TIME_ADDED)));
            recordingItems.add(item);
        }
        c.close();
        return recordingItems;
    }

    /**
     * Works like getItems but on the schedule table; no schedules gives an empty list, not null.
     */
    public ArrayList<ScheduleItem> getScheduleItems() {
        ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem._ID,
                DBHelperItem.COLUMN_NAME_CALL_TYPE,
                DBHelperItem.COLUMN_NAME_SCHEDULE_NAME,
                DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER,
                DBHelperItem.COLUMN_NAME_SCHEDULE_TIME,
                DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP,
                DBHelperItem.COLUMN_NAME_CALLING_ID,
                DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME_SCHEDULE, projection, null, null, null, null, null);

        while (c.moveToNext()) {
            ScheduleItem item = new ScheduleItem();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem._ID)));
            item.setCall_type(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALL_TYPE)));
            item.setName(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_NAME)));
            item.setNumber(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER)));
            item.setTime(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME)));
            item.setTime_wake_up(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP)));
            item.setCall_info_id(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLING_ID)));
            item.setRecord_id(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID)));
            scheduleItems.add(item);
        }
        c.close();
        return scheduleItems;
    }

    /**
     * Reads the whole schedule table and jumps to a row index, so position counts rows in query
     * order, not _ID. A negative position, or one at or past getScheduleCount, gives null.
     */
    public ScheduleItem getScheduleItemAt(int position) {
        ScheduleItem item = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem._ID,
                DBHelperItem.COLUMN_NAME_CALL_TYPE,
                DBHelperItem.COLUMN_NAME_SCHEDULE_NAME,
                DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER,
                DBHelperItem.COLUMN_NAME_SCHEDULE_TIME,
                DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP,
                DBHelperItem.COLUMN_NAME_CALLING_ID,
                DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME_SCHEDULE, projection, null, null, null, null, null);
        if (c.moveToPosition(position)) {
            item = new ScheduleItem();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem._ID)));
            item.setCall_type(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALL_TYPE)));
            item.setName(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_NAME)));
            item.setNumber(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER)));
            item.setTime(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME)));
            item.setTime_wake_up(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP)));
            item.setCall_info_id(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLING_ID)));
            item.setRecord_id(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID)));
        }
        c.close();
        return item;
    }

    /**
     * No matching row gives null.
     */
    public ScheduleItem getScheduleItemByID(int id) {
        ScheduleItem item = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + DBHelperItem.TABLE_NAME_SCHEDULE + " WHERE " + DBHelperItem._ID + " = " + id;

        Cursor c = db.rawQuery(sql, null);

        // Copies the same eight columns as getScheduleItems and getScheduleItemAt, so all three
        // schedule readers must change together when a column is added.
        if (c.moveToNext()) {
            item = new ScheduleItem();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem._ID)));
            item.setCall_type(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALL_TYPE)));
            item.setName(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_NAME)));
            item.setNumber(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER)));
            item.setTime(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME)));
            item.setTime_wake_up(c.getLong(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP)));
            item.setCall_info_id(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLING_ID)));
            item.setRecord_id(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID)));
        }
        c.close();
        return item;
    }
    /**
     * Looks up caller settings by their calling_id key and gives null when none matches.
     * Boolean.parseBoolean turns any text other than true (ignoring case), including a null
     * column, into false.
     */
    public CallSetting getCallSettingByID(int call_id) {
        CallSetting item = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + DBHelperItem.TABLE_NAME_CALLING_INFO + " WHERE " + DBHelperItem.COLUMN_NAME_CALLING_ID + " = " + call_id;

        Cursor c = db.rawQuery(sql, null);

        if (c.moveToNext()) {
            item = new CallSetting();
            item.setId(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLING_ID)));
            item.setPeople_name(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLER_NAME)));
            item.setPhone_number(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLER_PHONE)));
            item.setAvt_type(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_AVT_TYPE)));
            item.setResource_avt(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RESOURCE_AVT)));
            item.setUri_avt(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_URI_AVT)));
            item.setIs_private_number(Boolean.parseBoolean(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_IS_PRIVATE_NUMBER))));
            item.setIs_vibrate(Boolean.parseBoolean(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_IS_VIBRATE))));
            item.setUri_ringtone(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_URI_RINGTONE)));
            item.setTalk_time(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_TALK_TIME)));
            // The repeat column feeds setTime_count, mirroring addMoreSetting and
            // updateMoreSetting, which write getTime_count into it.
            item.setTime_count(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_REPEAT)));
            item.setType(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALL_TYPE)));
        }
        c.close();
        return item;
    }

    /**
     * Picks the caller setting at a row index in query order. Valid positions run from 0 to
     * getCallSettingCount minus one; any other position gives null.
     */
    public CallSetting getCallSettingAt(int position){
        CallSetting setting = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem.COLUMN_NAME_CALLING_ID,
                DBHelperItem.COLUMN_NAME_CALLER_NAME,
                DBHelperItem.COLUMN_NAME_CALLER_PHONE,
                DBHelperItem.COLUMN_NAME_AVT_TYPE,
                DBHelperItem.COLUMN_NAME_RESOURCE_AVT,
                DBHelperItem.COLUMN_NAME_URI_AVT,
                DBHelperItem.COLUMN_NAME_IS_PRIVATE_NUMBER,
                DBHelperItem.COLUMN_NAME_IS_VIBRATE,
                DBHelperItem.COLUMN_NAME_URI_RINGTONE,
                DBHelperItem.COLUMN_NAME_TALK_TIME,
                DBHelperItem.COLUMN_NAME_REPEAT,
                DBHelperItem.COLUMN_NAME_CALL_TYPE
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME_CALLING_INFO, projection, null, null, null, null, null);
        if (c.moveToPosition(position)) {
            setting = new CallSetting();
            setting.setId(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLING_ID)));
            setting.setPeople_name(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLER_NAME)));
            setting.setPhone_number(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALLER_PHONE)));
            setting.setAvt_type(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_AVT_TYPE)));
            setting.setResource_avt(c.getInt(c.getColumnIndex(DBHelperItem.COLUMN_NAME_RESOURCE_AVT)));
            setting.setUri_avt(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_URI_AVT)));
            setting.setIs_private_number(Boolean.parseBoolean(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_IS_PRIVATE_NUMBER))));
            setting.setIs_vibrate(Boolean.parseBoolean(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_IS_VIBRATE))));
            setting.setUri_ringtone(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_URI_RINGTONE)));
            setting.setTalk_time(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_TALK_TIME)));
            setting.setTime_count(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_REPEAT)));
            setting.setType(c.getString(c.getColumnIndex(DBHelperItem.COLUMN_NAME_CALL_TYPE)));
        }
        c.close();
        return setting;
    }
    /**
     * Counts rows by fetching only the key column and asking the cursor for its size; an empty
     * table gives 0.
     */
    public int getCallSettingCount() {
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem.COLUMN_NAME_CALLING_ID
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME_CALLING_INFO, projection, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Deletes the recording with that _id. An id with no row deletes nothing, and no listener is
     * told.
     */
    public void removeItemWithId(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = {String.valueOf(id)};
        db.delete(DBHelperItem.TABLE_NAME, DBHelperItem._ID + "=?", whereArgs);
    }

    /**
     * Takes a long id, unlike removeItemWithId; no listener is called.
     */
    public void removeItemScheduleWithId(long id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = {String.valueOf(id)};
        db.delete(DBHelperItem.TABLE_NAME_SCHEDULE, DBHelperItem._ID + "=?", whereArgs);
    }

    /**
     * Row count of the recordings table, computed the same way as getCallSettingCount.
     */
    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem._ID
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME, projection, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Row count of the schedule table, which bounds the valid positions for getScheduleItemAt.
     */
    public int getScheduleCount() {
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                DBHelperItem._ID
        };
        Cursor c = db.query(
                DBHelperItem.TABLE_NAME_SCHEDULE, projection, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Inserts a recording stamped with the current time in milliseconds. It returns the new _id,
     * or -1 if the insert fails, and calls the listener after the insert either way.
     */
    public long addRecording(String recordingName, String filePath, long length) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_NAME, recordingName);
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH, filePath);
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_LENGTH, length);
        cv.put(DBHelperItem.COLUMN_NAME_TIME_ADDED, System.currentTimeMillis());

        long rowId = db.insert(DBHelperItem.TABLE_NAME, null, cv);

        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onNewDatabaseEntryAdded();
        }

        return rowId;
    }

    /**
     * Stores a schedule row from plain values. Unlike updateSchedule, it keeps a 0 call type as
     * given. It returns the new _id or -1 on failure.
     */
    public long addSchedule(int type, String name, String number, long time, long time_wake_up, int call_info_id, int record_id) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelperItem.COLUMN_NAME_CALL_TYPE, type);
        cv.put(DBHelperItem.COLUMN_NAME_SCHEDULE_NAME, name);
        cv.put(DBHelperItem.COLUMN_NAME_SCHEDULE_NUMBER, number);
        cv.put(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME, time);
        cv.put(DBHelperItem.COLUMN_NAME_SCHEDULE_TIME_WAKE_UP, time_wake_up);
        cv.put(DBHelperItem.COLUMN_NAME_CALLING_ID, call_info_id);
        cv.put(DBHelperItem.COLUMN_NAME_SCHEDULE_RECORD_ID, record_id);

        long rowId = db.insert(DBHelperItem.TABLE_NAME_SCHEDULE, null, cv);

        if (mOnTableScheduleChangedListener != null) {
            mOnTableScheduleChangedListener.onNewDatabaseEntryAdded();
        }

        return rowId;
    }

    /**
     * Inserts caller settings with each flag stored as the text of its boolean value. The returned
     * row id is the calling_id that getCallSettingByID and updateMoreSetting look up.
     */
    public long addMoreSetting(CallSetting callSetting) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DBHelperItem.COLUMN_NAME_CALLER_NAME, callSetting.getPeople_name());
        cv.put(DBHelperItem.COLUMN_NAME_CALLER_PHONE, callSetting.getPhone_number());
        cv.put(DBHelperItem.COLUMN_NAME_AVT_TYPE, callSetting.getAvt_type());
        cv.put(DBHelperItem.COLUMN_NAME_RESOURCE_AVT, callSetting.getResource_avt());
        cv.put(DBHelperItem.COLUMN_NAME_URI_AVT, callSetting.getUri_avt());
        cv.put(DBHelperItem.COLUMN_NAME_IS_PRIVATE_NUMBER, String.valueOf(callSetting.is_private_number()));
        cv.put(DBHelperItem.COLUMN_NAME_IS_VIBRATE, String.valueOf(callSetting.is_vibrate()));
        cv.put(DBHelperItem.COLUMN_NAME_URI_RINGTONE, callSetting.getUri_ringtone());
        cv.put(DBHelperItem.COLUMN_NAME_REPEAT, callSetting.getTime_count());
        cv.put(DBHelperItem.COLUMN_NAME_TALK_TIME, callSetting.getTalk_time());
        cv.put(DBHelperItem.COLUMN_NAME_CALL_TYPE, callSetting.getType());

        long rowId = db.insert(DBHelperItem.TABLE_NAME_CALLING_INFO, null, cv);

        if (mOnTableScheduleChangedListener != null) {
            mOnTableScheduleChangedListener.onNewDatabaseEntryAdded();
        }

        return rowId;
    }

    /**
     * Empties the schedule table without notifying any listener; AUTOINCREMENT stops new rows from
     * reusing the removed ids.
     */
    public void deleteAllSchedule() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM " + DBHelperItem.TABLE_NAME_SCHEDULE;
        db.execSQL(sql);
    }
    /**
     * Empties caller settings the same way. Schedule rows that hold a calling_id keep that value,
     * so getCallSettingByID with it then returns null.
     */
    public void deleteAllSetting() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM " + DBHelperItem.TABLE_NAME_CALLING_INFO;
        db.execSQL(sql);
    }



    /**
     * Changes the name and path of the row whose _id matches the item, and leaves the item object
     * itself unchanged. The rename listener is called afterwards.
     */
    public void renameItem(RecordingItem item, String recordingName, String filePath) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_NAME, recordingName);
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH, filePath);
        // The where clause is the id joined into the text, with no bound arguments.
        db.update(DBHelperItem.TABLE_NAME, cv, DBHelperItem._ID + "=" + item.getId(), null);

        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onDatabaseEntryRenamed();
        }
    }

    /**
     * Puts a recording back with its original _id and timestamp, so it returns to the same place
     * in newest-first order. If that _id is already taken, the insert fails and -1 is returned. No
     * listener is called.
     */
    public long restoreRecording(RecordingItem item) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_NAME, item.getName());
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_FILE_PATH, item.getFilePath());
        cv.put(DBHelperItem.COLUMN_NAME_RECORDING_LENGTH, item.getLength());
        cv.put(DBHelperItem.COLUMN_NAME_TIME_ADDED, item.getTime());
        // Giving _ID explicitly overrides AUTOINCREMENT for this one row.
        cv.put(DBHelperItem._ID, item.getId());

        long rowId = db.insert(DBHelperItem.TABLE_NAME, null, cv);

        return rowId;
    }

    /**
     * Tahle třída obsahuje definici jednotlivých sloupců databáze
     */
    public static abstract class DBHelperItem implements BaseColumns {
        /**
         * Every query uses these names. A changed name would no longer match a table already in an
         * existing file, because onCreate runs only for a new file.
         */
        public static final String TABLE_NAME = "saved_recordings";
        public static final String TABLE_NAME_SCHEDULE = "saved_sechedule";
        public static final String TABLE_NAME_CALLING_INFO = "calling_info";

        //Pole nahravek
        public static final String COLUMN_NAME_RECORDING_NAME = "recording_name";
        public static final String COLUMN_NAME_RECORDING_FILE_PATH = "file_path";
        public static final String COLUMN_NAME_RECORDING_LENGTH = "length";
        public static final String COLUMN_NAME_TIME_ADDED = "time_added";

        //Polozky schedule
        public static final String COLUMN_NAME_SCHEDULE_NAME = "schedule_name";
        public static final String COLUMN_NAME_SCHEDULE_NUMBER = "schedule_number";
        public static final String COLUMN_NAME_SCHEDULE_TIME = "schedule_time";
        public static final String COLUMN_NAME_SCHEDULE_TIME_WAKE_UP = "schedule_time_wake_up";
        public static final String COLUMN_NAME_SCHEDULE_RECORD_ID = "schedule_record_id";

        //Polozky calling
        public static final String COLUMN_NAME_CALLING_ID = "calling_id";
        public static final String COLUMN_NAME_CALLER_NAME = "calling_name";
        public static final String COLUMN_NAME_CALLER_PHONE ="caller_phone";
        public static final String COLUMN_NAME_AVT_TYPE = "avt_type";
        public static final String COLUMN_NAME_RESOURCE_AVT = "resource_avt";
        public static final String COLUMN_NAME_URI_AVT = "calling_uri_avt";
        public static final String COLUMN_NAME_IS_PRIVATE_NUMBER = "calling_is_private_number";
        public static final String COLUMN_NAME_IS_VIBRATE = "calling_is_vibrate";
        public static final String COLUMN_NAME_URI_RINGTONE = "calling_uri_ringtone";
        public static final String COLUMN_NAME_REPEAT = "calling_epeat";
        public static final String COLUMN_NAME_TALK_TIME = "calling_talk_time";
        /**
         * Used by both the schedule and calling_info tables, typed INTEGER in the first and TEXT
         * in the second.
         */
        public static final String COLUMN_NAME_CALL_TYPE = "calling_call_type";


    }
}
