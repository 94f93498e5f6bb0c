/*
 * Holds shared constants: the preference file name and its keys, photo type codes, intent extra
 * keys, a default caller name and number, waiting-time choices in seconds, call type labels paired
 * with integer codes, timing values, and codes for create or edit mode.
 */
package com.ixmelia.fakecall.utils;

public class Constants {
    public static final String PREF = "pref_fake_call";

    /**
     * Saved preferences are looked up by these exact strings, so changing one leaves values stored
     * under the old key unread.
     */
    public static final String PREF_KEY_NAME = "name";
    public static final String PREF_KEY_NUMBER = "number";
    public static final String PREF_KEY_TALK_TIME = "talk_time";
    public static final String PREF_KEY_WAITING_TIME = "waiting_time";
    public static final String PREF_KEY_RINGTONE = "ringtone";
    public static final String PREF_KEY_SCHEDULE_ID = "call_id";
    public static final String PREF_KEY_RECORD_ID = "record_id";
    public static final String PREF_KEY_SCHEDULE_ID_EDIT = "schedule_id_edit";
    public static final String PREF_KEY_RECORD_ID_EDIT = "record_id_edit";
    public static final String PREF_KEY_CALL_TYPE = "call_type";
    public static final String PREF_KEY_TIME_SCHEDULE_TYPE = "time_schedule_type";
    public static final String PREF_KEY_VIBRATE = "vibrate";
    public static final String PREF_KEY_PRIVATE_NUMBER = "private_number";
    public static final String PREF_KEY_REPEAT = "repeate";
    public static final String PREF_KEY_MORE_SETTING_TYPE = "more_setting_type";
    public static final String PREF_KEY_FILENAME_VOICE = "filename_voice";
    public static final String PREF_KEY_FILEPATH_VOICE = "filepath_voice";
    public static final String PREF_KEY_PHOTO = "link_photo";
    public static final String PREF_KEY_TYPE_PHOTO = "type_photo";
    public static final String PREF_KEY_TYPE_PHONE = "type_phone";

    /**
     * The two photo type values are 1 and 2; they only need to stay distinct.
     */
    public static final int PREF_VALUE_PHOTO_TYPE_URI = 1;
    public static final int PREF_VALUE_PHOTO_TYPE_RECOURCE = 2;

    public static final String PREF_KEY_RINGTONE_TYPE = "ringtone_type";
    /**
     * These strings key the object and bundle extras in intents; the "_edit" pair is kept separate
     * from the plain pair.
     */
    public static final String OBJECT_INTENT_KEY = "object";
    public static final String BUNDLE_INTENT_KEY = "bundle";
    public static final String OBJECT_INTENT_KEY_EDIT = "object_edit";
    public static final String BUNDLE_INTENT_KEY_EDIT = "bundle_edit";
    public static final String DEFAULT_PHONE = "212-222-1111";
    public static final String DEFAULT_NAME = "Private Number";
    /**
     * These are counts of seconds: 10, 20, 60, 300, 900 and 1800.
     */
    public static final Integer TEN_SECOND_NUM = 10;
    public static final Integer TWENTY_SECOND_NUM = 20;
    public static final Integer ONE_MINUTE_NUM = 1 * 60;
    public static final Integer FIVE_MINUTE_NUM = 1 * 60 * 5;
    public static final Integer FIFTEEN_MINUTE_NUM = 1 * 60 * 15;
    public static final Integer THIRTY_MINUTE_NUM = 1 * 60 * 30;
    public static final Integer NOW_NUM = 3;

    /**
     * These are text labels for the three call types.
     */
    public static final String PREF_KEY_CALL_TYPE_INCOMING = "Incoming";
    public static final String PREF_KEY_CALL_TYPE_OUTGOING = "Outgoing";
    public static final String PREF_KEY_CALL_TYPE_MISSING = "Missed";

    /**
     * These integer codes, 1 to 3, stand for the same three call types as the labels above.
     */
    public static final int DB_CALL_TYPE_INCOMING_CALL = 1;
    public static final int DB_CALL_TYPE_OUTGOING = 2;
    public static final int DB_CALL_TYPE_MISS = 3;

    public static final Integer VIBRATE_TIME = 1000;
    public static final Integer MISS_CALL_TIME = 50;

    /**
     * Codes 1 and 2 tell creating an entry apart from editing one.
     */
    public static final int CREATE_TYPE = 1;
    public static final int EDIT_TYPE = 2;

    public static final String LINK_FANPAGE = "https://fanpage.example/";
}
