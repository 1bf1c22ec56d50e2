/*
 * Payment front end for a game: it forwards Activity and Application lifecycle calls and feature
 * calls (exit, certification, market, more games) to PayManagerImpl, and places orders through
 * PayManagerNative. A purchase with statistics builds a gift map in tempPayMap, sends a
 * "pay_purchase" event through TJManager, registers a trade-id listener and then places the order.
 * When the listener gets a trade id, the map is stored in payMap under that id, and the whole of
 * payMap is saved through SPUtil under "pay_charge". getPayGiftParam later reads that entry back
 * and drops it on success. The blocking queries run on a new thread while the caller waits on a
 * CountDownLatch.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.router.service.PayCommonService;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.agents.AliPayAgent;
import com.brilavan.pay.agents.WeChatAgent;
import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.UnshippedOrder;
import com.brilavan.tj.TJManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理器
 */

public class PayManager extends SingletonParent {
    /**
     * Maps each trade id to its gift-statistics map. It is reloaded from SPUtil key "pay_charge"
     * whenever it is null or empty, both in putPayMap and in getPayGiftParam, and every write
     * saves all entries again.
     */
    private HashMap<String, HashMap<String, String>> payMap = new HashMap<>();
    /**
     * Gift map of the purchase now in progress. Each statistics orderPay replaces it, and
     * clearOrderTempInfo and getPayGiftParam empty it. The trade-id listeners read this field when
     * they are called back, so they store whatever map it holds at that moment.
     */
    private HashMap<String, String> tempPayMap = new HashMap<String, String>();

    public static PayManager getInstance() {
        return SingletonParent.getInstance(PayManager.class);
    }

    /**
     * 在游戏的Activity.onActivityResult中调用
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This hook and the other lifecycle hooks below pass their arguments unchanged to the
        // PayManagerImpl instance.
        PayManagerImpl.getInstance().activityOnActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 在游戏的Activity.onCreate中调用
     *
     * @param activity
     */
    public void activityOnCreate(Activity activity) {
        PayManagerImpl.getInstance().activityOnCreate(activity);
    }

    /**
     * 在游戏的Activity.onDestroy中调用
     *
     * @param activity
     */
    public void activityOnDestroy(Activity activity) {
        PayManagerImpl.getInstance().activityOnDestroy(activity);
    }

    public void activityOnNewIntent(Intent intent) {
        PayManagerImpl.getInstance().activityOnNewIntent(intent);
    }

    /**
     * 在游戏的Activity.onPause中调用
     *
     * @param activity
     */
    public void activityOnPause(Activity activity) {
        PayManagerImpl.getInstance().activityOnPause(activity);
    }

    /**
     * 在游戏的Activity.onResume中调用
     *
     * @param activity
     */
    public void activityOnResume(Activity activity) {
        PayManagerImpl.getInstance().activityOnResume(activity);
    }

    /**
     * 在游戏的Activity.onStart中调用
     *
     * @param activity
     */
    public void activityOnStart(Activity activity) {
        PayManagerImpl.getInstance().activityOnStart(activity);
    }

    /**
     * 在游戏的Application.attachBaseContext中调用
     *
     * @param application
     * @param base
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        PayManagerImpl.getInstance().applicationAttachBaseContext(application, base);
    }

    /**
     * 在游戏的Aplication.onCreate中调用
     *
     * @param application
     */
    public void applicationOnCreate(Application application) {
        PayManagerImpl.getInstance().applicationOnCreate(application);
    }

    /**
     * 通知订单查询结果，result为0表示成功，否则为失败
     *
     * @param tradeId
     * @param result
     */
    void notifyOrderResult(String tradeId, int result) {
        // Folds every non-zero code into 1, so 0 stays 0 and both 1 and 5 become 1.
        int payResult = result == 0 ? 0 : 1;
        PayParams payParams = OrderManager.getInstance().getPayParams(tradeId);
        if (payParams != null) {
            payParams.setPayResult(payResult);
            PayManagerImpl.getInstance().onGotInventoryFinish(payParams);
            return;
        }
        // When OrderManager has no params for this trade id, a bare PayParams with only the
        // description, trade id and result is still sent, so onGotInventoryFinish is called in
        // both cases.
        PayParams emptyParams = new PayParams();
        emptyParams.setPayDesc("sdk没有该笔订单记录");
        emptyParams.setTradeId(tradeId);
        emptyParams.setPayResult(payResult);
        PayManagerImpl.getInstance().onGotInventoryFinish(emptyParams);
        LogUtil.i("PayManager", "sdk没有该笔订单记录");
    }

