package com.calroto.transport.io;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UuidUtils {
    /**
     * Converts a canonical UUID String representation into a UUID
     *
     * @param uuidString canonical UUID string
     * @return UUID parsed from uuidString.
     */
    public static UUID fromString(String uuidString) {
        return UUID.fromString(uuidString);
    }

    /**
     * Converts a 16-byte array into a UUID
     *
     * @param uuidBytes UUID bytes
     * @return UUID converted from uuidBytes.
     */
    public static UUID fromBytes(byte[] uuidBytes) {
        // Reads the first 16 bytes as two big-endian longs; fewer than 16 bytes throws
        // BufferUnderflowException and extra bytes are ignored.
        ByteBuffer bb = ByteBuffer.wrap(uuidBytes);
        bb.position(0);
        long high = bb.getLong();
        long low = bb.getLong();

        return new UUID(high, low);
    }

    /**
     * Converts a UUID into a 16-byte array
     *
     * @param uuid UUID to convert
     * @return byte array converted from UUID
     */
    public static byte[] toBytes(UUID uuid) {
        byte[] uuidBytes = new byte[16];
        ByteBuffer byteBuffer = ByteBuffer.wrap(uuidBytes);

        byteBuffer.putLong(uuid.getMostSignificantBits());
        byteBuffer.putLong(uuid.getLeastSignificantBits());

        // Resetting position has no effect on array(), which always returns the whole backing
        // array.
        byteBuffer.position(0);

        return byteBuffer.array();
    }
}
