/*
 * A listener gets just the path and opens or plays the file itself.
 */
package com.ixmelia.fakecall.listeners;

/**
 * Told by RecordingAdapter which recording was chosen, by its file path.
 */
public interface OnItemSelectionRecord {
    void onItemSelectionRecord(String filePath);
}
