/*
 * Holds WeChat's access-token reply. parseFrom fills the public fields from the JSON text and
 * records in localRetCode how the parse went, and getHashMap exports the token fields. A result
 * that parseFrom never touched keeps its default of ERR_HTTP.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 微信 access_token 应答
 */
public class WeChatLoginAccessTokenResult extends SocialResult {
    public enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_WX
    }

    public String accessToken;
    public String openid;
    public String refreshToken;
    public String scope;
    public String unionid;
    public long expiresIn;
    public long loginTimeMillis;
    public int errCode;
    public String errMsg;
    public LocalRetCode localRetCode = LocalRetCode.ERR_HTTP;

    /**
     * 解析微信返回的 JSON；成功时记录登录时间
     */
    public void parseFrom(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Any reply carrying errcode counts as an error. Only errCode and errMsg are filled,
            // and the token fields stay null.
            if (object.has("errcode")) {
                errCode = object.getInt("errcode");
                errMsg = object.optString("errmsg");
                localRetCode = LocalRetCode.ERR_WX;
                return;
            }
            // getString and getLong throw JSONException when a key is missing. So a reply lacking
            // any of these four keys ends as ERR_JSON, and fields read before the missing key may
            // already be set.
            accessToken = object.getString("access_token");
            expiresIn = object.getLong("expires_in");
            refreshToken = object.getString("refresh_token");
            openid = object.getString("openid");
            scope = object.optString("scope");
            unionid = object.optString("unionid");
            // The login time is stamped only after every required field has parsed.
            loginTimeMillis = System.currentTimeMillis();
            localRetCode = LocalRetCode.ERR_OK;
        } catch (JSONException e) {
            localRetCode = LocalRetCode.ERR_JSON;
        }
    }

    @Override
    public void getHashMap(HashMap<String, String> map) {
        // Does not call super, so retCode and reason are left out of the map and of toStr. Token
        // fields that are still null are put in as null values.
        map.put("accesstoken", accessToken);
        map.put("openid", openid);
        map.put("refreshtoken", refreshToken);
        map.put("unionid", unionid);
        map.put("expiresin", String.valueOf(expiresIn));
    }
}
