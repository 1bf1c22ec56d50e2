/*
 * Login result that combines a WeChat auth result with an access-token result. Both are created in
 * the constructor and never reassigned here, so the getters do not return null. getHashMap
 * flattens the auth fields, then the token fields, then the base-class fields into one
 * caller-supplied map.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialLoginResult;

import java.util.HashMap;

public class WeChatLoginResult extends SocialLoginResult {
	private WeChatLoginAuthResult authResult = null;
	private WeChatLoginAccessTokenResult accessTokenResult = null;
	
	public WeChatLoginResult(){
		authResult = new WeChatLoginAuthResult();
		accessTokenResult = new WeChatLoginAccessTokenResult();
	}
	
	public WeChatLoginAccessTokenResult getWeChatLoginAccessTokenResult(){
		return accessTokenResult;
	}
	public WeChatLoginAuthResult getWeChatLoginAuthResult(){
		return authResult;
	}
	

	@Override
	public void getHashMap(HashMap<String, String> map) {
		authResult.getHashMap(map);
		accessTokenResult.getHashMap(map);
		super.getHashMap(map);
	}
}
