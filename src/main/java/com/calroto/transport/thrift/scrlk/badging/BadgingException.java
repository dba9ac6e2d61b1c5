package com.calroto.transport.thrift.scrlk.badging;

import e.a.a.b.h_2;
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
 * Error struct carried on the wire as an exception. A field counts as set exactly when it is
 * non-null, so there are no separate presence flags to keep in step.
 */
public class BadgingException extends g_2 implements e.a.a.c_2, Serializable, Cloneable, Comparable {
  private static final m STRUCT_DESC = new m("BadgingException");

  /**
   * The type bytes must match what the schemes check on read: 8 for the integer code, 11 for the
   * string message. Field ids 1 and 2 must match _Fields and the read switch.
   */
  private static final e.a.a.b.d_2 CODE_FIELD_DESC = new e.a.a.b.d_2("code", (byte) 8, (short)1);
  private static final e.a.a.b.d_2 MESSAGE_FIELD_DESC = new e.a.a.b.d_2("message", (byte) 11, (short)2);

  /**
   * Picks the codec by the protocol's scheme class. Filled once in a static block below and only
   * read after that.
   */
  private static final Map<Class<? extends e.a.a.c.a_2>, e.a.a.c.b_2> schemes = new HashMap<Class<? extends e.a.a.c.a_2>, e.a.a.c.b_2>();

  public ErrorCode code;
  public String message;


  public enum _Fields {
    CODE((short)1, "code"),
    MESSAGE((short)2, "message");

    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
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

