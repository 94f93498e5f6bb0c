/*
 * Plain bean with one field per column and no logic: getters and setters only, with no checks or
 * defaults, so every field starts at 0, false or null. MainActivity fills it from its form and
 * preferences and passes it on through a Bundle.
 */
package com.ixmelia.fakecall.objects;

import java.io.Serializable;

/**
 * The options of one fake call, as a row of the calling_info table. It travels in Bundles, so it
 * is Serializable. time_count holds the repeat text, such as "5 minutes , 3 times".
 */
public class CallSetting implements Serializable {
    /**
     * Row id; 0 until a stored row has been read back.
     */
    private int id;
    private String people_name;
    private String phone_number;
    /**
     * Says which avatar field applies; MainActivity always sets the resource kind.
     */
    private int avt_type;
    /**
     * A drawable resource id, such as the default avatar or a famous-people pick.
     */
    private int resource_avt;
    /**
     * Avatar location kept as text; MainActivity never sets it, so it stays null for calls made
     * there.
     */
    private String uri_avt;
    private boolean is_private_number;
    private boolean is_vibrate;
    /**
     * Ringtone kept as text; MainActivity falls back to the R.string.silent text when none was
     * chosen.
     */
    private String uri_ringtone;
    private String time_count;
    /**
     * Talk time kept as free text, empty when none was set.
     */
    private String talk_time;
    /**
     * Call type as the shown text from R.array.call_type, defaulting to the incoming entry.
     */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPeople_name() {
        return people_name;
    }

    public void setPeople_name(String people_name) {
        this.people_name = people_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getAvt_type() {
        return avt_type;
    }

    public void setAvt_type(int avt_type) {
        this.avt_type = avt_type;
    }

    public int getResource_avt() {
        return resource_avt;
    }

    public void setResource_avt(int resource_avt) {
        this.resource_avt = resource_avt;
    }

    public String getUri_avt() {
        return uri_avt;
    }

    public void setUri_avt(String uri_avt) {
        this.uri_avt = uri_avt;
    }

    /**
     * The boolean getters keep the field name and drop the get prefix.
     */
    public boolean is_private_number() {
        return is_private_number;
    }

    public void setIs_private_number(boolean is_private_number) {
        this.is_private_number = is_private_number;
    }

    public boolean is_vibrate() {
        return is_vibrate;
    }

    public void setIs_vibrate(boolean is_vibrate) {
        this.is_vibrate = is_vibrate;
    }

    public String getUri_ringtone() {
        return uri_ringtone;
    }

    public void setUri_ringtone(String uri_ringtone) {
        this.uri_ringtone = uri_ringtone;
    }

    public String getTime_count() {
        return time_count;
    }

    public void setTime_count(String time_count) {
        this.time_count = time_count;
    }

    public String getTalk_time() {
        return talk_time;
    }

    public void setTalk_time(String talk_time) {
        this.talk_time = talk_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
