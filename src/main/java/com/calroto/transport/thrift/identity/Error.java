/*
 * Thrift struct for an identity-service error, made of a required ErrorCode (field 1), an optional
 * message (field 2) and an optional string-to-string details map (field 3). read and write look
 * up, in the static schemes map, the scheme class the protocol names. The standard scheme writes
 * tagged fields and skips unknown ones. The tuple scheme writes the code, then a two-bit presence
 * mask, then only the present optional fields. A field counts as set when it is non-null. Java
 * serialization reuses the same Thrift code over a compact protocol.
 */
package com.calroto.transport.thrift.identity;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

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

public class Error implements TBase, Serializable, Cloneable, Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("Error");
    /**
     * The field ids here must match the ids in _Fields and the cases of the standard scheme's read
     * switch, or data written by one side will be skipped by the other.
     */
    private static final TField CODE_FIELD_DESC = new TField("code", TType.I32, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);
    private static final TField DETAILS_FIELD_DESC = new TField("details", TType.MAP, (short) 3);
    /**
     * Keyed by scheme class; read and write pick the entry whose key is the scheme class the
     * protocol reports.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    public ErrorCode code;
    public String message;
    public Map<String, String> details;
    private _Fields[] optionalFields;

    static {
        // Filled once at class load, before any read or write can run.
        schemes.put(StandardScheme.class, new ErrorStandardSchemeFactory());
        schemes.put(TupleScheme.class, new ErrorTupleSchemeFactory());
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.CODE, new FieldMetaData("code", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, ErrorCode.class)));
        tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.DETAILS, new FieldMetaData("details", TFieldRequirementType.OPTIONAL, new MapMetaData(TType.MAP, new FieldValueMetaData(TType.STRING), new FieldValueMetaData(TType.STRING))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers this field metadata with Thrift's global struct registry under Error.class.
        FieldMetaData.addStructMetaDataMap(Error.class, metaDataMap);
    }

    private void readObject(ObjectInputStream stream) throws IOException {
        try {
            // Deserialisation reads the Thrift compact encoding straight from the object stream.
            // TException is rewrapped as IOException because this method declares only
            // IOException.
            this.read(new TCompactProtocol(new TIOStreamTransport(stream)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            // Mirrors readObject: both sides must use TCompactProtocol for a serialized Error to
            // read back.
            this.write(new TCompactProtocol(new TIOStreamTransport(oos)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    public ErrorCode getCode() {
        return this.code;
    }

    public Error() {
        // The code starts as AT_UNSPECIFIED_ERROR, not null, so a fresh instance already passes
        // validate; message and details start unset.
        this.optionalFields = new _Fields[]{Error._Fields.MESSAGE, Error._Fields.DETAILS};
        this.code = ErrorCode.AT_UNSPECIFIED_ERROR;
    }

    /**
     * The details map is copied, so the copy shares no mutable state with the original.
     */
    public Error(Error other) {
        // Runs the no-argument constructor first, so optionalFields is filled before the fields
        // are overwritten.
        this();
        this.code = other.code;
        this.message = other.message;
        this.details = other.details == null ? null : new HashMap<>(other.details);
    }

    @Override
    public Error deepCopy() {
        return new Error(this);
    }

    @Override
    public void clear() {
        // Resets to the same state the no-argument constructor gives, with the code back to
        // AT_UNSPECIFIED_ERROR, not null.
        this.code = ErrorCode.AT_UNSPECIFIED_ERROR;
        this.message = null;
        this.details = null;
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public boolean isSet(TFieldIdEnum field) {
        // Any field other than CODE or MESSAGE falls to the default branch and is treated as
        // DETAILS. A null field makes the switch throw NullPointerException.
        switch ((_Fields) field) {
            case CODE:
                return isSetCode();
            case MESSAGE:
                return isSetMessage();
            default:
                return isSetDetails();
        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
            case CODE:
                return code;
            case MESSAGE:
                return message;
            default:
                // Returns the live map, not a copy.
                return details;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        // The value is cast without a check, so a value of the wrong type throws
        // ClassCastException; the default branch handles DETAILS.
        switch ((_Fields) field) {
            case CODE:
                code = (ErrorCode) value;
                break;
            case MESSAGE:
                message = (String) value;
                break;
            default:
                details = (Map<String, String>) value;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Only StandardScheme and TupleScheme are registered, so the protocol must report one of
        // them.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void setCodeIsSet(boolean value) {
        // Passing true does nothing, since being set just means being non-null; passing false
        // clears the code.
        if (!value) {
            this.code = null;
        }

    }

    /**
     * Each field must be unset on both sides, or set on both with equal values. Example: messages
     * "a" and null differ, because one side is present and the other is not.
     */
    public boolean isEqualTo(Error that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_code = this.isSetCode();
            boolean that_present_code = that.isSetCode();
            // The message and details checks run only when both codes are unset, or both are set
            // and equal; any other case returns false.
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

    public int compare(Error other) {
        // Instances of different runtime classes are ordered by class name before any field is
        // compared.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            // Unset sorts before set, because Boolean false compares below true. Example: an
            // instance without a code, compared to one with a code, gives -1.
            int lastComparison = Boolean.valueOf(this.isSetCode()).compareTo(other.isSetCode());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetCode()) {
                    // Fields are compared in id order (code, message, details), and the first
                    // difference decides the result.
                    lastComparison = TBaseHelper.compareTo(this.code, other.code);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetMessage()).compareTo(other.isSetMessage());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetMessage()) {
                        lastComparison = TBaseHelper.compareTo(this.message, other.message);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetDetails()).compareTo(other.isSetDetails());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetDetails()) {
                            lastComparison = TBaseHelper.compareTo(this.details, other.details);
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
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }

    }

    public boolean isSetCode() {
        return this.code != null;
    }

    public String getMessage() {
        return this.message;
    }

    public void setDetailsIsSet(boolean value) {
        if (!value) {
            this.details = null;
        }

    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException when other is not an Error.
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
            // Only Error instances can be equal; everything else, including null, gives false.
            return that instanceof Error ? this.isEqualTo((Error) that) : false;
        }
    }

    public void validate() throws TProtocolException {
        // Only the code is required; a missing message or details map still passes.
        if (this.code == null) {
            throw new TProtocolException("Required field 'code' was not present! Struct: " + this.toString());
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, which keeps hashCode consistent with equals.
        // Hash-based collections then tell errors apart only through equals.
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Error(");
        sb.append("code:");
        // The code is printed even when null, while message and details appear only when set.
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

    private static class ErrorTupleScheme extends TupleScheme<Error> {
        private ErrorTupleScheme() {
        }

        @Override
        public void write(TProtocol prot, Error struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Tuple layout: the code as an i32, then a two-bit mask, then message and details only
            // if their bits are set. validate is not called here, so the code must be non-null.
            oprot.writeI32(struct.code.getValue());
            // Bit 0 marks the message and bit 1 the details. Example: with a message set and
            // details null, only bit 0 is set and only the message string follows.
            BitSet optionals = new BitSet();
            if (struct.isSetMessage()) {
                optionals.set(0);
            }

            if (struct.isSetDetails()) {
                optionals.set(1);
            }

            oprot.writeBitSet(optionals, 2);
            if (struct.isSetMessage()) {
                oprot.writeString(struct.message);
            }

            if (struct.isSetDetails()) {
                // The map is written as a bare count followed by alternating key and value
                // strings, with no map header, because the reader already knows both types.
                oprot.writeI32(struct.details.size());
                for (Map.Entry<String, String> entry : struct.details.entrySet()) {
                    oprot.writeString(entry.getKey());
                    oprot.writeString(entry.getValue());
                }
            }

        }

        @Override
        public void read(TProtocol prot, Error struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // read must consume values in exactly the order write produced them: code, mask,
            // message, details.
            struct.code = ErrorCode.findByValue(iprot.readI32());
            struct.setCodeIsSet(true);
            BitSet incoming = iprot.readBitSet(2);
            int index = 0;
            if (incoming.get(0)) {
                struct.message = iprot.readString();
                struct.setMessageIsSet(true);
            }

            if (incoming.get(1)) {
                // The TMap is built locally from the count alone, because the tuple encoding
                // stores no key or value types; 11 is Thrift's STRING type code for both.
                TMap mapHeader = new TMap((byte) 11, (byte) 11, iprot.readI32());
                // Twice the entry count keeps the map under HashMap's default 0.75 load factor, so
                // filling it never rehashes. For 3 entries the capacity rounds up to 8, with room
                // for 6.
                struct.details = new HashMap<>(2 * mapHeader.size);

                for (; index < mapHeader.size; ++index) {
                    String key = iprot.readString();
                    String value = iprot.readString();
                    struct.details.put(key, value);
                }

                struct.setDetailsIsSet(true);
            }

        }
    }

    private static class ErrorTupleSchemeFactory implements SchemeFactory {
        private ErrorTupleSchemeFactory() {
        }

        public ErrorTupleScheme createScheme() {
            // A new scheme object is created for each read or write; the scheme class has no
            // fields, so nothing carries over between calls.
            return new ErrorTupleScheme();
        }

        @Override
        public IScheme getScheme() {
            return createScheme();
        }
    }

    private static class ErrorStandardScheme extends StandardScheme {
        private ErrorStandardScheme() {
        }

        public void read(TProtocol iprot, Error struct) throws TException {
            // Standard layout: a sequence of tagged fields, in any order, ended by STOP, so fields
            // may be absent or unknown.
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // validate runs only after STOP, so a read that leaves the code null fails only
                // once all fields have been consumed.
                if (schemeField.type == TType.STOP) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }

                // A known id with the wrong wire type is skipped like an unknown id, and the field
                // keeps its prior value.
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == TType.I32) {
                            struct.code = ErrorCode.findByValue(iprot.readI32());
                            struct.setCodeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == TType.STRING) {
                            struct.message = iprot.readString();
                            struct.setMessageIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == TType.MAP) {
                            // Unlike the tuple scheme, this reads the map header from the stream,
                            // and readMapEnd must follow the entries.
                            TMap mapHeader = iprot.readMapBegin();
                            struct.details = new HashMap<>(2 * mapHeader.size);

                            for (int index = 0; index < mapHeader.size; ++index) {
                                String key = iprot.readString();
                                String value = iprot.readString();
                                struct.details.put(key, value);
                            }

                            iprot.readMapEnd();
                            struct.setDetailsIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Ids other than 1 to 3 are skipped along with their data, so unknown fields
                    // do not stop the read.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        @Override
        public void write(TProtocol prot, TBase struct) throws TException {
            // Bridges from the generic IScheme signature; the cast throws ClassCastException for
            // any other struct.
            write(prot, (Error) struct);
        }

        public void write(TProtocol oprot, Error struct) throws TException {
            // Validation comes before any bytes are written, so a null code fails without emitting
            // a partial struct.
            struct.validate();
            oprot.writeStructBegin(Error.STRUCT_DESC);
            if (struct.code != null) {
                oprot.writeFieldBegin(Error.CODE_FIELD_DESC);
                oprot.writeI32(struct.code.getValue());
                oprot.writeFieldEnd();
            }

            if (struct.message != null && struct.isSetMessage()) {
                oprot.writeFieldBegin(Error.MESSAGE_FIELD_DESC);
                oprot.writeString(struct.message);
                oprot.writeFieldEnd();
            }

            if (struct.details != null && struct.isSetDetails()) {
                oprot.writeFieldBegin(Error.DETAILS_FIELD_DESC);
                // The entry count goes in the header, so it must equal the number of pairs that
                // follow.
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, struct.details.size()));
                for (Map.Entry<String, String> entry : struct.details.entrySet()) {
                    oprot.writeString(entry.getKey());
                    oprot.writeString(entry.getValue());
                }

                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }

            // The STOP marker ends the struct; readers loop until they see it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        @Override
        public void read(TProtocol prot, TBase struct) throws TException {
            read(prot, (Error) struct);
        }
    }

    private static class ErrorStandardSchemeFactory implements SchemeFactory {
        private ErrorStandardSchemeFactory() {
        }

        public ErrorStandardScheme createScheme() {
            return new ErrorStandardScheme();
        }

        @Override
        public IScheme getScheme() {
            return createScheme();
        }
    }

    /**
     * Maps between Thrift field ids, field names and the struct's three fields; the ids must match
     * the TField descriptors above.
     */
    public static enum _Fields implements TFieldIdEnum {
        CODE((short) 1, "code"),
        MESSAGE((short) 2, "message"),
        DETAILS((short) 3, "details");

        /**
         * Filled once in the static block from every constant; findByName returns null for a name
         * not in it.
         */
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

        public static _Fields findByThriftId(int fieldId) {
            // Returns null for an unknown id, which fieldForId passes on; findByThriftIdOrThrow
            // throws instead.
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
