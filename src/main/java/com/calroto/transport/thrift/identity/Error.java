package com.calroto.transport.thrift.identity;

import e.a.a.a.e_2;
import e.a.a.b.h_2;
import e.a.a.b.i_2;
import e.a.a.b.k;
import e.a.a.b.m;
import e.a.a.b.n;
import e.a.a.g_2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Struct with a required code and optional message and details; a field counts as set exactly when
 * it is non-null.
 */
public class Error implements e.a.a.c_2, Serializable, Cloneable, Comparable {
    private static final m STRUCT_DESC = new m("Error");
    private static final e.a.a.b.d_2 CODE_FIELD_DESC = new e.a.a.b.d_2("code", (byte) 8, (short) 1);
    private static final e.a.a.b.d_2 MESSAGE_FIELD_DESC = new e.a.a.b.d_2("message", (byte) 11, (short) 2);
    private static final e.a.a.b.d_2 DETAILS_FIELD_DESC = new e.a.a.b.d_2("details", (byte) 13, (short) 3);
    private static final Map<Class<? extends e.a.a.c.a_2>, e.a.a.c.b_2> schemes = new HashMap<>();
    public static final Map<_Fields, e.a.a.a.b_2> metaDataMap;
    public ErrorCode code;
    public String message;
    public Map<String, String> details;
    private _Fields[] optionalFields;

