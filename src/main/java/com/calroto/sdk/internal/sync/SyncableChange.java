/*
 * Describes one recorded change as a change id, a table, a record id and a change kind, each set
 * through setters and read back through getters. A table can also be given by its stored name,
 * which SyncableTable.fromName turns into a constant, while ChangeType maps the integers 0 to 2 to
 * insert, update and delete.
 */
package com.calroto.sdk.internal.sync;

import java.util.HashMap;
import java.util.Map;

public class SyncableChange {
    Long changeId;
    SyncableTable table;
    Long recordId;
    ChangeType type;

    public Long getChangeId() {
        return changeId;
    }

    public void setType(ChangeType type) {
        this.type = type;
    }

    public void setTable(SyncableTable table) {
        this.table = table;
    }

    public void setChangeId(Long changeId) {
        this.changeId = changeId;
    }

    /**
     * A name with no matching SyncableTable leaves the table null.
     */
    public void setTable(String table) {
        setTable(SyncableTable.fromName(table));
    }

    public SyncableTable getTable() {
        return table;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public ChangeType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The table prints by its stored name, so an update of MESSAGES record 7 with change id 3
        // reads "SyncableChange: (3): UPDATE messages.7".
        return "SyncableChange: (" + getChangeId() + "): " + getType() + " " + getTable().name + "." + getRecordId();
    }

    public enum SyncableTable {
        CONVERSATIONS("conversations"),
        CONVERSATION_PARTICIPANTS("conversation_participants"),
        LOCAL_KEYED_VALUES("local_keyed_values"),
        MESSAGES("messages"),
        MESSAGE_RECIPIENT_STATUS("message_recipient_status"),
        MUTATIONS("mutations");

        final String name;

        SyncableTable(String name) {
            this.name = name;
        }

        static final Map<String, SyncableTable> byName = new HashMap<String, SyncableTable>();
        public static SyncableTable fromName(String name) {
            // The map starts empty and is filled from values() on the first lookup, and later
            // calls reuse it; a name with no constant, such as "Messages" for "messages", returns
            // null.
            if (byName.isEmpty()) {
                for (SyncableTable type : SyncableTable.values()) {
                    byName.put(type.name, type);
                }
            }
            return byName.get(name);
        }

        public String getName() {
            return name;
        }

    }

    public enum ChangeType {
        INSERT(0),
        UPDATE(1),
        DELETE(2);
        private final int value;

        ChangeType(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in order, so any value outside 0 to 2, such as 3, returns null.
         */
        public static ChangeType fromValue(int value) {
            for (ChangeType changeType : values()) {
                if (changeType.getValue() == value) return changeType;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

}
