/*
 * Part of the backend replacement (see Backend): the SDK maker's WeChat app config server and WeChat's OAuth
 * API (api.weixin.qq.com). It registers WeChat apps per package, issues sign-in codes (the WeChat app stand-in
 * asks for one when a user approves), exchanges them for access and refresh tokens and serves the user info.
 */
package com.brilavan.backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChat {
    /** a WeChat open-platform app, as registered for a game package */
    public static class App {
        public final String appId, secret, mchId, apiKey, notifyUrl;

        public App(String appId, String secret, String mchId, String apiKey, String notifyUrl) {
            this.appId = appId;
            this.secret = secret;
            this.mchId = mchId;
            this.apiKey = apiKey;
            this.notifyUrl = notifyUrl;
        }
    }

    private static class Token {
        String openid;
        long expiresAt;
    }

    /** package name -> WeChat app */
    public final Map<String, App> apps = new ConcurrentHashMap<>();
    /** openid -> nickname of WeChat users */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public volatile int configRequests;
    /** the config server is down: it answers 503 with no body */
    public volatile boolean configDown;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    WeChat(Backend backend) {
        apps.put("com.vi.db", new App("wx5f3c2a1b0d9e8f7a", "3d5981a0f9460a867549432c67a3334f", "1900000109",
                "8e2b4c6d0f1a3b5c7d9e1f2a4b6c8d0e", "https://p.sdk.test/wxpay/notify"));
        users.put("o-player-1", "Player One");

        backend.route("/getWxApp/v3", request -> {
            configRequests++;
            if (configDown) {
                return new Backend.Answer(503, "");
            }
            String params = Stats.decodeValue(request);
            App app = apps.get(Backend.field(params, "package"));
            if (app == null) {
                return new Backend.Answer(200, "<xml><resultCode>1</resultCode></xml>");
            }
            return new Backend.Answer(200, "<xml><resultCode>0</resultCode><appid>" + app.appId + "</appid><mchid>"
                    + app.mchId + "</mchid><apikey>" + app.apiKey + "</apikey><appsecret>" + app.secret
                    + "</appsecret><notifyurl>" + app.notifyUrl + "</notifyurl></xml>");
        });
        backend.route("/sns/oauth2/access_token", request -> {
            App app = app(request.query.get("appid"));
            // A code here stays valid until used, whereas WeChat's lapse after five minutes; it is
            // removed before the secret is checked, so a failed call uses it up.
            String openid = codes.remove(String.valueOf(request.query.get("code")));
            if (app == null || !app.secret.equals(request.query.get("secret"))) {
                return error(40125, "invalid appsecret");
            }
            return openid == null ? error(40029, "invalid code") : tokens(openid);
        });
        backend.route("/sns/oauth2/refresh_token", request -> {
            // Refresh tokens here never expire, and an old one stays usable after a refresh;
            // WeChat's last 30 days.
            String openid = refreshTokens.get(String.valueOf(request.query.get("refresh_token")));
            if (app(request.query.get("appid")) == null || openid == null) {
                return error(40030, "invalid refresh_token");
            }
            return tokens(openid);
        });
        backend.route("/sns/userinfo", request -> {
            Token token = accessTokens.get(String.valueOf(request.query.get("access_token")));
            if (token == null || token.expiresAt < System.currentTimeMillis()) {
                return error(40001, "invalid access_token");
            }
            if (!token.openid.equals(request.query.get("openid"))) {
                return error(40003, "invalid openid");
            }
            // Apart from openid and nickname every field is fixed, and unionid is the openid with
            // a prefix, where WeChat returns the user's own data.
            return new Backend.Answer(200, new JSONObject().put("openid", token.openid)
                    .put("nickname", users.get(token.openid)).put("sex", 1).put("province", "Guangdong")
                    .put("city", "Shenzhen").put("country", "CN").put("headimgurl", "https://wx.qlogo.cn/" + token.openid)
                    .put("unionid", "u-" + token.openid).toString());
        });
    }

    /** a sign-in code for a user who approved the app's request (asked by the WeChat app stand-in) */
    public String issueCode(String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, openid);
        return code;
    }

    public App app(String appId) {
        for (App app : apps.values()) {
            if (app.appId.equals(appId)) {
                return app;
            }
        }
        return null;
    }

    private Backend.Answer tokens(String openid) throws Exception {
        Token token = new Token();
        token.openid = openid;
        token.expiresAt = System.currentTimeMillis() + 7200_000L;
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, token);
        refreshTokens.put(refresh, openid);
        return new Backend.Answer(200, new JSONObject().put("access_token", access).put("expires_in", 7200)
                .put("refresh_token", refresh).put("openid", openid).put("scope", "snsapi_userinfo")
                .put("unionid", "u-" + openid).toString());
    }

    private static Backend.Answer error(int code, String message) throws Exception {
        return new Backend.Answer(200, new JSONObject().put("errcode", code).put("errmsg", message).toString());
    }
}
