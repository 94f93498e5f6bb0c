/*
 * Plain bean with getters and setters only. It isn't Serializable, so screens pass a recording on
 * by its file path or id rather than as an object.
 */
package com.ixmelia.fakecall.objects;

/**
 * One voice recording, as a row of the recordings table. length is in milliseconds and time is
 * when it was added, in epoch milliseconds. isSeleted marks the row chosen in the list.
 */
public class RecordingItem {
    private int id;
    private String name;
    private String filePath;
    /**
     * An int of milliseconds tops out at about 24.8 days (2,147,483,647 ms).
     */
    private int length;
    private long time;
    /**
     * The setter is setIsSeleted, the getter isSeleted.
     */
    private boolean isSeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setIsSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
    }
}
