/*
 * Central payment coordinator, kept as a lazily created singleton. init registers the agents by
 * pay type in insertion order, hooks order consumption from OrderManager and starts replenishment.
 * orderPay picks an agent, stamps a trade id, marks the order as begun and hands off. The agent
 * calls back into onPayFinish, which records the order state and posts the result to the game's
 * PayCallback on the UI thread. Replenished orders consumed later reach the same callback through
 * tryDispenseSingleSupplementResult.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.agents.AliPayAgent;
import com.brilavan.pay.agents.WeChatAgent;
import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.OrderPayState;
import com.brilavan.pay.bean.UnshippedOrder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 支付实现：创建并初始化支付代理，下单，分发结果，衔接订单补单
 */
public class PayManagerImpl {
    private static final String TAG = "pay-manager";
    private static final String KEY_CERTIFICATIONED = "pay_certificationed";
    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls share one object.
     */
    private static PayManagerImpl instance;

    public interface PayCallback {
        void onInitPayAgentFinish(BasePayAgent agent);

        void onPayFinish(PayParams params);
    }

    public interface TradeIdListener {
        void onFail();

        void onSuccess(PayParams payParams);
    }

    public interface CertificationListener {
        void onResult(boolean certificationed);
    }

    public interface InventoryCallback {
        void onGotInventoryFinish(PayParams params);
    }

    /**
     * Keyed by getPayType. LinkedHashMap keeps registration order, and that order decides which
     * initialized agent getDefaultPayType returns.
     */
    private final Map<Integer, BasePayAgent> agents = new LinkedHashMap<>();
    private PayCallback payCallback;
    private TradeIdListener tradeIdListener;
    private InventoryCallback inventoryCallback;
    private CertificationListener certificationListener;
    private Runnable gameExitCallback;
    private Runnable openExitGameCallback;
    /**
     * Set by orderPay only after an agent is found, so a failed lookup leaves the previous value
     * in place.
     */
    private int currentPayType;
    /**
     * Assigned by init and by both application hooks; openMarket dereferences it, so one of those
     * must run first.
     */
    private Context context;

