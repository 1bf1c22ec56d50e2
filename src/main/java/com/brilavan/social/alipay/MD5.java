/*
 * Computes MD5 hex digests for request signing. toBytes turns text into bytes in a named charset,
 * hutool's DigestUtil hashes them, and encodeHexChars spells each byte as two hex characters.
 * map2sign builds a key-sorted "k=v&" string from the non-empty parameters other than "sign",
 * appends the app key, and stores the uppercase digest back under "sign". sign and verify append a
 * key to the content before hashing.
 */
package com.brilavan.social.alipay;

import com.brilavan.core.kinetic.common.param.Utils;

import cn.hutool.crypto.digest.DigestUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MD5 {
	private static final char[] upperHexDigits = new char[] { '0', '1', '2',
		'3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static final char[] lowerHexDigits = new char[] { '0', '1', '2',
		'3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	protected static char[] encodeHexChars(byte[] data, char[] hexDigits) {
		int l = data.length;
		// Each byte becomes exactly two characters, so the output is twice the input length.
		char[] out = new char[l << 1];

		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// Masking before the unsigned shift keeps the sign bit of a negative byte out of the
			// index: for byte 0xAB (-85), 0xF0 & -85 is 0xA0, and shifting by 4 gives 10. The low
			// nibble gives 11, so with the lowercase table the result is "ab".
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = hexDigits[0x0F & data[i]];
		}

		return out;
	}

	private static byte[] toBytes(String text, String encodeType) {
		byte[] data;
		// A null or empty charset name falls back to the platform default encoding.
		if (null == encodeType || "".equals(encodeType)) {
			data = text.getBytes();
		} else {
			try {
				data = text.getBytes(encodeType);
			} catch (UnsupportedEncodingException e) {
				// An unknown charset name is rethrown unchecked, so callers need no throws clause.
				throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + encodeType);
			}
		}
		return data;
	}

	public static char[] encodeHex(byte[] text) {
		// Defaults to lowercase digits.
		return encodeHex(text, true);
	}

	public static char[] encodeHex(byte[] text, boolean toLowerCase) {
		if (toLowerCase) {
			return encodeHexChars(text, lowerHexDigits);
		}
		return encodeHexChars(text, upperHexDigits);
	}

	public static String encodeHexString(byte[] text) {
		return new String(encodeHex(text));
	}

	public static String map2jsonstr(Map<String, ?> map) {
		return new JSONObject(map).toString();
	}

	public static void map2sign(HashMap<String, String> params) {
		StringBuffer sb = new StringBuffer();
		// The TreeMap orders keys by natural String order, so the signed string does not depend on
		// HashMap iteration order.
		TreeMap<String, String> ascii_list = new TreeMap<String, String>(params);
		for (Map.Entry<String, String> entry : ascii_list.entrySet()) {
			// Skipping an existing "sign" entry means re-signing a map that already holds a
			// signature hashes the same string. For {b=2, a=1, c=""} the string becomes
			// "a=1&b=2&key=" plus the app key.
			if (entry.getValue() != null && entry.getValue().length() > 0 && !"sign".equals(entry.getKey())) {
				sb.append(entry.getKey() + "=" + entry.getValue() + "&");
			}
		}
		sb.append("key="+Utils.get_appkey());
		// sign1 returns lowercase hex, so the stored signature is uppercase.
		String sign = sign1(sb.toString(), "UTF-8").toUpperCase();
		// Writes into the caller's map rather than returning the signature.
		params.put("sign", sign);
	}

    public static String sign(String content, String key, String input_charset) {
        content += key;
        return encodeHexString(DigestUtil.md5(toBytes(content, input_charset)));
    }

    public static String sign1(String str, String input_charset) {
        return encodeHexString(DigestUtil.md5(toBytes(str, input_charset)));
    }

    public static boolean verify(String content, String sign, String ali_public_key, String input_charset) {
        content += ali_public_key;
        // hutool's md5Hex yields lowercase hex, and the equals check that follows is
        // case-sensitive.
        String mysign = DigestUtil.md5Hex(toBytes(content, input_charset));
        if (mysign.equals(sign)) {
            return true;
        }
        return false;
    }
}
