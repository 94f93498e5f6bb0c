/*
 * Neither callback carries the changed row, so a listener reloads from the database.
 */
package com.ixmelia.fakecall.listeners;

/**
 * Told by DBHelper when the recordings table changes.
 */
public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();

    void onDatabaseEntryRenamed();
}
