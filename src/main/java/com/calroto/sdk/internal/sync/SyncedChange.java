/*
 * Describes one change as a change id, a table, a row id, a change kind and an optional field,
 * each set through setters and read through getters. Table and field can also be given by their
 * stored names, and each enum's fromName turns such a name into a constant through a map it fills
 * on first use. ChangeType maps the integers 0 to 2 to insert, update and delete.
 */
package com.calroto.sdk.internal.sync;

import java.util.HashMap;
import java.util.Map;

public class SyncedChange {
    private Long changeId;
    private SyncTable table;
    private Long rowId;
    private ChangeType type;
    /**
     * Stays null unless a field is set, and toString then leaves it out.
     */
    private SyncedField field;

    public Long getChangeId() {
        return changeId;
    }

    public void setType(ChangeType type) {
        this.type = type;
    }

    public void setField(SyncedField field) {
        this.field = field;
    }

    public void setTable(SyncTable table) {
        this.table = table;
    }

    public void setChangeId(Long changeId) {
        this.changeId = changeId;
    }

    public void setTable(String table) {
        setTable(SyncTable.fromName(table));
    }

    public SyncTable getTable() {
        return table;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    /**
     * A name with no matching SyncedField, null included, leaves the field null.
     */
    public void setField(String field) {
        setField(SyncedField.fromName(field));
    }

    public Long getRowId() {
        return rowId;
    }

    public ChangeType getType() {
        return type;
    }

    public SyncedField getField() {
        return field;
    }

    @Override
    public String toString() {
        // The table prints by its stored name but the field by its constant name, so an update of
        // row 12 in identities on first_name with change id 5 reads "SyncedChange: (5): UPDATE
        // identities.IDENTITY_FIRST_NAME.12", and with no field "SyncedChange: (5): UPDATE
        // identities.12".
        return "SyncedChange: (" + getChangeId() + "): " + getType() + " " + getTable().name + (field == null ? "." : "." + field + ".") + getRowId();
    }

    public enum SyncedField {
        IDENTITY_DISPLAY_NAME("display_name"),
        IDENTITY_FIRST_NAME("first_name"),
        IDENTITY_LAST_NAME("last_name"),
        IDENTITY_EMAIL_ADDRESS("email_address"),
        IDENTITY_PHONE_NUMBER("phone_number"),
        IDENTITY_AVATAR_IMAGE_URL("avatar_image_url"),
        IDENTITY_PUBLIC_KEY("public_key"),
        IDENTITY_FOLLOWED("followed"),
        PRESENCE_STATUS("status"),
        PRESENCE_LAST_SEEN_AT("last_seen_at");

        private final String name;

        SyncedField(String name) {
            this.name = name;
        }

        private static final Map<String, SyncedField> byName = new HashMap<String, SyncedField>();
        public static SyncedField fromName(String name) {
            // Filled from values() on the first lookup and reused afterwards; an unknown name such
            // as "status " with a trailing space returns null.
            if (byName.isEmpty()) {
                for (SyncedField type : SyncedField.values()) {
                    byName.put(type.name, type);
                }
            }
            return byName.get(name);
        }

        public String getName() {
            return name;
        }
    }

    public enum SyncTable {
        EVENTS("events"),
        MUTATIONS("mutations"),
        REMOTE_KEYED_VALUES("remote_keyed_values"),
        STREAMS("streams"),
        STREAM_MEMBERS("stream_members"),
        IDENTITIES("identities"),
        PRESENCE("presence");

        private final String name;

        SyncTable(String name) {
            this.name = name;
        }

        private static final Map<String, SyncTable> byName = new HashMap<String, SyncTable>();
        public static SyncTable fromName(String name) {
            // Built the same way as the field map: "events" gives EVENTS, and any name not listed
            // gives null.
            if (byName.isEmpty()) {
                for (SyncTable type : SyncTable.values()) {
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

        public static ChangeType fromValue(int value) {
            // Scans the three constants in order, so any value outside 0 to 2 returns null.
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
