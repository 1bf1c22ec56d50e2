/*
 * Part of the backend replacement (see Backend): the SDK maker's pay and login servers. It knows each game app
 * and its key, checks the MD5 signs the SDK makes (sorted non-empty k=v joined with &, then key=<appkey>,
 * upper-case MD5) and hands out the auth info for Alipay sign-in. It keeps one order store for Alipay (normal and
 * cycle) and WeChat pay (api.mch.weixin.qq.com unified order): it signs orders, lists a device's paid, unconsumed
 * orders, consumes them and answers order queries. A payment provider's notification marks an order paid; here a
 * test's own call does (markPaid / addPaidOrder).
 */
package com.brilavan.backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class Pay {
    /** an order the servers keep */
    public static class Order {
        public String appid, tradeId, subject, userdata, deviceId = "", type = "";
        public int price, payType, payId;
        public boolean paid, consumed;
        public final long expireTime = System.currentTimeMillis() + 7 * 24 * 3600_000L;
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** appid -> app key of the games the servers know */
    public final Map<String, String> appKeys = new ConcurrentHashMap<>();
    /** appid -> the Alipay open-platform app id used for its sign-in */
    public final Map<String, String> alipayAppIds = new ConcurrentHashMap<>();

    /** marks an order paid, as the payment provider's notification would */
    public void markPaid(String tradeId) {
        orders.get(tradeId).paid = true;
    }

    /** an order paid on another run of the game on this device, not yet consumed */
    public String addPaidOrder(String deviceId, int payId, int price, int payType, String subject) {
        Order order = new Order();
        order.appid = "10001";
        order.tradeId = "10001" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        order.deviceId = deviceId;
        order.payId = payId;
        order.price = price;
        order.payType = payType;
        order.subject = subject;
        order.paid = true;
        orders.put(order.tradeId, order);
        return order.tradeId;
    }

    private Order newOrder(JSONObject params, int payType) throws Exception {
        Order order = new Order();
        order.appid = params.getString("appid");
        order.tradeId = params.getString("tradeId");
        order.subject = params.optString("paySubject");
        order.userdata = params.optString("userdata");
        order.price = params.optInt("payPrice");
        order.payType = payType;
        orders.put(order.tradeId, order);
        return order;
    }

    /**
     * The order string lists out_trade_no, total_amount and subject as plain, unencoded top-level
     * fields and ends with this backend's MD5 sign under the game's app key, unlike Alipay's own
     * app-pay string, which nests them in biz_content and is signed with RSA.
     */
    private String alipayOrder(Order order, String extra) throws Exception {
        String text = "app_id=" + alipayAppIds.get(order.appid) + "&method=alipay.trade.app.pay&out_trade_no="
                + order.tradeId + "&total_amount=" + String.format("%.2f", order.price / 100.0) + "&subject="
                + order.subject + extra + "&notify_url=https://p.sdk.test/alipay/notify";
        return text + "&sign=" + sign(new JSONObject().put("order", text), appKeys.get(order.appid));
    }

    private static Backend.Answer json(JSONObject answer) {
        return new Backend.Answer(200, answer.toString());
    }

    Pay(Backend backend) {
        appKeys.put("10001", "k5u3x3o7u0i7z0x0");
        alipayAppIds.put("10001", "2021000000000001");

        payRoutes(backend);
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

    private void payRoutes(Backend backend) {
        backend.route("/alipay/v1/sign", request -> {
            JSONObject params = new JSONObject(Stats.decodeValue(request));
            if (!alipayAppIds.containsKey(params.optString("appid")) || params.optString("tradeId").isEmpty()) {
                return json(new JSONObject().put("code", 403).put("message", "unknown app or no trade id"));
            }
            return json(new JSONObject().put("code", 200).put("data", alipayOrder(newOrder(params, 10), "")));
        });
        backend.route("/alipay/cycle/v1/pay", request -> {
            JSONObject params = new JSONObject(Stats.decodeValue(request));
            if (!signed(params)) {
                return json(new JSONObject().put("code", 401).put("message", "sign error"));
            }
            if (params.optString("agreement_id").isEmpty()) {
                return json(new JSONObject().put("code", 400).put("message", "no agreement_id"));
            }
            Order order = newOrder(params, 10);
            order.type = params.getString("type");
            return json(new JSONObject().put("code", 200).put("data", alipayOrder(order, "&agreement_id="
                    + params.getString("agreement_id") + "&period_type=" + ("1".equals(order.type) ? "WEEK" : "MONTH"))));
        });
        backend.route("/pay/order/v2/shipped", request -> {
            JSONObject params = new JSONObject(Stats.decodeValue(request));
            if (!signed(params)) {
                return json(new JSONObject().put("code", 401).put("message", "sign error"));
            }
            JSONArray list = new JSONArray();
            for (Order order : orders.values()) {
                if (order.paid && !order.consumed && order.deviceId.equals(params.optString("deviceId"))) {
                    list.put(new JSONObject().put("orderid", order.tradeId).put("expireTime", order.expireTime)
                            .put("tradeState", "SUCCESS").put("payDesc", order.subject).put("payId", order.payId)
                            .put("payPrice", order.price).put("payType", order.payType));
                }
            }
            return json(new JSONObject().put("code", 200).put("list", list));
        });
        backend.route("/pay/order/v2/consume", request -> {
            JSONObject params = new JSONObject(Stats.decodeValue(request));
            if (!signed(params)) {
                return json(new JSONObject().put("code", "401").put("retMsg", "sign error"));
            }
            Order order = orders.get(params.optString("transactionId"));
            synchronized (this) {
                if (order == null || !order.paid || order.consumed) {
                    return json(new JSONObject().put("code", "404").put("retMsg", "no paid, unconsumed order"));
                }
                order.consumed = true;
            }
            return json(new JSONObject().put("code", "200").put("retMsg", "consumed"));
        });
        backend.route("/pay/queryOrder/v3", request -> {
            Order order = orders.get(new JSONObject(Stats.decodeValue(request)).optString("orderId"));
            if (order == null) {
                return json(new JSONObject().put("res", "0").put("msg", "no such order"));
            }
            return json(new JSONObject().put("res", "1").put("data",
                    new JSONObject().put("orderstatus", order.paid ? "SUCCESS" : "NOTPAY").toString()));
        });
        // Only appid, mch_id and the sign are checked before the order is stored, while WeChat
        // Pay's unified order also requires fields such as nonce_str, notify_url and trade_type. A
        // missing or non-numeric total_fee makes parseInt throw, which Backend answers with a 500
        // rather than the FAIL XML WeChat Pay sends.
        backend.route("/pay/unifiedorder", request -> {
            Map<String, String> params = new TreeMap<>();
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.body)).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    params.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
                }
            }
            WeChat.App app = backend.weChat.app(params.get("appid"));
            if (app == null || !app.mchId.equals(params.get("mch_id"))
                    || !sign(new JSONObject(params), app.apiKey).equals(params.get("sign"))) {
                return new Backend.Answer(200, "<xml><return_code>FAIL</return_code><return_msg>sign error</return_msg></xml>");
            }
            Order order = new Order();
            order.appid = "10001";
            order.tradeId = params.get("out_trade_no");
            order.subject = params.get("body");
            order.userdata = params.get("attach");
            order.price = Integer.parseInt(params.get("total_fee"));
            order.payType = 11;
            orders.put(order.tradeId, order);
            // The success reply carries only the two codes and a random prepay_id, with no appid,
            // mch_id, nonce_str or sign as WeChat Pay's reply has.
            return new Backend.Answer(200, "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>"
                    + "<prepay_id>wx" + UUID.randomUUID().toString().replace("-", "") + "</prepay_id></xml>");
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
