/*
 * Converts text to and from Base64, encoding the text as UTF-8 bytes.
 */
package com.brilavan.core.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * 字符串的 Base64 编解码（UTF-8）
 */
public class Base64Util {
    public static String encode(String text) {
        return new String(Base64.encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    public static String decode(String text) {
        // Malformed Base64 decodes to an empty string, because Base64.decode returns an empty
        // array for it.
        return new String(Base64.decode(text), StandardCharsets.UTF_8);
    }
}
