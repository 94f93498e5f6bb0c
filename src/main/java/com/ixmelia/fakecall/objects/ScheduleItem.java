/*
 * Plain bean with getters and setters only, Serializable so MainActivity can hand a row to
 * EditActivity in a Bundle. Its ids link to the other tables, and the services use record_id to
 * find the voice to play.
 */
package com.ixmelia.fakecall.objects;

import java.io.Serializable;

/**
 * One scheduled call, as a row of the schedule table. time is when it was saved and time_wake_up
 * when it rings, both in epoch milliseconds; call_info_id points at its CallSetting and record_id
 * at its voice recording (0 for none).
 */
public class ScheduleItem implements Serializable {
    private int id;
    /**
     * Kept as an int here, unlike the text type in CallSetting.
     */
    private int call_type;
    /**
     * Name and number are kept on the row, so MainActivity builds each list line from this item
     * alone.
     */
    private String name;
    private String number;
    private long time;
    /**
     * MainActivity formats this value with DateUtil for the second line of each list row.
     */
    private long time_wake_up;
    private int call_info_id;
    /**
     * MainActivity passes 0 when the saved voice name matches no recording.
     */
    private int record_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime_wake_up() {
        return time_wake_up;
    }

    public void setTime_wake_up(long time_wake_up) {
        this.time_wake_up = time_wake_up;
    }

    public int getCall_info_id() {
        return call_info_id;
    }

    public void setCall_info_id(int call_info_id) {
        this.call_info_id = call_info_id;
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }
}
