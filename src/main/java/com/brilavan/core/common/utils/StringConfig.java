package com.brilavan.core.common.utils;

public class StringConfig {
    public static final String sdk_w_a = new String(xorDecode(new byte[]{}, 0));
    public static final String sdk_w_s = new String(xorDecode(new byte[]{}, 38));
    public static final String ddpath = new String(xorDecode(new byte[]{}, 159));
    public static final String meta_sdk_b1 = new String(xorDecode(new byte[]{}, 132));
    public static final String meta_sdk_b2 = new String(xorDecode(new byte[]{}, 112));
    public static final String vimeida = new String(xorDecode(new byte[]{}, 112));
    public static final String dn_plan_id = new String(xorDecode(new byte[]{}, 46));
    public static final String dn_group_id = new String(xorDecode(new byte[]{}, 143));
    public static final String dn_advertisement_id = new String(xorDecode(new byte[]{}, 84));
    public static final String statistics = new String(xorDecode(new byte[]{}, 90));

    /**
     * xor解密
     */
    private static byte[] xorDecode(byte[] data, Integer value) {
        for (int i = data.length - 1; i > 0; i--) {
            data[i] = (byte) (data[i] ^ data[i - 1]);
        }
        data[0] = (byte) (data[0] ^ value);
        return data;
    }
}
