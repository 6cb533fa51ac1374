package com.eldatia.activity.util;

/** Byte helpers for device frames. */
public class ByteUtils {
    /** 16-bit sum of all bytes (unsigned), high byte first. */
    public static byte[] checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return new byte[]{(byte) (sum >> 8), (byte) sum};
    }
}
