package com.calroto.transport.thrift.scrlk.badging;

import org.apache.thrift.TEnum;

/**
 * The enum values are the integers sent on the wire, not the ordinals.
 */
public enum ErrorCode implements TEnum {
  UNSPECIFIED_ERROR(1),
  USER_NOT_READY(2),
  SERVICE_UNAVAILABLE(3);

  private final int value;

  private ErrorCode(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static ErrorCode findByValue(int value) { 
    // Unknown integers map to null instead of throwing, so readers see an unset code.
    switch (value) {
      case 1:
        return UNSPECIFIED_ERROR;
      case 2:
        return USER_NOT_READY;
      case 3:
        return SERVICE_UNAVAILABLE;
      default:
        return null;
    }
  }
}
