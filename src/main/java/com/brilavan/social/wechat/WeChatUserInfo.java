/*
 * Holds a WeChat user profile read from a JSON response and flattens it, together with the base
 * class's fields, into a string map. parse fills the fields only when the JSON has an "openid"
 * key, and it marks success through the base class's code and reason. The access token is not part
 * of that JSON, so setToken must be called before getHashMap for the "accesstoken" entry to be
 * non-null.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialUserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUserInfo extends SocialUserInfo {
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgUrl;
    private String unionid;
    private String openid;
    private String accessToken;

    @Override
    public void getHashMap(HashMap<String,String> value) {
        // The base class fills its entries first, so any key below that shares a name with a base
        // key replaces the base value.
        super.getHashMap(value);
        value.put("openid",openid);
        value.put("nickname",nickname);
        value.put("province",province);
        value.put("city",city);
        value.put("country",country);
        value.put("headimgUrl",headimgUrl);
        value.put("unionid",unionid);
        // sex is an int and is 0 until parse succeeds, so an unparsed object yields "0" here.
        value.put("sex",String.valueOf(sex));
        value.put("accesstoken",accessToken);
    }

    public boolean parse(String str) {
        boolean result = false;
        if (null != str && str.length() > 0) {
            try {
                JSONObject jobj = new JSONObject(str);
                // Only "openid" is checked up front. The other keys are read with
                // getString/getInt, which throw if a key is absent, so fields assigned before the
                // missing key stay set while the method returns false.
                if (jobj.has("openid")) {
                    openid = jobj.getString("openid");
                    nickname = jobj.getString("nickname");
                    sex = jobj.getInt("sex");
                    city = jobj.getString("city");
                    province = jobj.getString("province");
                    country = jobj.getString("country");
                    // The JSON key is all lowercase "headimgurl", but getHashMap writes it back as
                    // "headimgUrl".
                    headimgUrl = jobj.getString("headimgurl");
                    unionid = jobj.getString("unionid");
                    // The return code and reason are set only on success, so on failure they keep
                    // their earlier values.
                    setRetCode(1);
                    setReason("获取用户信息成功");
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setToken(String accesstoken) {
        this.accessToken = accesstoken;
    }

}
