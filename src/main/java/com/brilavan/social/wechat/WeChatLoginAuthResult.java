/*
 * Carries WeChat's authorization reply in public fields that are set from outside. getHashMap
 * exports those five fields without calling super, so retCode and reason are left out.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialResult;

import java.util.HashMap;

/**
 * 微信授权应答
 */
public class WeChatLoginAuthResult extends SocialResult {
    public String code;
    public String state;
    public String url;
    public String lang;
    public String country;

    @Override
    public void getHashMap(HashMap<String, String> map) {
        map.put("code", code);
        map.put("state", state);
        map.put("url", url);
        map.put("lang", lang);
        map.put("country", country);
    }
}