    /**
     * 手动校验订单ID
     *
     * @param orderId
     */
    public void checkOrderId(final String orderId) {
        // An empty id returns with no request and no notification; a null id would throw
        // NullPointerException here.
        if (orderId.length() <= 0) {
            return;
        }

        // The network query runs off the caller's thread, and its result comes back only through
        // notifyOrderResult, called from this thread.
        new Thread() {
            @Override
            public void run() {
                String type = "c";
                String action = "/pay/queryOrder/v3?value=";
                final String URL = Utils.getHostUrl(type, action);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);

                    // The request JSON {"orderId": ...} is Base64-encoded with Base64Util and
                    // appended as the value query parameter.
                    String url = URL + Base64Util.encode(jsonObject.toString());
                    String ret = new HttpClient().get(url).getBody();
                    // An empty or null response body ends the thread without any notification.
                    if (!TextUtils.isEmpty(ret)) {
                        jsonObject = new JSONObject(ret);
                        // Success needs res equal to "1" (case ignored), a data field holding a
                        // JSON string that is parsed a second time, and orderstatus equal to
                        // SUCCESS in that data.
                        if (jsonObject.has("res") && jsonObject.getString("res").equalsIgnoreCase("1") && jsonObject.has("data")) {
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            if (data.has("orderstatus") && data.getString("orderstatus").equalsIgnoreCase("SUCCESS")) {
                                notifyOrderResult(orderId, 0);
                                return;
                            }
                        } else {
                            LogUtil.i("PayManager", ret);
                        }

                        // Reached when res is not "1" or the order status is not SUCCESS; both
                        // cases are reported as failure (1).
                        notifyOrderResult(orderId, 1);
                    }
                } catch (JSONException e) {
                    // A malformed response is also reported as failure, so the caller still gets a
                    // result.
                    e.printStackTrace();
                    notifyOrderResult(orderId, 1);
                }

            }
        }.start();
    }

    public void clearOrderTempInfo() {
        LogUtil.d("pay-manager", "缓存临时数据，clearOrderTempInfo");
        this.tempPayMap.clear();
    }

    /**
     * 消耗商品
     *
     * @param tradeId 订单编号
     */
    public String consumeOrderLocked(final String tradeId) {
        // Blocks the caller until the worker thread has run consumePayOrderInternal. It returns
        // the result as a JSON string, "" when that result is null, and null when building the
        // JSON throws, because ret[0] is then never set.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the anonymous Runnable write the result, since captured locals
        // must be final.
        final String[] ret = new String[1];
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderConsumeResult consumeResult = OrderManager.getInstance().consumePayOrderInternal(tradeId);
                    if (consumeResult != null) {
                        JSONObject result = new JSONObject();
                        result.put("errorMsg", consumeResult.getErrorMsg());
                        result.put("nomalMsg", consumeResult.getNomalMsg());
                        result.put("consumeSuccess", consumeResult.isConsumeSuccess());
                        result.put("orderId", consumeResult.getOrderId());
                        result.put("resultCode", consumeResult.getResultCode());
                        ret[0] = result.toString();
                    } else {
                        ret[0] = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Counting down in finally frees the waiting caller even when building the
                    // JSON throws.
                    latch.countDown();
                }
            }
        });
        task.start();

        try {
            // There is no timeout, so the caller waits as long as the consume call takes. If the
            // caller is interrupted, it returns whatever ret[0] holds then, which may still be
            // null.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtil.d("pay-manager", "consumeOrderLocked 订单消耗结果 ==> " + ret[0]);
        return ret[0];
    }

    /**
     * 获取默认的计费信息
     *
     * @return
     */
    public FeeInfo getDefaultFeeInfo() {
        // Returns null when no agent exists for the default pay type.
        return getFeeInfo(getDefaultPayType());
    }

    /**
     * 获取默认的支付类型
     *
     * @return
     */
    public int getDefaultPayType() {
        return PayManagerNative.getDefaultPayType();
    }

    /**
     * 获取计费信息
     *
     * @param payType
     * @return
     */
    public FeeInfo getFeeInfo(int payType) {
        BasePayAgent agent = PayManagerImpl.getInstance().getPayAgent(payType);
        // Returns null when PayManagerImpl has no agent for this payType.
        return agent != null ? agent.getFeeInfo() : null;
    }

    /**
     * 获取应用市场类型
     *
     * @return
     */
    public int getMarketType() {
        return PayManagerNative.getMarketType();
    }

    /**
     * Returns the live field, not a copy, so callers that change the map change tempPayMap.
     */
    public HashMap<String, String> getOrderTempInfo() {
        LogUtil.d("pay-manager", "缓存临时数据，getOrderTempInfo");
        return this.tempPayMap;
    }

    /**
     * Gets the gift map stored for orderId, or null when there is none. When isSuccess is true,
     * the entry is also removed and the remaining entries are saved again; when it is false, the
     * stored entry is kept for a later call.
     */
    public HashMap<String, String> getPayGiftParam(String orderId, boolean isSuccess) {
        LogUtil.d("pay-manager", "清除临时数据 tradeId = " + orderId);
        // The in-progress map is emptied on every call, whether the payment succeeded or not.
        this.tempPayMap.clear();
        if (payMap == null || payMap.isEmpty()) {
            payMap = SPUtil.getHashMapData("pay_charge");
            LogUtil.d("pay-manager", "payMap = null 本地数据初始化");
            // Nothing is stored, so the method returns null and payMap stays null; putPayMap later
            // replaces null with a new map.
            if (payMap == null) {
                return null;
            }
        }

        HashMap<String, String> pGiftParamsMap = payMap.get(orderId);
        if (isSuccess) {
            LogUtil.d("pay-manager", "删除本地订单信息 tradeId " + orderId);
            payMap.remove(orderId);
            // Each remaining entry is wrapped in a JSONObject before saving. The save also runs
            // when payMap has become empty, which stores an empty map.
            HashMap<String, JSONObject> pGiftParamsMapLocal = new HashMap<>();
            for (String tradeIdLocal : payMap.keySet()) {
                HashMap<String, String> pGiftParams = payMap.get(tradeIdLocal);
                pGiftParamsMapLocal.put(tradeIdLocal, new JSONObject(pGiftParams));
            }
            SPUtil.putHashMapData("pay_charge", pGiftParamsMapLocal);
        }
        LogUtil.d("pay-manager", "清除临时数据2 payMap size " + payMap.size());
        return pGiftParamsMap;
    }

    /**
     * 获取运营商类型
     *
     * @return
     */
    public int getPayOperator() {
        return PayManagerNative.getPayOperator();
    }

    /**
     * 查询待发货订单列表
     *
     * @return 返回数据包括code  = 200 / -1，orders json数据
     */
    public String getUnshippedOrderList() {
        // Blocks the caller until the worker finishes. It returns {"code":200,"orders":[...]} with
        // one object per unshipped order, or code -1 and an empty array when the list is null or
        // empty; on JSONException it returns null.
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] ret = new String[1];
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    List<UnshippedOrder> orders = OrderManager.getInstance().queryUnshippedOrder();
                    try {
                        if (orders != null && orders.size() != 0) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < orders.size(); i++) {
                                JSONObject object = new JSONObject();
                                object.put("orderId", orders.get(i).getOrderId());
                                object.put("expireTime", orders.get(i).getExpireTime());
                                object.put("tradeState", orders.get(i).getTradeState());
                                object.put("payDesc", orders.get(i).getPayDesc());
                                object.put("payId", orders.get(i).getPayId());
                                object.put("payPrice", orders.get(i).getPayPrice());
                                object.put("payType", orders.get(i).getPayType());
                                // The array index follows the loop index, so the output order
                                // matches the list from OrderManager.
                                array.put(i, object);
                            }
                            jsonObject.put("code", 200);
                            jsonObject.put("orders", array);
                        } else {
                            jsonObject.put("code", -1);
                            jsonObject.put("orders", new JSONArray());
                        }
                        ret[0] = jsonObject.toString();
                    } catch (JSONException jsonException) {
                        LogUtil.d("pay-manager", "jsonException ==> " + jsonException.toString());
                    }
                } finally {
                    // The countdown sits in finally, so the caller is released even if
                    // queryUnshippedOrder throws.
                    latch.countDown();
                }
            }
        });
        task.start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtil.d("pay-manager", "getUnshippedOrderList ==> " + ret[0]);
        return ret[0];
    }

    /**
     * 在游戏的Application.onCreate调用后调用
     *
     * @param context
     */
    public void init(Context context) {
        PayManagerImpl.getInstance().init(context);
    }

    /**
     * 是否已通过实名认证
     *
     * @return
     */
    public boolean isCertificationed() {
        return PayManagerImpl.getInstance().isCertificationed();
    }

    /**
     * 是否已经开启退出确认
     *
     * @return
     */
    public boolean isExitGame() {
        return PayManagerImpl.getInstance().isExitGame();
    }

    /**
     * 是否已开启更多游戏
     *
     * @return
     */
    public boolean isMoreGame() {
        return PayManagerImpl.getInstance().isMoreGame();
    }

    /**
     * 打开游戏评价
     */
    public boolean openAppraise() {
        return PayManagerImpl.getInstance().openAppraise();
    }

    /**
     * 打开实名认证
     */
    public void openCertification(PayManagerImpl.CertificationListener certificationListener) {
        PayManagerImpl.getInstance().openCertification(certificationListener);
    }

    /**
     * 打开游戏退出确认框
     */
    public void openExitGame() {
        PayManagerImpl.getInstance().openExitGame();
    }

    /**
     * 打开应用市场
     */
    public boolean openMarket(String marketPkgName) {
        return PayManagerImpl.getInstance().openMarket(marketPkgName);
    }

    /**
     * 打开游戏更多
     */
    public void openMoreGame() {
        PayManagerImpl.getInstance().openMoreGame();
    }

    /**
     * 应用开发商品充值
     *
     * @param payId 商品编号
     */
    public void orderPay(int payId) {
        // Passes an empty description to the overload that looks up the price in the default fee
        // info.
        orderPay(payId, "");
    }

    /**
     * 应用开发商品充值
     *
     * @param payId 商品编号
     * @param FEE   商品价格
     */
    public void orderPay(int payId, int FEE) {
        // Uses the default pay type and an empty description.
        orderPay(payId, FEE, getDefaultPayType(), "");
    }

    /**
     * @param payId
     * @param FEE
     * @param payType
     * @param payDesc
     */
    public void orderPay(int payId, int FEE, int payType, String payDesc) {
        orderPay(payId, FEE, payType, payDesc, "");
    }

    /**
     * @param payId
     * @param FEE
     * @param payType
     * @param payDesc
     * @param customData
     */
    public void orderPay(int payId, int FEE, int payType, String payDesc, String customData) {
        // The numeric overloads all end here, in the native order call.
        PayManagerNative.orderPay(payId, FEE, payType, payDesc, customData);
    }

    /**
     * 带统计的支付
     *
     * @param payId
     * @param FEE
     * @param payType
     * @param gift_id
     * @param gift_type
     * @param gift_num
     * @param level_id
     * @param token_type
     * @param payDesc
     * @param payPush
     */
    public void orderPay(int payId, int FEE, int payType, String gift_id, String gift_type, int gift_num, String level_id,
                         String token_type, String payDesc, String payPush) {
        Log.d("pay-manager", "支付统计，orderPay");
        // The steps run in this order: build the gift map, add a timestamp, send the event,
        // register the listener, place the order. The listener is registered before the order is
        // placed so it can catch that order's trade id.
        tempPayMap = buildGiftParamMap(payId, FEE, payType, gift_id, gift_type, gift_num, level_id, token_type);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", Utils.get_appid());
        params.put("pid", Utils.get_prjid());
        params.put("gift_id", gift_id);
        params.put("gift_type", gift_type);
        // The event reports the total FEE as gift_price, while buildGiftParamMap stores the
        // per-unit price under the same key.
        params.put("gift_price", FEE + "");
        params.put("gift_num", gift_num + "");
        params.put("token_type", token_type);
        params.put("pay_sdk", payType + "");
        params.put("level_id", level_id);
        params.put("pay_push", payPush);
        //增加时间戳
        String now = String.valueOf(System.currentTimeMillis());
        // The timestamp goes only into the stored gift map, not into the event params.
        tempPayMap.put("order_timestamp", now);

        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_purchase", params);

        setTradeIdListener(new PayManagerImpl.TradeIdListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(PayParams payParams) {
                String tradeId = payParams.getTradeId();
                LogUtil.d("pay-manager", "获取订单回调 tradeId = " + tradeId);
                // Trade ids that are null or only one character long are ignored.
                if (tradeId != null && tradeId.length() > 1) {
                    LogUtil.d("pay-manager", "orderPay tempPayMap");
                    if (tempPayMap != null && !tempPayMap.isEmpty()) {
                        tempPayMap.put("order_id", tradeId);
                        LogUtil.d("pay-manager", "添加 tradeId = " + tradeId);
                        // putPayMap stores a clone, so later changes to tempPayMap do not alter
                        // this order's stored entry.
                        putPayMap(tradeId, tempPayMap);
                    }
                }
            }
        });

        //内购统计
        LogUtil.d("pay-manager", "orderPay 内购统计");
        // payPush goes only into the event; the order itself goes through the four-argument
        // overload with customData "".
        orderPay(payId, FEE, payType, payDesc);
    }

    /**
     * 应用开发商品充值
     *
     * @param payId   商品编号
     * @param FEE     商品价格
     * @param payDesc
     */
    public void orderPay(int payId, int FEE, String payDesc) {
        orderPay(payId, FEE, getDefaultPayType(), payDesc);
    }

    /**
     * 应用开发商品充值
     *
     * @param payId   商品编号
     * @param payDesc
     */
    public void orderPay(int payId, String payDesc) {
        // If either the fee info or the item for payId is missing, nothing is ordered and nothing
        // is reported.
        FeeInfo feeInfo = getDefaultFeeInfo();
        if (feeInfo != null) {
            FeeInfo.FeeItem feeItem = feeInfo.getFeeItem(payId);
            if (feeItem != null) {
                orderPay(payId, feeItem.getPrice(), getDefaultPayType(), payDesc);

            }
        }
    }

    /**
     * 应用开发商品充值
     *
     * @param isUse
     * @param payGiftParamsMap
     */
    public void orderPay(int isUse, HashMap<String, String> payGiftParamsMap) {
        LogUtil.d("PayLog", "支付统计，orderPay");
        // Missing keys fall back to defaults: id and price become 0, payType becomes the default
        // type, giftNum becomes 1, payPush becomes "1", and the other strings become "". A value
        // that is not numeric makes Integer.parseInt throw NumberFormatException.
        int id = Integer.parseInt(payGiftParamsMap.get("id") == null ? "0" : payGiftParamsMap.get("id"));
        LogUtil.d("PayLog", "支付统计，orderPay id = " + id);
        int price = Integer.parseInt(payGiftParamsMap.get("price") == null ? "0" : payGiftParamsMap.get("price"));
        LogUtil.d("pay-manager", "支付统计，orderPay giftPrice = " + price);
        int paySdk = Integer.parseInt(payGiftParamsMap.get("payType") == null ? getDefaultPayType() + "" : payGiftParamsMap.get("payType"));
        LogUtil.d("pay-manager", "支付统计，orderPay paySdk = " + paySdk);
        String giftId = payGiftParamsMap.get("giftId") == null ? "" : payGiftParamsMap.get("giftId");
        LogUtil.d("pay-manager", "支付统计，orderPay giftId = " + giftId);
        String giftType = payGiftParamsMap.get("giftType") == null ? "" : payGiftParamsMap.get("giftType");
        int giftNum = Integer.parseInt(payGiftParamsMap.get("giftNum") == null ? "1" : payGiftParamsMap.get("giftNum"));
        LogUtil.d("pay-manager", "支付统计，orderPay giftNum = " + giftNum);
        String levelId = payGiftParamsMap.get("levelId") == null ? "" : payGiftParamsMap.get("levelId");
        LogUtil.d("pay-manager", "支付统计，orderPay levelId = " + levelId);
        String tokenType = payGiftParamsMap.get("tokenType") == null ? "" : payGiftParamsMap.get("tokenType");
        LogUtil.d("pay-manager", "支付统计，orderPay tokenType = " + tokenType);
        String userdata = payGiftParamsMap.get("userdata") == null ? "" : payGiftParamsMap.get("userdata");
        LogUtil.d("PayLog", "支付统计，orderPay userdata = " + userdata);
        String payDesc = payGiftParamsMap.get("payDesc") == null ? "" : payGiftParamsMap.get("payDesc");
        LogUtil.d("PayLog", "支付统计，orderPay payDesc = " + payDesc);
        String payCode = payGiftParamsMap.get("payCode") == null ? "" : payGiftParamsMap.get("payCode");
        LogUtil.d("PayLog", "支付统计，orderPay payCode = " + payCode);
        String custom = payGiftParamsMap.get("custom") == null ? "" : payGiftParamsMap.get("custom");
        LogUtil.d("PayLog", "支付统计，orderPay custom = " + custom);
        String payPush = payGiftParamsMap.get("payPush") == null ? "1" : payGiftParamsMap.get("payPush");
        LogUtil.d("PayLog", "支付统计，orderPay pay_push = " + payPush);

        // When isUse is 0, the values are used as given. Any other value takes the price and
        // payCode from the local fee item for id. A missing item stops the method before any event
        // or order, while missing fee info lets the given values go through.
        if (isUse == 0) {
            LogUtil.d("PayLog", "不使用本地计费配置支付 isUse = " + isUse);
        } else {
            LogUtil.d("PayLog", "使用本地计费配置支付 isUse = " + isUse);
            FeeInfo feeInfo = getDefaultFeeInfo();
            if (feeInfo != null) {
                FeeInfo.FeeItem feeItem = feeInfo.getFeeItem(id);
                if (feeItem == null) {
                    LogUtil.d("PayLog", "本地未找到配置，请检查！！！");
                    return;
                }
                price = feeItem.getPrice();
                String payCodeTemp = feeItem.getCode();
                // These are written back into the caller's map, so the order placed at the end
                // carries the local price and code.
                payGiftParamsMap.put("price", Integer.toString(price));
                payGiftParamsMap.put("payCode", payCodeTemp);
                // payDesc is the local copy read above and is never null; for example, a map with
                // no payDesc reads "" and gets the fee item's description.
                if (payDesc == null || payDesc.length() <= 0) {
                    payGiftParamsMap.put("payDesc", feeItem.getDesc());
                }
            }
        }

        // Uses the price after any local override. For example, a local price of 600 with giftNum
        // 3 stores gift_price "200".
        tempPayMap = buildGiftParamMap(id, price, paySdk, giftId, giftType, giftNum, levelId, tokenType);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", Utils.get_appid());
        params.put("pid", Utils.get_prjid());
        params.put("gift_id", giftId);
        params.put("gift_type", giftType);
        params.put("gift_price", price + "");
        params.put("gift_num", giftNum + "");
        params.put("token_type", tokenType);
        params.put("pay_sdk", paySdk + "");
        params.put("level_id", levelId);
        params.put("pay_push", payPush);
        //增加时间戳
        String now = String.valueOf(System.currentTimeMillis());
        tempPayMap.put("order_timestamp", now);

        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_purchase", params);

        setTradeIdListener(new PayManagerImpl.TradeIdListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(PayParams payParams) {
                String tradeId = payParams.getTradeId();
                if (tradeId != null && tradeId.length() > 1) {
                    if (tempPayMap != null && !tempPayMap.isEmpty()) {
                        tempPayMap.put("order_id", tradeId);
                        putPayMap(tradeId, tempPayMap);
                    }
                }
            }
        });

        // A raw copy of the caller's map is passed on, so the payType default added by the next
        // overload does not touch the caller's map. Its values stay Strings, for example id "12".
        orderPay(new HashMap(payGiftParamsMap));
    }

    /**
     * 应用开发商品充值
     */
    public void orderPay(Map<String, Object> payParams) {
        // A null map is ignored.
        if (payParams != null) {
            if (!payParams.containsKey("payType")) {
                int payType = getDefaultPayType();
                // When payType is missing, the default type is added as an Integer, which changes
                // the map the caller passed in.
                payParams.put("payType", payType);
            }

            JSONObject jsonObject = new JSONObject(payParams);
            String jsonParams = jsonObject.toString();
            // The whole map is sent to the native layer as one JSON string.
            PayManagerNative.orderPayObj(jsonParams);
        }
    }

    /**
     * Stores a gift map under tradeId, replacing any earlier entry for the same id, and then saves
     * the whole payMap through SPUtil.
     */
    public void putPayMap(String tradeId, HashMap<String, String> pGiftParamsMap) {
        LogUtil.d("pay-manager", "添加订单信息");
        // Loads the saved orders the first time, so a new entry is added to them rather than
        // written over them.
        if (payMap == null || payMap.isEmpty()) {
            LogUtil.d("pay-manager", "同步本地订单信息");
            payMap = SPUtil.getHashMapData("pay_charge");
            if (payMap == null) {
                LogUtil.d("pay-manager", "本地没有订单无需同步");
                payMap = new HashMap<String, HashMap<String, String>>();
            } else {
                LogUtil.d("pay-manager", "同步本地订单成功");
            }
        }

        LogUtil.d("pay-manager", "存储map，同时保存数据到本地");
        // A shallow clone keeps the stored entry separate from the caller's map; its String values
        // cannot change anyway.
        HashMap<String, String> pGiftParamsA = (HashMap<String, String>) pGiftParamsMap.clone();
        payMap.put(tradeId, pGiftParamsA);

        // Each entry is turned into a JSONObject, because the saved form holds one JSONObject per
        // trade id.
        HashMap<String, JSONObject> pGiftParamsMapLocal = new HashMap<>();
        for (String tradeIdLocal : payMap.keySet()) {
            HashMap<String, String> pGiftParams = payMap.get(tradeIdLocal);
            pGiftParamsMapLocal.put(tradeIdLocal, new JSONObject(pGiftParams));
        }
        if (!pGiftParamsMapLocal.isEmpty()) {
            SPUtil.putHashMapData("pay_charge", pGiftParamsMapLocal);
        }
    }

    public void setCCertificationListener(PayManagerImpl.CertificationListener listener) {
        PayManagerImpl.getInstance().setCCertificationListener(listener);
    }

    /**
     * 设置游戏真实退出回调
     *
     * @param callback
     */
    public void setGameExitCallback(Runnable callback) {
        PayManagerImpl.getInstance().setOnGameExitCallback(callback);
    }

    /**
     * 设置开启游戏退出的回调
     *
     * @param callback
     */
    public void setOpenExitGameCallback(Runnable callback) {
        PayManagerImpl.getInstance().setOpenExitGameCallback(callback);
    }

    /**
     * 设置支付回调
     *
     * @param callback
     */
    public void setPayResultCallback(PayManagerImpl.PayCallback callback) {
        PayManagerNative.setPayResultCallback(callback);
    }

    /**
     * 设置订单获取回调
     *
     * @param tradeIdListener
     */
    public void setTradeIdListener(PayManagerImpl.TradeIdListener tradeIdListener) {
        PayManagerNative.setTradeIdListener(tradeIdListener);
    }

    /**
     * 设置vivo特权游戏回调，在UI线程中执行
     *
     * @param callback
     */
    public void setvivoPrivilegeGame(final Runnable callback) {
        // Registration runs on the UI thread through ThreadUtil, so it may happen after this
        // method has returned.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayManagerImpl.getInstance().setvivoPrivilegeGame(callback);
            }
        });
    }

    /**
     * 显示组件通用的批准框
     */
    public void showApproveCommonDialog() {
        // Does nothing when ManagerService.payCommonService is null.
        PayCommonService payCommonService = ManagerService.payCommonService;
        if (payCommonService != null) {
            payCommonService.showApproveCommonDialog();
        }
    }

    /**
     * 显示支付失败的对话框
     *
     * @param context
     * @param payParams
     */
    public void showPayFailDialog(final Context context, final PayParams payParams) {
        // Offers to retry a failed payment through the WeChat or Alipay agents that have finished
        // init. With both agents ready it shows the dialog; with one it orders again through that
        // agent without a dialog; with none it does nothing and does not report payParams.
        int payType = 0;
        int agentCount = 0;
        final PayFailDailog dialog = new PayFailDailog(context);
        // 11: 微信支付, 10: 支付宝支付
        BasePayAgent wPayAgent = PayManagerImpl.getInstance().getPayAgent(WeChatAgent.PAYTYPE);
        BasePayAgent aPayAgent = PayManagerImpl.getInstance().getPayAgent(AliPayAgent.PAYTYPE);
        final String payDesc = payParams.getPayDesc();
        // The per-agent PayParams are built from this map, so setting payTimes and payType on them
        // leaves the original payParams unchanged.
        final HashMap<String, String> cpParams = PayParams.PayParams2HashMap(payParams);

        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends a "pay_close_purchase_window" event from the in-progress gift map,
                // if there is one, then reports result 2 through onPayFinish.
                HashMap<String, String> giftParamsMap = getOrderTempInfo();
                if (giftParamsMap != null && !giftParamsMap.isEmpty()) {
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("appid", Utils.get_appid());
                    params.put("pid", Utils.get_prjid());
                    params.put("gift_id", giftParamsMap.get("gift_id"));
                    params.put("gift_type", giftParamsMap.get("gift_type"));
                    params.put("gift_price", giftParamsMap.get("gift_price"));
                    params.put("gift_num", giftParamsMap.get("gift_num"));
                    params.put("token_type", giftParamsMap.get("token_type"));
                    params.put("level_id", giftParamsMap.get("level_id"));

                    TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_close_purchase_window", params);
                }

                payParams.setPayResult(2);
                PayManagerImpl.getInstance().onPayFinish(payParams);
                dialog.dismiss();

            }
        });

        if (wPayAgent != null && wPayAgent.isInited()) {
            payType = WeChatAgent.PAYTYPE;
            agentCount++;
            final PayParams wPayParams = new PayParams(cpParams);
            // Each copy is marked with payTimes 2 and the agent's type. The click handler passes
            // on only id, price, payType and userdata from the copy, plus the original
            // description.
            wPayParams.setPayTimes(2);
            wPayParams.setPayType(WeChatAgent.PAYTYPE);

            dialog.setWxClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", wPayParams.getPayId());
                    params.put("price", wPayParams.getPayPrice());
                    params.put("payDesc", payDesc);
                    params.put("payType", wPayParams.getPayType());
                    params.put("userdata", wPayParams.getUserdata());
                    orderPay(params);
                }
            });
        }

        if (aPayAgent != null && aPayAgent.isInited()) {
            // When both agents are ready, payType ends up as the Alipay type, but it is only used
            // in the single-agent branch.
            payType = AliPayAgent.PAYTYPE;
            agentCount++;

            final PayParams aPayParams = new PayParams(cpParams);
            aPayParams.setPayTimes(2);
            aPayParams.setPayType(AliPayAgent.PAYTYPE);

            dialog.setZfbClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", aPayParams.getPayId());
                    params.put("price", aPayParams.getPayPrice());
                    params.put("payDesc", payDesc);
                    params.put("payType", aPayParams.getPayType());
                    params.put("userdata", aPayParams.getUserdata());
                    orderPay(params);
                }
            });
        }

        if (agentCount > 1) {
            dialog.show();
        } else if (agentCount == 1) {
            // Only one agent is ready, so the original payParams' id, price and custom data are
            // ordered again with that agent's type, without asking the user.
            PayManagerNative.orderPay(payParams.getPayId(), payParams.getPayPrice(),
                    payType, payDesc, payParams.getCustomData());
        }
    }

    /**
     * Builds the per-order gift-statistics map that tempPayMap and payMap hold.
     */
    private HashMap<String, String> buildGiftParamMap(int payId, int FEE, int payType, String gift_id, String
            gift_type, int gift_num, String level_id, String token_type) {
        LogUtil.d("pay-manager", "内购统计参数 giftParamsMap1");
        HashMap<String, String> giftParamsMap = new HashMap<>();
        giftParamsMap.put("id", payId + "");
        giftParamsMap.put("charge_money", FEE + "");
        giftParamsMap.put("level_id", level_id);
        giftParamsMap.put("pay_sdk", payType + "");
        giftParamsMap.put("gift_id", gift_id);
        giftParamsMap.put("gift_type", gift_type);
        // The per-unit price uses integer division, so FEE 1000 with gift_num 3 gives "333". A
        // gift_num of 0 stores the whole FEE instead of dividing by zero.
        giftParamsMap.put("gift_price", gift_num != 0 ? (FEE / gift_num) + "" : FEE + "");
        giftParamsMap.put("gift_num", gift_num + "");
        // String concatenation turns a null token_type into the text "null", while a null gift_id,
        // gift_type or level_id stays null.
        giftParamsMap.put("token_type", token_type + "");
        LogUtil.d("pay-manager", "内购统计参数 giftParamsMap2");

        return giftParamsMap;
    }
}
