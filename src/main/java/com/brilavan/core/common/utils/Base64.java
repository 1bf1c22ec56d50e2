/*
 * Encodes and decodes Base64 through android.util.Base64.
 */
package com.brilavan.core.common.utils;

/**
 * 字节的 Base64 编解码（不换行）
 */
public class Base64 {
    public static byte[] encode(byte[] data) {
        // Encoding uses NO_WRAP, so long input comes out as one line.
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        try {
            // Malformed input returns an empty array, so callers cannot tell bad input from empty
            // input.
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
