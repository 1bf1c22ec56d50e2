/*
 * Walks WeChatApi.login through its branches. With no WeChat app installed it fails with a reason.
 * An auth request with scope snsapi_userinfo, answered before errCode is set, gives result 2. A
 * successful sign-in gives an access token and an openid. A kept, unexpired token is reused
 * without a new request, and user info carries that token. An expired token is renewed with the
 * refresh token. Results go into one list read by awaitResult, and each step uses the token the
 * previous step left.
 */
package com.brilavan.social.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.brilavan.SdkHost;
import com.brilavan.wechatapp.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.wechatlogin") // own sandbox: the SDK's singletons start as in a new process
public class WeChatLoginTest {
    private final List<WeChatLoginResult> results = new ArrayList<>();

    private WeChatLoginResult awaitResult() throws Exception {
        SdkHost.await("login result", () -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Polls the installed app until the SDK has sent it an auth intent.
     */
    private Intent awaitRequest(WeChatApp weChat) throws Exception {
        Intent[] request = new Intent[1];
        SdkHost.await("auth request", () -> (request[0] = weChat.nextRequest()) != null);
        return request[0];
    }

    @Test
    public void loginThroughWeChatThenTokenUserInfoAndRefresh() throws Exception {
        SdkHost.start();
        SdkHost.await("server config", () -> !WeChatApi.MCH_ID.isEmpty());
        WeChatApi api = WeChatApi.getInstance();

        api.login(results::add);
        WeChatLoginResult notInstalled = awaitResult();
        assertEquals(0, notInstalled.getRetCode());
        assertEquals("微信登录授权失败，尚未安装微信！", notInstalled.getReason());

        WeChatApp weChat = WeChatApp.install();
        api.login(results::add);
        Intent request = awaitRequest(weChat);
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        // errCode has not been set to ERR_OK yet, and the test expects result 2 for this answer.
        weChat.answer(request);
        assertEquals(2, awaitResult().getRetCode());

        weChat.errCode = BaseResp.ErrCode.ERR_OK;
        api.login(results::add);
        weChat.answer(awaitRequest(weChat));
        WeChatLoginResult login = awaitResult();
        assertEquals(1, login.getRetCode());
        assertEquals("o-player-1", login.getWeChatLoginAccessTokenResult().openid);

        // a kept, unexpired login answers at once
        api.login(results::add);
        assertEquals(1, awaitResult().getRetCode());
        // When the kept token is reused, no intent reaches WeChat.
        assertNull(weChat.nextRequest());

        WeChatUserInfo[] user = new WeChatUserInfo[1];
        api.updateUserInfo(info -> user[0] = info);
        SdkHost.await("user info", () -> user[0] != null);
        java.util.HashMap<String, String> fields = new java.util.HashMap<>();
        user[0].getHashMap(fields);
        assertEquals("Player One", fields.get("nickname"));
        assertEquals(login.getWeChatLoginAccessTokenResult().accessToken, fields.get("accesstoken"));

        // expired, within 30 days: refreshed with the refresh token, no new sign-in
        String oldToken = login.getWeChatLoginAccessTokenResult().accessToken;
        // Moving loginTimeMillis back three hours makes the token count as expired. Because the
        // returned result is edited in place, this works only while the SDK keeps that same
        // object.
        login.getWeChatLoginAccessTokenResult().loginTimeMillis -= 3 * 3600_000L;
        api.login(results::add);
        WeChatLoginResult refreshed = awaitResult();
        assertEquals(1, refreshed.getRetCode());
        assertNotEquals(oldToken, refreshed.getWeChatLoginAccessTokenResult().accessToken);
        // The refresh goes to the server only; no new sign-in intent is sent.
        assertNull(weChat.nextRequest());
    }
}