    public static synchronized PayManagerImpl getInstance() {
        if (instance == null) {
            instance = new PayManagerImpl();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Agents are constructed on every call, but one whose type is already registered is
        // dropped, so a repeat init does not re-initialize existing agents.
        for (BasePayAgent agent : new BasePayAgent[]{new AliPayAgent(), new WeChatAgent()}) {
            if (!agents.containsKey(agent.getPayType())) {
                agents.put(agent.getPayType(), agent);
                // The boolean returned by init is ignored. Readiness is known only when the agent
                // later calls onInitFinish.
                agent.init(context);
            }
        }
        // Each consumed replenishment order reaches the game as a successful payment through this
        // listener.
        OrderManager.getInstance().addConsumeSuccessListener(new OrderManager.ConsumeSuccessListener() {
            @Override
            public void onConsumeSuccess(OrderConsumeResult result, UnshippedOrder order) {
                tryDispenseSingleSupplementResult(result, order);
            }
        });
        // Scheduled after the listener above is added, so consumptions triggered by replenishment
        // find it in place.
        OrderManager.getInstance().scheduleReplenishment();
    }

    public BasePayAgent getPayAgent(int payType) {
        return agents.get(payType);
    }

    public int getCurrentPayType() {
        return currentPayType;
    }

    /**
     * 默认支付方式：第一个已初始化的代理，没有时为 0
     */
    int getDefaultPayType() {
        // Iterates in registration order. If AliPayAgent and WeChatAgent are both ready,
        // AliPayAgent's type is returned; if only WeChatAgent is ready, its type is returned.
        for (BasePayAgent agent : agents.values()) {
            if (agent.isInited()) {
                return agent.getPayType();
            }
        }
        return 0;
    }

    /**
     * 下单：生成订单号并通知，交给对应支付方式（0 为默认）的代理
     */
    void orderPay(PayParams payParams) {
        // 0 means "use the default". If no agent is initialized, the default is also 0, which
        // finds no agent unless one reports type 0, and the request falls into the failure branch
        // below.
        int payType = payParams.getPayType() == 0 ? getDefaultPayType() : payParams.getPayType();
        BasePayAgent agent = agents.get(payType);
        if (agent == null) {
            LogUtil.e(TAG, "no pay agent for type " + payType);
            if (tradeIdListener != null) {
                tradeIdListener.onFail();
            }
            // Result 1 is failure. onPayFinish then records the state against the trade id still
            // on payParams, which is empty unless the caller set one, and notifies the game.
            payParams.setPayResult(1);
            payParams.setReason("no pay agent for type " + payType);
            onPayFinish(payParams);
            return;
        }
        payParams.setPayType(payType);
        currentPayType = payType;
        // The trade id is the app id, then epoch milliseconds, then a zero-padded four-digit
        // random number. For example, millis 123 and random 42 give app id + "123" + "0042".
        String tradeId = Utils.get_appid() + System.currentTimeMillis() + String.format("%04d", new Random().nextInt(10000));
        payParams.setTradeId(tradeId);
        // The order is registered as current and marked begun before the listener and the agent
        // run, so a result coming back from the agent finds a state to update.
        OrderManager.getInstance().setCurrentOrderId(tradeId);
        OrderManager.getInstance().modifyOrderState(tradeId, OrderPayState.STATE_PAY_BEGIN);
        if (tradeIdListener != null) {
            tradeIdListener.onSuccess(payParams);
        }
        // The activity is read from CoreManager at call time; the agent reports back through
        // BasePayAgent.onPayFinish.
        agent.pay(CoreManager.getInstance().getActivity(), payParams);
    }

    void onInitPayAgentFinish(final BasePayAgent agent) {
        LogUtil.i(TAG, "pay agent inited: " + agent.getPayType());
        if (payCallback != null) {
            // Posted to the UI thread so the game callback runs there, whatever thread the agent
            // finished on.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payCallback.onInitPayAgentFinish(agent);
                }
            });
        }
    }

    /**
     * 支付结果：记录订单状态（成功的订单补单时不再重复发货），清除计费临时数据，通知游戏
     */
    public void onPayFinish(PayParams payParams) {
        String tradeId = payParams.getTradeId();
        int result = payParams.getPayResult();
        OrderManager orders = OrderManager.getInstance();
        // 0 maps to success and 2 to cancel; anything else, including 1 or an unset -1, is
        // recorded as failure.
        orders.modifyOrderState(tradeId, result == 0 ? OrderPayState.STATE_PAY_SUCCESS
                : result == 2 ? OrderPayState.STATE_PAY_CANCEL : OrderPayState.STATE_PAY_FAILE);
        // A success is appended to the paid-but-not-consumed local record. It is skipped when
        // tradeId is empty because there is nothing to key it by.
        if (result == 0 && !TextUtils.isEmpty(tradeId)) {
            orders.appendeLocalOrderState(OrderManager.KEY_PAYSUCCESS_NOT_CONSUME, tradeId);
        }
        PayManager.getInstance().getPayGiftParam(tradeId, result == 0);
        notifyPayFinish(payParams);
    }

    private void notifyPayFinish(final PayParams payParams) {
        // With no callback set, the result is dropped; nothing is queued for a later setter.
        if (payCallback != null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payCallback.onPayFinish(payParams);
                }
            });
        }
    }

    public void onGotInventoryFinish(final PayParams payParams) {
        if (inventoryCallback != null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inventoryCallback.onGotInventoryFinish(payParams);
                }
            });
        }
    }

    /**
     * 补单消耗成功的订单作为一次成功支付发给游戏
     */
    public void tryDispenseSingleSupplementResult(OrderConsumeResult result, UnshippedOrder order) {
        // Only a successful consumption with both objects present is passed on; every other case
        // returns silently.
        if (order == null || result == null || !result.isConsumeSuccess()) {
            return;
        }
        // The keys match PayParams field names, so the map constructor fills the typed fields. A
        // price or id string that does not parse becomes 0.
        HashMap<String, String> values = new HashMap<>();
        values.put("payId", order.getPayId());
        values.put("payPrice", order.getPayPrice());
        values.put("payType", order.getPayType());
        values.put("payDesc", order.getPayDesc());
        values.put("tradeId", order.getOrderId());
        PayParams payParams = new PayParams(values);
        payParams.setPayResult(0);
        payParams.setReason(result.getNomalMsg());
        // The local record is removed before the game is notified, using the result's order id and
        // the order's own id.
        OrderManager.getInstance().removeLocalOrder(result.getOrderId(), order.getOrderId());
        notifyPayFinish(payParams);
    }

    /**
     * There is a single slot, so a later call replaces the earlier callback.
     */
    public void setPayResultCallback(PayCallback callback) {
        payCallback = callback;
    }

    public void setTradeIdListener(TradeIdListener listener) {
        tradeIdListener = listener;
    }

    public void setInventoryCallback(InventoryCallback callback) {
        inventoryCallback = callback;
    }

    public void applicationOnCreate(Application application) {
        context = application;
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        context = application;
    }

    public void activityOnCreate(Activity activity) {
        LogUtil.i(TAG, "activityOnCreate");
    }

    public void activityOnStart(Activity activity) {
        LogUtil.i(TAG, "activityOnStart");
    }

    public void activityOnResume(Activity activity) {
        OrderManager.getInstance().onResume();
    }

    public void activityOnPause(Activity activity) {
        LogUtil.i(TAG, "activityOnPause");
    }

    public void activityOnDestroy(Activity activity) {
        LogUtil.i(TAG, "activityOnDestroy");
    }

    public void activityOnNewIntent(Intent intent) {
        LogUtil.i(TAG, "activityOnNewIntent");
    }

    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "activityOnActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * 实名认证状态（本地记录）
     */
    public boolean isCertificationed() {
        // Reads a locally stored flag through MMKVUtils; it is false when never written.
        return MMKVUtils.getBoolean(KEY_CERTIFICATIONED, false);
    }

    /**
     * 没有实名认证渠道：以当前认证状态回调
     */
    public void openCertification(CertificationListener listener) {
        // The passed listener and the registered one both get the same stored value; nothing is
        // asked of the user.
        if (listener != null) {
            listener.onResult(isCertificationed());
        }
        if (certificationListener != null) {
            certificationListener.onResult(isCertificationed());
        }
    }

    public void setCCertificationListener(CertificationListener listener) {
        certificationListener = listener;
    }

    /**
     * 退出确认框总是可用
     */
    public boolean isExitGame() {
        return true;
    }

    /**
     * 退出确认框：确定后执行游戏的退出回调
     */
    public void openExitGame() {
        final Activity activity = CoreManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // Runs before the dialog is shown, even if the player then cancels.
        if (openExitGameCallback != null) {
            openExitGameCallback.run();
        }
        new AlertDialog.Builder(activity).setMessage("确定退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button runs the exit callback; the cancel button just
                        // closes the dialog.
                        if (gameExitCallback != null) {
                            gameExitCallback.run();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    public void setOnGameExitCallback(Runnable callback) {
        gameExitCallback = callback;
    }

    public void setOpenExitGameCallback(Runnable callback) {
        openExitGameCallback = callback;
    }

    /**
     * 没有更多游戏渠道
     */
    public boolean isMoreGame() {
        return false;
    }

    public void openMoreGame() {
        LogUtil.i(TAG, "more games: no channel");
    }

    /**
     * 评价：打开应用市场中本游戏的页面
     */
    public boolean openAppraise() {
        return openMarket("");
    }

    /**
     * 打开应用市场（指定包名时用该市场）中本游戏的页面
     */
    public boolean openMarket(String marketPkgName) {
        // Targets the market details page for this app's own package name, read from the stored
        // context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets startActivity work when the stored context is the Application rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty name leaves the intent unbound, so the system picks whichever market app
        // handles it.
        if (!TextUtils.isEmpty(marketPkgName)) {
            intent.setPackage(marketPkgName);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * vivo 特权游戏回调：没有 vivo 渠道，不会触发
     */
    public void setvivoPrivilegeGame(Runnable callback) {
        LogUtil.i(TAG, "vivo privilege game: no vivo channel");
    }
}
