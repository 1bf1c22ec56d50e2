/*
 * Exercises showPayFailDialog in two setups, each in its own sandbox. With both the WeChat and
 * Alipay agents ready, the dialog shows three visible buttons; clicking the third logs
 * pay_close_purchase_window and reports result 2 with an empty trade id. With only the default
 * agent ready, the failed order is placed again with pay type 10 and no dialog is left showing.
 * The failed helper builds the PayParams the game would pass back after a failed payment.
 */
package com.brilavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.StatsTestSupport;
import com.brilavan.wechatapp.WeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayFailDialogTest {

    /**
     * Builds a failed payment (result 1) for the given pay id, priced 600 with pay type 10. Pay
     * type 10 is the type the second test expects the retry to use.
     */
    private static PayParams failed(int payId) {
        PayParams params = new PayParams();
        params.setPayId(payId);
        params.setPayPrice(600);
        params.setPayType(10);
        params.setPayDesc("60 gold");
        params.setPayResult(1);
        return params;
    }

    @Test
    @Config(instrumentedPackages = "sandbox.paydialog.both") // own sandbox: the SDK's singletons start fresh
    public void withBothAgentsTheDialogOffersWeChatAlipayAndCancel() throws Exception {
        WeChatApp.install();
        SdkHost.start();
        SdkHost.await("wechat agent", () -> PayManagerImpl.getInstance().getPayAgent(11).isInited());
        PayTestSupport pay = PayTestSupport.listen();
        PayManager manager = PayManager.getInstance();

        // the order is still open (its gift parameters kept) when the game shows the dialog
        manager.orderPay(1, 600, 10, "g-60", "gold", 1, "3", "1", "", "1");
        manager.showPayFailDialog(SdkHost.activity, failed(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first child of the content view holds the buttons. Indices 0 to 2 must all be
        // visible, and index 2 is the one clicked.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, buttons.getChildAt(i).getVisibility());
        }
        buttons.getChildAt(2).performClick();
        assertTrue(StatsTestSupport.storedNames().contains("pay_close_purchase_window"));
        PayParams closed = null;
        // Callback results are discarded until one arrives with an empty trade id; the close is
        // expected to deliver that one.
        while (closed == null || closed.getTradeId().length() > 0) {
            closed = pay.await();
        }
        assertEquals(2, closed.getPayResult());
        assertTrue(!dialog.isShowing());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.paydialog.one") // own sandbox: the SDK's singletons start fresh
    public void withOneAgentTheOrderIsSentToItAgain() throws Exception {
        Backend backend = Backend.start();
        // With WeChat unconfigured, only the default agent is ready, so no choice dialog is
        // needed.
        backend.weChat.apps.clear(); // no WeChat config for this package: the WeChat agent never gets ready
        SdkHost.start();
        PayTestSupport pay = PayTestSupport.listen();
        Dialog before = ShadowDialog.getLatestDialog();
        PayManager.getInstance().showPayFailDialog(SdkHost.activity, failed(1));
        PayParams again = pay.await();
        assertEquals(10, again.getPayType());
        assertEquals(1, again.getPayId());
        assertEquals(2, again.getPayResult());
        assertTrue(backend.pay.orders.containsKey(again.getTradeId()));
        // Passes if no new dialog was created, or if the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
    }
}