    static {
        schemes.put(e.a.a.c.c_2.class, new ErrorStandardSchemeFactory());
        schemes.put(e.a.a.c.d_2.class, new ErrorTupleSchemeFactory());
        Map<_Fields, e.a.a.a.b_2> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.CODE, new e.a.a.a.b_2("code", (byte) 1, new e.a.a.a.a_2((byte) 16, ErrorCode.class)));
        tmpMap.put(_Fields.MESSAGE, new e.a.a.a.b_2("message", (byte) 2, new e.a.a.a.c_2((byte) 11)));
        tmpMap.put(_Fields.DETAILS, new e.a.a.a.b_2("details", (byte) 2, new e_2((byte) 13, new e.a.a.a.c_2((byte) 11), new e.a.a.a.c_2((byte) 11))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        e.a.a.a.b_2.a(Error.class, metaDataMap);
    }

    /**
     * Java serialization is routed through the Thrift encoding of this struct, so its serialized
     * form follows the wire format, not the field layout.
     */
    private void readObject(ObjectInputStream stream) throws IOException {
        try {
            this.a(new e.a.a.b.c_2(new e.a.a.d.a_2(stream)));
        } catch (g_2 te) {
            throw new IOException(te);
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            this.b(new e.a.a.b.c_2(new e.a.a.d.a_2(oos)));
        } catch (g_2 te) {
            throw new IOException(te);
        }
    }

    public ErrorCode getCode() {
        return this.code;
    }

    /**
     * Code starts at AT_UNSPECIFIED_ERROR, so a new Error already passes validate.
     */
    public Error() {
        this.optionalFields = new _Fields[]{Error._Fields.MESSAGE, Error._Fields.DETAILS};
        this.code = ErrorCode.AT_UNSPECIFIED_ERROR;
    }

    @Override
    public void a(h_2 iprot) throws g_2 {
        schemes.get(iprot.B()).b().b(iprot, this);
    }

    /**
     * Passing true does nothing; only false clears the field, and readers pass true after
     * assigning it.
     */
    public void unsetCode(boolean isSet) {
        if (!isSet) {
            this.code = null;
        }

    }

    /**
     * Absent fields are equal only to absent fields; message and details are only compared when
     * both sides have them.
     */
    public boolean isEqualTo(Error that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_code = this.isSetCode();
            boolean that_present_code = that.isSetCode();
            if (!this_present_code && !that_present_code || this_present_code && that_present_code && this.code.equals(that.code)) {
                boolean this_present_message = this.isSetMessage();
                boolean that_present_message = that.isSetMessage();
                if (this_present_message || that_present_message) {
                    if (!this_present_message) {
                        return false;
                    }

                    if (!that_present_message) {
                        return false;
                    }

                    if (!this.message.equals(that.message)) {
                        return false;
                    }
                }

                boolean this_present_details = this.isSetDetails();
                boolean that_present_details = that.isSetDetails();
                if (this_present_details || that_present_details) {
                    if (!this_present_details) {
                        return false;
                    }

                    if (!that_present_details) {
                        return false;
                    }

                    if (!this.details.equals(that.details)) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Orders first by class name, then field by field, with an unset field sorting before a set
     * one; throws if other is null.
     */
    public int compare(Error other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = Boolean.valueOf(this.isSetCode()).compareTo(other.isSetCode());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetCode()) {
                    lastComparison = e.a.a.d_2.a(this.code, other.code);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetMessage()).compareTo(other.isSetMessage());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetMessage()) {
                        lastComparison = e.a.a.d_2.a(this.message, other.message);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetDetails()).compareTo(other.isSetDetails());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetDetails()) {
                            lastComparison = e.a.a.d_2.a(this.details, other.details);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    @Override
    public void b(h_2 oprot) throws g_2 {
        schemes.get(oprot.B()).b().a(oprot, this);
    }

    public void unsetMessage(boolean isSet) {
        if (!isSet) {
            this.message = null;
        }

    }

    public boolean isSetCode() {
        return this.code != null;
    }

    public String getMessage() {
        return this.message;
    }

    public void unsetDetails(boolean isSet) {
        if (!isSet) {
            this.details = null;
        }

    }

    @Override
    public int compareTo(Object other) {
        return this.compare((Error) other);
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public boolean isSetDetails() {
        return this.details != null;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof Error ? this.isEqualTo((Error) that) : false;
        }
    }

    public void validate() throws i_2 {
        if (this.code == null) {
            throw new i_2("Required field 'code' was not present! Struct: " + this.toString());
        }
    }

    /**
     * Always returns 0, which keeps equal objects with equal hashes but puts all instances in one
     * hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Error(");
        sb.append("code:");
        if (this.code == null) {
            sb.append("null");
        } else {
            sb.append(this.code);
        }

        if (this.isSetMessage()) {
            sb.append(", ");
            sb.append("message:");
            if (this.message == null) {
                sb.append("null");
            } else {
                sb.append(this.message);
            }
        }

        if (this.isSetDetails()) {
            sb.append(", ");
            sb.append("details:");
            if (this.details == null) {
                sb.append("null");
            } else {
                sb.append(this.details);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * The compact encoding writes code with no presence flag, then a two-bit set marking which
     * optional fields follow; a null code throws here since validate is not called.
     */
    private static class ErrorTupleScheme extends e.a.a.c.d_2<Error> {
        private ErrorTupleScheme() {
        }

        @Override
        public void a(h_2 prot, Error struct) throws g_2 {
            n oprot = (n) prot;
            oprot.a(struct.code.getValue());
            BitSet optionals = new BitSet();
            if (struct.isSetMessage()) {
                optionals.set(0);
            }

            if (struct.isSetDetails()) {
                optionals.set(1);
            }

            oprot.a(optionals, 2);
            if (struct.isSetMessage()) {
                oprot.a(struct.message);
            }

            if (struct.isSetDetails()) {
                oprot.a(struct.details.size());
                for (Map.Entry<String, String> entry : struct.details.entrySet()) {
                    oprot.a(entry.getKey());
                    oprot.a(entry.getValue());
                }
            }

        }

        @Override
        public void b(h_2 prot, Error struct) throws g_2 {
            n iprot = (n) prot;
            // An unknown wire value maps through findByValue; if that gives null the code is left
            // unset.
            struct.code = ErrorCode.findByValue(iprot.t());
            struct.unsetCode(true);
            BitSet incoming = iprot.b(2);
            int index = 0;
            if (incoming.get(0)) {
                struct.message = iprot.w();
                struct.unsetMessage(true);
            }

            if (incoming.get(1)) {
                // The tuple encoding sends only the entry count, so both key and value types are
                // fixed as strings (type 11) here.
                e.a.a.b.g_2 mapHeader = new e.a.a.b.g_2((byte) 11, (byte) 11, iprot.t());
                struct.details = new HashMap<>(2 * mapHeader.c);

                for (; index < mapHeader.c; ++index) {
                    String key = iprot.w();
                    String value = iprot.w();
                    struct.details.put(key, value);
                }

                struct.unsetDetails(true);
            }

        }
    }

    private static class ErrorTupleSchemeFactory implements e.a.a.c.b_2 {
        private ErrorTupleSchemeFactory() {
        }

        public ErrorTupleScheme createScheme() {
            return new ErrorTupleScheme();
        }

        @Override
        public e.a.a.c.a_2 b() {
            return createScheme();
        }
    }

    private static class ErrorStandardScheme extends e.a.a.c.c_2 {
        private ErrorStandardScheme() {
        }

        public void read(h_2 iprot, Error struct) throws g_2 {
            iprot.g();

            while (true) {
                e.a.a.b.d_2 schemeField = iprot.i();
                // Type 0 marks the end of the struct; required fields are checked only once it is
                // reached.
                if (schemeField.b == 0) {
                    iprot.h();
                    struct.validate();
                    return;
                }

                switch (schemeField.c) {
                    case 1:
                        if (schemeField.b == 8) {
                            struct.code = ErrorCode.findByValue(iprot.t());
                            struct.unsetCode(true);
                        } else {
                            // A known field id with the wrong wire type is skipped rather than
                            // failing the read.
                            k.a(iprot, schemeField.b);
                        }
                        break;
                    case 2:
                        if (schemeField.b == 11) {
                            struct.message = iprot.w();
                            struct.unsetMessage(true);
                        } else {
                            k.a(iprot, schemeField.b);
                        }
                        break;
                    case 3:
                        if (schemeField.b == 13) {
                            e.a.a.b.g_2 mapHeader = iprot.k();
                            struct.details = new HashMap<>(2 * mapHeader.c);

                            for (int index = 0; index < mapHeader.c; ++index) {
                                String key = iprot.w();
                                String value = iprot.w();
                                struct.details.put(key, value);
                            }

                            iprot.l();
                            struct.unsetDetails(true);
                        } else {
                            k.a(iprot, schemeField.b);
                        }
                        break;
                    default:
                        k.a(iprot, schemeField.b);
                }

                iprot.j();
            }
        }

        @Override
        public void a(h_2 prot, e.a.a.c_2 struct) throws g_2 {
            write(prot, (Error) struct);
        }

        public void write(h_2 oprot, Error struct) throws g_2 {
            // Validation runs before any bytes are written, so a missing code fails without
            // emitting a partial struct.
            struct.validate();
            oprot.a(Error.STRUCT_DESC);
            if (struct.code != null) {
                oprot.a(Error.CODE_FIELD_DESC);
                oprot.a(struct.code.getValue());
                oprot.b();
            }

            if (struct.message != null && struct.isSetMessage()) {
                oprot.a(Error.MESSAGE_FIELD_DESC);
                oprot.a(struct.message);
                oprot.b();
            }

            if (struct.details != null && struct.isSetDetails()) {
                oprot.a(Error.DETAILS_FIELD_DESC);
                oprot.a(new e.a.a.b.g_2((byte) 11, (byte) 11, struct.details.size()));
                for (Map.Entry<String, String> entry : struct.details.entrySet()) {
                    oprot.a(entry.getKey());
                    oprot.a(entry.getValue());
                }

                oprot.d();
                oprot.b();
            }

            oprot.c();
            oprot.a();
        }

        @Override
        public void b(h_2 prot, e.a.a.c_2 struct) throws g_2 {
            read(prot, (Error) struct);
        }
    }

    private static class ErrorStandardSchemeFactory implements e.a.a.c.b_2 {
        private ErrorStandardSchemeFactory() {
        }

        public ErrorStandardScheme createScheme() {
            return new ErrorStandardScheme();
        }

        @Override
        public e.a.a.c.a_2 b() {
            return createScheme();
        }
    }

    public static enum _Fields {
        CODE((short) 1, "code"),
        MESSAGE((short) 2, "message"),
        DETAILS((short) 3, "details");

        private static final Map<String, _Fields> byName = new HashMap<>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }

        }

        private final short thriftFieldId;
        private final String fieldName;

        private _Fields(short thriftFieldId, String fieldName) {
            this.thriftFieldId = thriftFieldId;
            this.fieldName = fieldName;
        }

        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * Returns null for unknown ids so readers can skip fields added by newer senders; use
         * findByThriftIdOrThrow where an unknown id is an error.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CODE;
                case 2:
                    return MESSAGE;
                case 3:
                    return DETAILS;
                default:
                    return null;
            }
        }

        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        public String getFieldName() {
            return this.fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftFieldId;
        }
    }
}
