/*
 * Holds string constants stored as XOR-encoded byte arrays and decoded once during class
 * initialization, using the same backward-chained XOR as HostUtils.
 */
package com.brilavan.core.common.utils;

public class StringConfig {
    public static final String sdk_w_a = new String(xorDecode(new byte[]{115, 23, 124, 35, 84, 11, 106}, 0));
    public static final String sdk_w_s = new String(xorDecode(new byte[]{85, 49, 90, 5, 114, 45, 94}, 38));
    public static final String ddpath = new String(xorDecode(new byte[]{-5, -97, -17, -114, -6, -110}, 159));
    public static final String meta_sdk_b1 = new String(xorDecode(new byte[]{-23, -116, -8, -103, -58, -75, -47, -70, -27, -121, -74}, 132));
    /**
     * meta_sdk_b2 and vimeida are built from identical bytes and key, so they are equal, and
     * HostUtils.get_prjid decodes the same pair.
     */
    public static final String meta_sdk_b2 = new String(xorDecode(new byte[]{6, 111, 8, 105, 4, 97, 62}, 112));
    public static final String vimeida = new String(xorDecode(new byte[]{6, 111, 8, 105, 4, 97, 62}, 112));
    public static final String dn_plan_id = new String(xorDecode(new byte[]{74, 36, 123, 11, 103, 6, 104, 55, 94, 58}, 46));
    public static final String dn_group_id = new String(xorDecode(new byte[]{-21, -123, -38, -67, -49, -96, -43, -91, -6, -109, -9}, 143));
    public static final String dn_advertisement_id = new String(xorDecode(new byte[]{48, 94, 1, 96, 4, 114, 23, 101, 17, 120, 11, 110, 3, 102, 8, 124, 35, 74, 46}, 84));
    public static final String statistics = new String(xorDecode(new byte[]{41, 93, 60, 72, 33, 82, 38, 79, 44, 95}, 90));

    /**
     * xor解密
     */
    private static byte[] xorDecode(byte[] data, Integer value) {
        // Each constant passes its own array literal, so the in-place decode never alters another
        // constant; keys above 127 contribute only their low eight bits after the byte cast.
        for (int i = data.length - 1; i > 0; i--) {
            data[i] = (byte) (data[i] ^ data[i - 1]);
        }
        data[0] = (byte) (data[0] ^ value);
        return data;
    }
}
