/*
 * Defines a Thrift exception struct that carries an ErrorCode and an optional text message, and
 * converts it to and from Thrift protocols. A field counts as set exactly when it is non-null;
 * isSet, clear, equality, ordering and both wire formats all rely on this. read and write look up
 * a scheme by the protocol's scheme class. The standard scheme writes tagged fields and skips
 * unknown ones. The tuple scheme writes a two-bit presence mask followed by bare values. Java
 * serialization is routed through the Thrift compact protocol rather than default field
 * serialization.
 */
package com.calroto.transport.thrift.scrlk.badging;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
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

public class BadgingException extends TException implements TBase, Serializable, Cloneable, Comparable {
  private static final TStruct STRUCT_DESC = new TStruct("BadgingException");

  /**
   * Field headers used only by the standard scheme: id 1 carries the code as an i32 and id 2
   * carries the message as a string.
   */
  private static final TField CODE_FIELD_DESC = new TField("code", TType.I32, (short)1);
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);

  /**
   * Filled by the static block below and consulted by read and write through the protocol's
   * getScheme(); any other scheme class finds no entry here.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

  /**
   * Holds null when unset; on the wire it travels as the i32 from ErrorCode.getValue().
   */
  public ErrorCode code;
  public String message;


  public enum _Fields implements TFieldIdEnum {
    CODE((short)1, "code"),
    MESSAGE((short)2, "message");

    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Built once at class initialization, so findByName is a plain map lookup by the declared
      // field names.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Only ids 1 and 2 are known; any other id yields null instead of an error.
      switch(fieldId) {
        case 1: // CODE
          return CODE;
        case 2: // MESSAGE
          return MESSAGE;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // For example, id 3 raises IllegalArgumentException with the text "Field 3 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short thriftId;
    private final String fieldName;

    _Fields(short thriftId, String fieldName) {
      this.thriftId = thriftId;
      this.fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return thriftId;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  private _Fields optionals[] = {_Fields.MESSAGE};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // CODE is marked DEFAULT and MESSAGE OPTIONAL. The map is made unmodifiable and registered
    // with FieldMetaData so that generic Thrift code can look up this struct's field metadata by
    // class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.CODE, new FieldMetaData("code", TFieldRequirementType.DEFAULT,
        new EnumMetaData(TType.ENUM, ErrorCode.class)));
    tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(BadgingException.class, metaDataMap);
  }

  static {
    // Scheme classes are mapped to factories; each lookup in read or write gets a new scheme
    // object from getScheme().
    schemes.put(StandardScheme.class, new BadgingStandardSchemeFactory());
    schemes.put(TupleScheme.class, new BadgingTupleSchemeFactory());
  }



  public BadgingException() {
  }

  /**
   * Code and message are immutable values, so the copy shares nothing that can change.
   */
  public BadgingException(BadgingException other) {
    this.code = other.code;
    this.message = other.message;
  }

  @Override
  public BadgingException deepCopy() {
    return new BadgingException(this);
  }

  @Override
  public void clear() {
    // Setting both fields to null returns the struct to its all-unset state.
    this.code = null;
    this.message = null;
  }

  @Override
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public boolean isSet(TFieldIdEnum field) {
    // Any field other than CODE is answered as MESSAGE.
    return field == _Fields.CODE ? isSetCode() : isSetMessage();
  }

  @Override
  public Object getFieldValue(TFieldIdEnum field) {
    return field == _Fields.CODE ? code : message;
  }

  @Override
  public void setFieldValue(TFieldIdEnum field, Object value) {
    // The value is cast to the field's type, so a value of another type throws ClassCastException;
    // passing null unsets the field.
    if (field == _Fields.CODE) {
      code = (ErrorCode) value;
    } else {
      message = (String) value;
    }
  }


  @Override
  public String getMessage() {
    // Overrides Throwable's message, so the reported text is the Thrift message field and is null
    // while unset.
    return this.message;
  }


  /**
   * Performs a comparison with <i>that</i>.
   * 
   * @param that the object to compare to
   * @return <ul>
   *         <li> &lt; 0: if this is less than that
   *         <li> 0: if this is equal to that
   *         <li> &gt; 0: if this is greater than that
   *         </ul>
   */
  public int compareWith(BadgingException that) {
    // Objects of different runtime classes are ordered by class name before any field is looked
    // at.
    if (this.getClass() != that.getClass()) {
      return this.getClass().getName().compareTo(that.getClass().getName());
    }

    int lastComparison = 0;

    // Presence is compared first, and Boolean orders false before true. For example, if this has a
    // code and that does not, the result is positive.
    lastComparison = Boolean.valueOf(this.isSetCode()).compareTo(that.isSetCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetCode()) {
      // Codes are compared as enums, so their order follows declaration order in ErrorCode.
      lastComparison = TBaseHelper.compareTo(this.code, that.code);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(this.isSetMessage()).compareTo(that.isSetMessage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetMessage()) {
      // Messages are compared lexicographically.
      lastComparison = TBaseHelper.compareTo(this.message, that.message);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // Compact and binary protocols report StandardScheme, while TTupleProtocol reports
    // TupleScheme.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BadgingException(");
    boolean first = true;

    // The code is always printed, even when it is null, but the message is printed only when it is
    // set.
    sb.append("code:");
    if (this.code == null) {
      sb.append("null");
    } else {
      sb.append(this.code);
    }
    first = false;
    if (isSetMessage()) {
      if (!first) sb.append(", ");
      sb.append("message:");
      if (this.message == null) {
        sb.append("null");
      } else {
        sb.append(this.message);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Runs before every write and after every standard-scheme read, but it checks nothing.
   */
  public void validate() {
  }

  /**
   * Java serialization writes the fields in Thrift compact encoding straight onto the stream, and
   * any TException becomes an IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Fields are restored only through Thrift read, mirroring writeObject.
   */
  private void readObject(ObjectInputStream in) throws IOException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class BadgingStandardSchemeFactory implements SchemeFactory {
    public BadgingStandardScheme getStandardScheme() {
      return new BadgingStandardScheme();
    }

    @Override
    public IScheme getScheme() {
      return getStandardScheme();
    }
  }

  private static class BadgingStandardScheme extends StandardScheme {

    public void read(TProtocol iprot, BadgingException struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true) {
        schemeField = iprot.readFieldBegin();
        // A STOP header marks the end of the struct's fields.
        if (schemeField.type == TType.STOP) {
          break;
        }
        switch (schemeField.id) {
          case 1: // CODE
            if (schemeField.type == TType.I32) {
              // findByValue returns null for numbers other than 1 to 3. For example, wire value 7
              // leaves the code unset.
              struct.code = ErrorCode.findByValue(iprot.readI32());
              // Passing true changes nothing, because presence comes from the value just assigned.
              struct.setCodeIsSet(true);
            } else {
              // A field with a known id but the wrong type is skipped, so the reader stays aligned
              // with the stream.
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // MESSAGE
            if (schemeField.type == TType.STRING) {
              struct.message = iprot.readString();
              struct.setMessageIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Fields with unknown ids are skipped, so extra fields from other writers are
            // tolerated.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    @Override
    public void write(TProtocol oprot, TBase struct) throws TException {
      // Casts the untyped struct and delegates to the typed overload.
      write(oprot, (BadgingException) struct);
    }

    public void write(TProtocol oprot, BadgingException struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // A null code is omitted entirely rather than written as a default value.
      if (struct.code != null) {
        oprot.writeFieldBegin(CODE_FIELD_DESC);
        oprot.writeI32(struct.code.getValue());
        oprot.writeFieldEnd();
      }
      if (struct.message != null) {
        if (struct.isSetMessage()) {
          oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
          oprot.writeString(struct.message);
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker is what ends the read loop on the receiving side.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public void read(TProtocol iprot, TBase struct) throws TException {
      read(iprot, (BadgingException) struct);
    }

  }

  private static class BadgingTupleSchemeFactory implements SchemeFactory {
    public BadgingTupleScheme getTupleScheme() {
      return new BadgingTupleScheme();
    }

    @Override
    public IScheme getScheme() {
      return getTupleScheme();
    }
  }

  private static class BadgingTupleScheme extends TupleScheme<BadgingException> {

    @Override
    public void write(TProtocol prot, BadgingException struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit 0 marks the code and bit 1 marks the message. Values follow without headers, in the
      // same order. For example, with only the message set, the mask is {1} and is followed by one
      // string.
      BitSet optionals = new BitSet();
      if (struct.isSetCode()) {
        optionals.set(0);
      }
      if (struct.isSetMessage()) {
        optionals.set(1);
      }
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetCode()) {
        oprot.writeI32(struct.code.getValue());
      }
      if (struct.isSetMessage()) {
        oprot.writeString(struct.message);
      }
    }

    @Override
    public void read(TProtocol prot, BadgingException struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The reader must use the same two-bit width and value order as write, because tuple
      // encoding carries no field ids.
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        // As in the standard scheme, an unrecognized number turns into null.
        struct.code = ErrorCode.findByValue(iprot.readI32());
        struct.setCodeIsSet(true);
      }
      if (incoming.get(1)) {
        struct.message = iprot.readString();
        struct.setMessageIsSet(true);
      }
    }

  }


  /** Returns true if field code is set (has been assigned a value) and false otherwise */
  public boolean isSetCode() {
    // Presence is defined as being non-null; there is no separate flag.
    return this.code != null;
  }

  public void setCodeIsSet(boolean value) {
    // Only false has an effect, and it clears the field.
    if (!value) {
      this.code = null;
    }
  }

  /** Returns true if field message is set (has been assigned a value) and false otherwise */
  public boolean isSetMessage() {
    return this.message != null;
  }

  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash, which stays consistent with equals because equal
    // objects get equal hashes.
    return 0;
  }

  @Override
  public int compareTo(Object other) {
    // Casts without checking, so a non-BadgingException argument throws ClassCastException.
    return compareWith((BadgingException) other);
  }

  /**
   * Returns true if <i>this</i> equals <i>that</i>
   * 
   * @param that the object to compare to
   */
  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    // Uses instanceof, so subclass instances are compared by their fields.
    if (that instanceof BadgingException) {
      return equalsTo((BadgingException)that);
    }
    return false;
  }

  /**
   * Returns true if <i>this</i> equals <i>that</i>
   * 
   * @param that the object to compare to
   */
  public boolean equalsTo(BadgingException that) {
    if (that == null) {
      return false;
    }

    boolean this_present_code = true && this.isSetCode();
    boolean that_present_code = true && that.isSetCode();
    // Both fields absent counts as equal, while presence on only one side makes the objects
    // unequal.
    if (this_present_code || that_present_code) {
      if (!(this_present_code && that_present_code))
        return false;
      // Enum constants are singletons, so this check is an identity test.
      if (!this.code.equals(that.code))
        return false;
    }

    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      // Both sides are known to be non-null here, so String.equals compares the contents.
      if (!this.message.equals(that.message))
        return false;
    }

    return true;
  }

}