  /**
   * Only MESSAGE is listed as optional, yet the standard write also leaves out a null code.
   */
  private _Fields optionals[] = {_Fields.MESSAGE};
  public static final Map<_Fields, e.a.a.a.b_2> metaDataMap;
  static {
    Map<_Fields, e.a.a.a.b_2> tmpMap = new EnumMap<_Fields, e.a.a.a.b_2>(_Fields.class);
    tmpMap.put(_Fields.CODE, new e.a.a.a.b_2("code", (byte) 3,
        new e.a.a.a.a_2((byte) 16, ErrorCode.class)));
    tmpMap.put(_Fields.MESSAGE, new e.a.a.a.b_2("message", (byte) 2,
        new e.a.a.a.c_2((byte) 11)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    e.a.a.a.b_2.a(BadgingException.class, metaDataMap);
  }

  static {
    schemes.put(e.a.a.c.c_2.class, new BadgingStandardSchemeFactory());
    schemes.put(e.a.a.c.d_2.class, new BadgingTupleSchemeFactory());
  }



  public BadgingException() {
  }


  @Override
  public String getMessage() {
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
    if (this.getClass() != that.getClass()) {
      return this.getClass().getName().compareTo(that.getClass().getName());
    }

    int lastComparison = 0;

    // Unset sorts before set, because false compares below true. Values are compared only when
    // both sides are set.
    lastComparison = Boolean.valueOf(this.isSetCode()).compareTo(that.isSetCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetCode()) {
      lastComparison = e.a.a.d_2.a(this.code, that.code);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(this.isSetMessage()).compareTo(that.isSetMessage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetMessage()) {
      lastComparison = e.a.a.d_2.a(this.message, that.message);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void a(h_2 iprot) throws g_2 {
    // Looks up the scheme for this protocol's scheme class. A protocol whose class was never
    // registered gives a null factory and a NullPointerException.
    schemes.get(iprot.B()).b().b(iprot, this);
  }

  @Override
  public void b(h_2 oprot) throws g_2 {
    schemes.get(oprot.B()).b().a(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BadgingException(");
    boolean first = true;

    sb.append("code:");
    if (this.code == null) {
      sb.append("null");
    } else {
      sb.append(this.code);
    }
    // The code is always printed, even as "null", so the message always gets a leading separator.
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

  public void validate() {
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // Java serialization goes through the Thrift encoding instead of default field
      // serialization, so the stream holds only the wire form of code and message.
      b(new e.a.a.b.c_2(new e.a.a.d.a_2(out)));
    } catch (g_2 te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException {
    try {
      a(new e.a.a.b.c_2(new e.a.a.d.a_2(in)));
    } catch (g_2 te) {
      throw new IOException(te);
    }
  }

  private static class BadgingStandardSchemeFactory implements e.a.a.c.b_2 {
    public BadgingStandardScheme getStandardScheme() {
      return new BadgingStandardScheme();
    }

    @Override
    public e.a.a.c.a_2 b() {
      return getStandardScheme();
    }
  }

  private static class BadgingStandardScheme extends e.a.a.c.c_2 {

    public void read(h_2 iprot, BadgingException struct) throws g_2 {
      e.a.a.b.d_2 schemeField;
      // Reads fields until the stop marker (type 0). A known id with the wrong type is skipped
      // rather than rejected, so newer or mismatched peers still decode.
      iprot.g();
      while (true) {
        schemeField = iprot.i();
        if (schemeField.b == 0) {
          break;
        }
        switch (schemeField.c) {
          case 1: // CODE
            if (schemeField.b == 8) {
              // An integer outside 1..3 gives a null code, so the field stays unset even though
              // setCodeIsSet(true) is called next.
              struct.code = ErrorCode.findByValue(iprot.t());
              struct.setCodeIsSet(true);
            } else {
              k.a(iprot, schemeField.b);
            }
            break;
          case 2: // MESSAGE
            if (schemeField.b == 11) {
              struct.message = iprot.w();
              struct.setMessageIsSet(true);
            } else {
              k.a(iprot, schemeField.b);
            }
            break;
          default:
            k.a(iprot, schemeField.b);
        }
        iprot.j();
      }
      iprot.h();
      struct.validate();
    }

    @Override
    public void a(h_2 oprot, e.a.a.c_2 struct) throws g_2 {
      write(oprot, (BadgingException) struct);
    }

    public void write(h_2 oprot, BadgingException struct) throws g_2 {
      struct.validate();

      oprot.a(STRUCT_DESC);
      // A null field is left out entirely. There is no required-field check, since validate() does
      // nothing.
      if (struct.code != null) {
        oprot.a(CODE_FIELD_DESC);
        oprot.a(struct.code.getValue());
        oprot.b();
      }
      if (struct.message != null) {
        if (struct.isSetMessage()) {
          oprot.a(MESSAGE_FIELD_DESC);
          oprot.a(struct.message);
          oprot.b();
        }
      }
      oprot.c();
      oprot.a();
    }

    @Override
    public void b(h_2 iprot, e.a.a.c_2 struct) throws g_2 {
      read(iprot, (BadgingException) struct);
    }

  }

  private static class BadgingTupleSchemeFactory implements e.a.a.c.b_2 {
    public BadgingTupleScheme getTupleScheme() {
      return new BadgingTupleScheme();
    }

    @Override
    public e.a.a.c.a_2 b() {
      return getTupleScheme();
    }
  }

  private static class BadgingTupleScheme extends e.a.a.c.d_2<BadgingException> {

    @Override
    public void a(h_2 prot, BadgingException struct) throws g_2 {
      n oprot = (n) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetCode()) {
        optionals.set(0);
      }
      if (struct.isSetMessage()) {
        optionals.set(1);
      }
      // Two presence bits come first, bit 0 for code and bit 1 for message. The reader must
      // consume the same two bits in the same order before any values.
      oprot.a(optionals, 2);
      if (struct.isSetCode()) {
        oprot.a(struct.code.getValue());
      }
      if (struct.isSetMessage()) {
        oprot.a(struct.message);
      }
    }

    @Override
    public void b(h_2 prot, BadgingException struct) throws g_2 {
      n iprot = (n) prot;
      // Mirrors the tuple write order. Both ends must agree on bit positions and field order,
      // because no field ids or types are sent.
      BitSet incoming = iprot.b(2);
      if (incoming.get(0)) {
        struct.code = ErrorCode.findByValue(iprot.t());
        struct.setCodeIsSet(true);
      }
      if (incoming.get(1)) {
        struct.message = iprot.w();
        struct.setMessageIsSet(true);
      }
    }

  }


  /** Returns true if field code is set (has been assigned a value) and false otherwise */
  public boolean isSetCode() {
    return this.code != null;
  }

  /**
   * Passing true does nothing, because presence comes from the field itself. Only false has an
   * effect, clearing the value.
   */
  public void setCodeIsSet(boolean value) {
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
    // Every instance hashes to 0. This agrees with equals but puts all instances in one hash
    // bucket.
    return 0;
  }

  @Override
  public int compareTo(Object other) {
    // Throws ClassCastException for a non-BadgingException and NullPointerException for null.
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
    // Two unset fields count as equal. A field set on only one side makes the objects unequal.
    if (this_present_code || that_present_code) {
      if (!(this_present_code && that_present_code))
        return false;
      if (!this.code.equals(that.code))
        return false;
    }

    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(that.message))
        return false;
    }

    return true;
  }

}
