/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served on Maven Central): Alipay billing is an
 * outside service that can't run here. It checks the order string the SDK passes and answers unpaid
 * (resultStatus 6001) unless a test's own call has set the next payment paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** for a test's own call only: whether the user pays the orders that follow */
    public static void payForTest(boolean pay) {
        paid = pay;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String tradeNo = AuthTask.field(orderInfo, "out_trade_no");
        if (AuthTask.field(orderInfo, "app_id").isEmpty() || tradeNo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "order info without app_id or out_trade_no");
            result.put("result", "");
        } else if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "user cancelled");
            result.put("result", "");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"" + tradeNo
                    + "\",\"total_amount\":\"" + AuthTask.field(orderInfo, "total_amount") + "\"}}");
        }
        return result;
    }
}
