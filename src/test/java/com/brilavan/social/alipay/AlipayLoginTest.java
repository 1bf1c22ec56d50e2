/*
 * Checks Alipay login through the social agent with id 8. Without a sign-in answer, login reports
 * 0 and the openid is empty. After a sign-in it reports 1, and the openid is the user id that
 * Alipay returned. When the backend's key for app 10001 changes, login reports 0 again. userOf
 * asks the agent for user info and copies it into a map.
 */
package com.brilavan.social.alipay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.AuthTask;
import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.social.BaseSocialAgent;
import com.brilavan.social.SocialManager;
import com.brilavan.social.SocialResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.alipaylogin") // own sandbox: the SDK's singletons start as in a new process
public class AlipayLoginTest {
    private final List<SocialResult> results = new ArrayList<>();

    private SocialResult awaitResult() throws Exception {
        SdkHost.await("login result", () -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * updateUserInfo delivers into the same results list as login, so results must be taken in the
     * order the calls were made.
     */
    private HashMap<String, String> userOf(BaseSocialAgent alipay) throws Exception {
        alipay.updateUserInfo(results::add);
        HashMap<String, String> user = new HashMap<>();
        awaitResult().getHashMap(user);
        return user;
    }

    @Test
    public void serverAuthInfoThenAlipaySignInGivesTheUser() throws Exception {
        Backend backend = SdkHost.start();
        BaseSocialAgent alipay = SocialManager.getInstance().getAgent(8);

        alipay.login(results::add);
        assertEquals(0, awaitResult().getRetCode());
        assertEquals("", userOf(alipay).get("openid"));

        // Alipay's answer ends with the user id
        AuthTask.signInForTest("2088000000000001");
        alipay.login(results::add);
        SocialResult login = awaitResult();
        assertEquals(1, login.getRetCode());
        assertEquals("2088000000000001", userOf(alipay).get("openid"));

        // a request the server can't verify gets no auth info, so no result
        backend.pay.appKeys.put("10001", "another key");
        alipay.login(results::add);
        assertEquals(0, awaitResult().getRetCode());
        // Clears the scripted sign-in answer.
        AuthTask.signInForTest(null);
    }
}
