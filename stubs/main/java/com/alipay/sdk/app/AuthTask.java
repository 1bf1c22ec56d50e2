/*
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app, not served on Maven Central): Alipay sign-in is
 * an outside service that can't run here. It checks the auth info the SDK passes and answers "not signed in"
 * (resultStatus 6001) unless a test's own call has signed a user in.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    private static String signedInUserId;

    public AuthTask(Activity activity) {
    }

    /** for a test's own call only: the Alipay user who signs in at the next authV2 */
    public static void signInForTest(String userId) {
        signedInUserId = userId;
    }

    /**
     * Answers at once from the auth string, whereas the real SDK shows Alipay's sign-in to the
     * user.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        String appId = field(authInfo, "app_id");
        if (appId.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "auth info without app_id");
            result.put("result", "");
        } else if (signedInUserId == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "user cancelled");
            result.put("result", "");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "success=true&result_code=200&app_id=" + appId + "&auth_code="
                    + UUID.randomUUID().toString().replace("-", "") + "&scope=kuaijie&target_id="
                    + field(authInfo, "target_id") + "&user_id=" + signedInUserId);
        }
        return result;
    }

    static String field(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }
}
