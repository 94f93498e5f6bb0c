/*
 * No row is passed, so a listener rebuilds its schedule list itself.
 */
package com.ixmelia.fakecall.listeners;

/**
 * Told by DBHelper when a schedule or a call setting is added.
 */
public interface OnTableScheduleChangedListener {
    void onNewDatabaseEntryAdded();
}
