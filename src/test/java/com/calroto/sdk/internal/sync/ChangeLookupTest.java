/*
 * Checks the name and value lookups on the sync change enums, and the text SyncedChange.toString
 * builds from its fields.
 */
package com.calroto.sdk.internal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ChangeLookupTest {

    @Test
    public void tablesFieldsAndChangeTypesAreFoundByTheirStoredNamesAndValues() {
        assertEquals(SyncableChange.SyncableTable.MESSAGE_RECIPIENT_STATUS, SyncableChange.SyncableTable.fromName("message_recipient_status"));
        // Names match only in their stored lowercase form, and an unknown name or value gives null
        // rather than throwing.
        assertNull(SyncableChange.SyncableTable.fromName("MESSAGES"));
        assertEquals(SyncableChange.ChangeType.DELETE, SyncableChange.ChangeType.fromValue(2));
        assertNull(SyncableChange.ChangeType.fromValue(3));

        SyncedChange change = new SyncedChange();
        change.setChangeId(1L);
        change.setType(SyncedChange.ChangeType.fromValue(1));
        change.setTable("identities");
        change.setRowId(5L);
        change.setField("display_name");
        // Type value 1 prints as UPDATE, and a known field appears by its enum name between the
        // table and the row id.
        assertEquals("SyncedChange: (1): UPDATE identities.IDENTITY_DISPLAY_NAME.5", change.toString());
        change.setField("nickname");
        // An unknown field such as nickname is left out of the text entirely.
        assertEquals("SyncedChange: (1): UPDATE identities.5", change.toString());
        assertNull(SyncedChange.SyncTable.fromName("conversations"));
    }
}
