/*
 * Part of the backend replacement (see Backend): the SDK maker's pay and login servers. It knows each game app
 * and its key, checks the MD5 signs the SDK makes (sorted non-empty k=v joined with &, then key=<appkey>,
 * upper-case MD5) and hands out the auth info for Alipay sign-in.
 */
package com.brilavan.backend;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Pay {
    /** appid -> app key of the games the servers know */
    public final Map<String, String> appKeys = new ConcurrentHashMap<>();
    /** appid -> the Alipay open-platform app id used for its sign-in */
    public final Map<String, String> alipayAppIds = new ConcurrentHashMap<>();

    Pay(Backend backend) {
        appKeys.put("10001", "k5t9v2x8m3q7w1z4");
        alipayAppIds.put("10001", "2021000000000001");

        backend.route("/redpack/aliLogin", request -> {
            JSONObject params = new JSONObject(Stats.decodeValue(request));
            if (!signed(params)) {
                return new Backend.Answer(403, "bad sign");
            }
            return new Backend.Answer(200, "apiname=com.alipay.account.auth&app_id="
                    + alipayAppIds.get(params.getString("appid")) + "&method=alipay.open.auth.sdk.code.get&pid="
                    + params.getString("pid") + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id="
                    + UUID.randomUUID().toString().replace("-", ""));
        });
    }

    /** true when params carries the sign its app's key gives */
    boolean signed(JSONObject params) throws Exception {
        String key = appKeys.get(params.optString("appid"));
        return key != null && sign(params, key).equals(params.optString("sign"));
    }

    static String sign(JSONObject params, String key) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String name = keys.next();
            sorted.put(name, params.getString(name));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (!entry.getValue().isEmpty() && !"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(key);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
