/*
 * Drives the orderPay overloads through the WeChat agent (pay type 11), with the WeChatApp
 * installed in the sandbox answering each pay request. answerNextRequest waits for the next intent
 * the SDK sends, sets the answer code and replies. PayTestSupport then collects the result: cancel
 * gives 2, OK gives 0 and a common error gives 1. Along the way the test checks the backend's
 * stored order, the pay_charge map kept through SPUtil, and the last stored stats event. Each
 * order's result is awaited before the next order starts, since results queue up in order.
 */
package com.brilavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.social.wechat.WeChatApi;
import com.brilavan.tj.StatsTestSupport;
import com.brilavan.wechatapp.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.wechatpay") // own sandbox: the SDK's singletons start as in a new process
public class WeChatPayTest {
    private WeChatApp weChat;

    private Intent answerNextRequest(int errCode) throws Exception {
        // A one-element array lets the lambda keep the request it polled, because lambdas capture
        // only effectively final locals.
        Intent[] request = new Intent[1];
        SdkHost.await("pay request", () -> (request[0] = weChat.nextRequest()) != null);
        weChat.errCode = errCode;
        weChat.answer(request[0]);
        return request[0];
    }

    @Test
    public void overloadsOrderThroughTheWeChatAgentAndTheAppAnswers() throws Exception {
        weChat = WeChatApp.install();
        Backend backend = SdkHost.start();
        SdkHost.await("wechat agent", () -> PayManagerImpl.getInstance().getPayAgent(11).isInited());
        PayTestSupport pay = PayTestSupport.listen();
        PayManager manager = PayManager.getInstance();

        // fee file description; unified order -> PayReq at WeChat -> cancelled
        manager.orderPay(1, 600, 11, "", "custom-1");
        Intent request = answerNextRequest(BaseResp.ErrCode.ERR_USER_CANCEL);
        // The prepay id and partner id are read from the PayReq intent's extras. The partner id
        // must equal the merchant id loaded at start.
        assertTrue(request.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals(WeChatApi.MCH_ID, request.getStringExtra("_wxapi_payreq_partnerid"));
        PayParams cancelled = pay.await();
        assertEquals(2, cancelled.getPayResult());
        // The empty description is replaced by the fee file's subject and price for id 1.
        assertEquals("60 gold", backend.pay.orders.get(cancelled.getTradeId()).subject);
        assertEquals(600, backend.pay.orders.get(cancelled.getTradeId()).price);

        // with the local fee config: price from the fee file, pay_purchase tracked, the pay-charge entry kept
        // for the reported trade id and cleared when paid
        HashMap<String, String> gift = new HashMap<>();
        gift.put("id", "2");
        // The price of 1 in the map is not used: the paid result below reports 3000, the fee file
        // price for id 2.
        gift.put("price", "1");
        gift.put("payType", "11");
        gift.put("giftId", "g-330");
        String[] tradeId = new String[1];
        manager.orderPay(1, gift);
        // The trade id is read from the pay_charge entry the SDK stores while the order waits for
        // WeChat. The entry is checked before answering, since it is cleared once the order is
        // paid.
        SdkHost.await("trade id", () -> (tradeId[0] = lastTradeId()) != null);
        assertEquals("g-330", SPUtil.getHashMapData("pay_charge").get(tradeId[0]).get("gift_id"));
        answerNextRequest(BaseResp.ErrCode.ERR_OK);
        PayParams paid = pay.await();
        assertEquals(0, paid.getPayResult());
        assertEquals(3000, paid.getPayPrice());
        assertEquals(tradeId[0], paid.getTradeId());
        // Once the order is paid, no pay_charge entry remains for its trade id.
        assertNull(SPUtil.getHashMapData("pay_charge").get(tradeId[0]));
        List<JSONObject> events = StatsTestSupport.storedEvents();
        // The purchase event is expected to be the last one stored; gift_price is stored as a
        // string.
        JSONObject purchase = events.get(events.size() - 1);
        assertEquals("pay_purchase", purchase.getString("event_name"));
        assertEquals("3000", purchase.getString("gift_price"));

        HashMap<String, Object> map = new HashMap<>();
        map.put("id", 3);
        map.put("price", 1800);
        map.put("payType", 11);
        // An overload taking a map of Object values. ERR_COMM is expected to give result 1.
        manager.orderPay(map);
        answerNextRequest(BaseResp.ErrCode.ERR_COMM);
        assertEquals(1, pay.await().getPayResult());

        // the statistics overload tracks pay_purchase and pays the given price with the given pay type
        manager.orderPay(1, 900, 11, "g-60", "gold", 1, "7", "1", "", "1");
        answerNextRequest(BaseResp.ErrCode.ERR_USER_CANCEL);
        PayParams unpaid = pay.await();
        assertEquals(2, unpaid.getPayResult());
        assertEquals(11, unpaid.getPayType());
        assertEquals(900, backend.pay.orders.get(unpaid.getTradeId()).price);
        // The pay_charge entry keeps the level id passed as the seventh argument ("7").
        assertEquals("7", SPUtil.getHashMapData("pay_charge").get(unpaid.getTradeId()).get("level_id"));

        // a gift map without payType pays with the default agent (Alipay: unpaid here)
        gift.remove("payType");
        // Without payType the default agent, type 10, takes the order, while the price still comes
        // from the fee file (3000).
        manager.orderPay(1, gift);
        PayParams byDefault = pay.await();
        assertEquals(10, byDefault.getPayType());
        assertEquals(3000, byDefault.getPayPrice());
    }

    /**
     * Returns the first key of pay_charge, or null while the map is missing or empty. With a
     * single entry, that key is the new trade id.
     */
    private static String lastTradeId() {
        HashMap<String, HashMap<String, String>> charge = SPUtil.getHashMapData("pay_charge");
        return charge == null || charge.isEmpty() ? null : charge.keySet().iterator().next();
    }
}
