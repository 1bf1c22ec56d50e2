/*
 * Tracks paid orders and recovers the ones the server still lists as unshipped.
 * replenishmentPayOrder starts a thread that fetches the unshipped list with a signed,
 * Base64-encoded request, consumes each order through a blocking POST, retries failures, and
 * passes each success either to a caller's callback or to the single registered listener.
 * Per-order pay states live in an in-memory map, while groups of order ids are kept in MMKV as
 * '#'-terminated strings under three keys. Resume handling skips the first onResume; on later ones
 * it waits 2.5 s on the main looper and replenishes unless the current order is already marked
 * paid.
 */
package com.brilavan.pay.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavan.core.common.GlobalHandler;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.pay.agents.AliPayAgent;
import com.brilavan.pay.agents.WeChatAgent;
import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.OrderPayState;
import com.brilavan.pay.bean.UnshippedOrder;
import com.brilavan.pay.callback.ConsumeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries unshipped orders from the server, consumes them and keeps local order state.
 */
public class OrderManager {
    /**
     * MMKV key read by removeLocalOrder, which deletes one id from the stored "id#id#" string.
     */
    public static final String KEY_PAYSUCCESS_BEFORE_REPLENISH  = "orders_paysuccess_before_replenish";

    /**
     * MMKV key that the consumeCallback field appends to after a resume-triggered replenishment
     * consumes an order.
     */
    public static final String KEY_PAYSUCCESS_AFTER_REPLENISH   = "orders_paysuccess_after_replenish";

    /**
     * MMKV key checked in the listener path of replenishmentPayOrder: an id found here is removed
     * and not reported to the listener.
     */
    public static final String KEY_PAYSUCCESS_NOT_CONSUME       = "orders_paysuccess_not_consume";

    /**
     * Set to true at the end of the first onResume, so replenishment is only scheduled from the
     * second resume on.
     */
    private boolean hasResumed = false;
    
    /**
     * Set through setCurrentOrderId and read by the delayed resume check to decide whether
     * replenishment can be skipped.
     */
    private String currentOrderId;
    
    // order id -> OrderPayState
    private volatile ConcurrentHashMap<String, Integer> orderPayDuplicate = new ConcurrentHashMap<>();


    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        static final OrderManager instance = new OrderManager();
    }

    public interface ConsumeSuccessListener {

        void onConsumeSuccess(OrderConsumeResult result, UnshippedOrder order);

    }

    /**
     * Holds a single listener; volatile so the replenishment thread sees a listener set from
     * another thread.
     */
    private volatile ConsumeSuccessListener consumeSuccessListener;


    /**
     * Despite the name, this replaces any earlier listener rather than adding one.
     */
    public void addConsumeSuccessListener(ConsumeSuccessListener consumeSuccessListener) {
        this.consumeSuccessListener = consumeSuccessListener;
    }

    public static OrderManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Auto consume is on unless the config value is set to something other than "true".
     */
    public boolean isOpenAutoConsume() {
        String autoConsume = ConfigVigame.getInstance().getValue("AutoConsume");
        LogUtil.d("pay-manager", "autoConsume ==> " + autoConsume);
        // Null or empty config counts as on; otherwise the value is lowercased, so "TRUE" gives
        // true and "false" or "1" gives false.
        return !TextUtils.isEmpty(autoConsume) ? TextUtils.equals("true", autoConsume.toLowerCase()) : true;
    }

    private boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        // Compares thread ids with the main looper's thread; used only for logging which thread
        // runs the network calls.
        return mainLooper.getThread().getId() == Thread.currentThread().getId();
    }

    public void modifyOrderState(String orderId, @OrderPayState int state) {
        // Empty ids are ignored; a later call for the same id overwrites the earlier state.
        if(orderPayDuplicate != null && !TextUtils.isEmpty(orderId)){
             orderPayDuplicate.put(orderId,state);
        }
    }

    public boolean equalOrder(String orderId, int state){
        if(orderPayDuplicate != null && orderPayDuplicate.containsKey(orderId)){
            // get returns an Integer that is unboxed for the comparison; ids never recorded give
            // false.
            return orderPayDuplicate.get(orderId) == state;
        }
        return false;
    }

    // Local order state is stored as "orderID1#orderID2#orderID3#"
    public boolean existLocalOrderState(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)){
            return false;
        }
        boolean ret = false;
        // Reads the stored "id#id#" string, with "" when the key is absent.
        String stateDesc = MMKVUtils.getString(key,"");
        if (stateDesc != null && !TextUtils.isEmpty(stateDesc)) {
            // A plain substring search over the joined string, with no split on '#'.
            if (stateDesc.contains(orderId)) {
               ret = true;
            }
        }
        return ret;
    }

    public void appendeLocalOrderState(String key, String orderId) {
        if(TextUtils.isEmpty(orderId)){
            return;
        }
        String localOrderIds = MMKVUtils.getString(key,"");
        // No duplicate check: appending "A1" to "" stores "A1#", then "B2" gives "A1#B2#", and
        // appending "A1" again stores it twice.
        StringBuilder builder = new StringBuilder(localOrderIds);
        builder.append(orderId).append("#");
        MMKVUtils.putString(key,builder.toString());

    }

    public void removeLocalOrder(String orderId, String fallbackOrderId) {
        // Always uses the BEFORE_REPLENISH key; when orderId is empty the fallback id is removed
        // instead.
        removeLocalOrderState(KEY_PAYSUCCESS_BEFORE_REPLENISH, TextUtils.isEmpty(orderId) ? fallbackOrderId : orderId);
    }

    public void removeLocalOrderState(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)){
            return ;
        }
        String stateDesc = MMKVUtils.getString(key,"");
        if (TextUtils.isEmpty(stateDesc)){
            return ;
        }
        // replaceFirst treats orderId + "#" as a regular expression and removes only its first
        // match, so "A1#B2#" minus "A1" becomes "B2#".
        String desc = stateDesc.replaceFirst(orderId + "#", "");
        MMKVUtils.putString(key,desc);
    }


    public void setCurrentOrderId(String orderId) {
        currentOrderId = orderId;
    }

    public String getCurrentOrderId() {
        return currentOrderId;
    }



    /**
     * Consumes all unshipped orders, retrying failed ones up to 10 rounds.
     */
    private void consumeUnshippedOrders(final ConsumeCallback consumeCallback) {
        // Runs on whatever thread calls it; both callers in this class start a new thread first,
        // since the network calls below block.
        LogUtil.d("pay-manager", "是否在主线程补单 ==> " + (isMainThread() ? "是" : "否"));
        List<UnshippedOrder> unshippedOrders = queryUnshippedOrder();

        // A failed query and an empty list are treated the same way: nothing to consume.
        if (unshippedOrders == null || unshippedOrders.size() == 0) {
            LogUtil.d("pay-manager", "无补单信息，无需补单");
            return;
        }

        // Keeps each order by id so that retries, which only carry the id, can still hand the full
        // order to the callback.
        HashMap<String, UnshippedOrder> unshippedMap = new HashMap<>();
        // Copy-on-write so the retry loop can remove ids while iterating: each for-each walks a
        // snapshot taken when that pass began.
        CopyOnWriteArrayList<String> consumeFailOrders = new CopyOnWriteArrayList<>();
        for (UnshippedOrder unshipped : unshippedOrders) {
            String tmpOrderId = unshipped.getOrderId();
            LogUtil.d("pay-manager","begin consume tmpOrderId ===> " + tmpOrderId);
            unshippedMap.put(tmpOrderId,unshipped);
            // First pass: every order is tried once; successes go straight to the callback,
            // failures are queued for retry.
            OrderConsumeResult consume = consumePayOrderInternal(tmpOrderId);
            if (consume != null && consume.isConsumeSuccess()) {
                LogUtil.d("pay-manager","consumePayOrderInternal 补单消耗成功，通知发货");
                if (consumeCallback != null) {
                    // The id and message are set on the result before the callback, so callbacks
                    // can read the order id from the result.
                    consume.setOrderId(tmpOrderId);
                    consume.setNomalMsg("补单消耗成功");
                    consumeCallback.onResult(consume,unshipped);
                }
            } else {
                LogUtil.d("pay-manager","consumePayOrderInternal 补单消耗失败，加入重新消耗列表");
                consumeFailOrders.add(tmpOrderId);
            }
        }
        // Up to 10 retry rounds, run back to back with no pause; each round retries every id still
        // queued. Example: if B fails in the first pass and succeeds in round 3, it is removed
        // there, the count drops to 7, and the next round breaks at the empty check.
        int consumeRetryCount = 10;
        while (consumeRetryCount > 0) {
            if(consumeFailOrders.isEmpty()){
                LogUtil.d("pay-manager","consumeFailOrders 补单列表无待消耗订单");
                break;
            }
            for (String consumeFailOrderId : consumeFailOrders) {
                OrderConsumeResult consume = consumePayOrderInternal(consumeFailOrderId);
                if (consume != null && consume.isConsumeSuccess()) {
                    LogUtil.d("pay-manager","consumeFailOrders 补单消耗成功，通知发货");
                    consumeFailOrders.remove(consumeFailOrderId);
                    if (consumeCallback != null) {
                        consume.setOrderId(consumeFailOrderId);
                        consume.setNomalMsg("补单消耗成功");
                        consumeCallback.onResult(consume,unshippedMap.get(consumeFailOrderId));
                    }
                }
            }
            consumeRetryCount--;
            LogUtil.d("pay-manager","consumeFailOrders maxTimes ==> " + consumeRetryCount);
        }

        // Orders still failing after all rounds are only logged; they stay unshipped on the server
        // and can be picked up by a later replenishment.
        if (!consumeFailOrders.isEmpty()) {
            for (String fail : consumeFailOrders) {
                LogUtil.d("pay-manager","consumeFailOrders 补单未消耗成功订单 ==> " + fail);
            }
        }

    }

    /**
     * Returns null on no response, a non-200 HTTP code, an empty body, or a parse failure, so
     * callers treat null as nothing to consume.
     */
    public List<UnshippedOrder> queryUnshippedOrder() {
        String unshipParam = buildUnshippedParam();
        String unshippedUrl = Utils.getHostUrl("p", "/pay/order/v2/shipped");
        // The signed, Base64-encoded JSON travels in the "value" query parameter; the POST body
        // itself is empty.
        StringBuilder requestBuilder = new StringBuilder(unshippedUrl).append("?value=").append(unshipParam);
        String unshipRequest = requestBuilder.toString();
        LogUtil.d("pay-manager", "unshiped order url = " + unshipRequest);
        // Synchronous call, so this blocks the calling thread for the whole request.
        HttpResponse response = HttpClientManager.getInstance().postDataSync(unshipRequest, "");
        if (response == null) {
            return null;
        }
        int code = response.getCode();
        LogUtil.d("pay-manager", "unshiped  response = " + response.toString());
        if (code != 200) {
            return null;
        }
        String body = response.getBody();
        LogUtil.d("pay-manager", "unshiped  response body = " + body);
        if (TextUtils.isEmpty(body)) {
            LogUtil.d("pay-manager", "unshiped body empty");
            return null;
        }
        return parseUnshippedOrders(body);
    }

    /**
     * Never returns null: every path builds a result, with consumeSuccess only set when the body's
     * own "code" is "200".
     */
    public OrderConsumeResult consumePayOrderInternal(String orderId) {
        LogUtil.d("pay-manager", "是否在主线程消单 ==> " + (isMainThread() ? "是" : "否"));
        if (TextUtils.isEmpty(orderId)) {
            return new OrderConsumeResult.Builder().setErrorMsg("订单ID不能为空").build();
        }
        // On an encoding error this is "", and the request is still sent with an empty value.
        String consumeParam = encodeConsumeParam(orderId);
        String consumeOrderUrl = Utils.getHostUrl("p", "/pay/order/v2/consume");
        StringBuilder requestBuilder = new StringBuilder(consumeOrderUrl).append("?value=").append(consumeParam);
        String consumeRequest = requestBuilder.toString();

        LogUtil.d("pay-manager", "comsume order url = " + consumeRequest);

        HttpResponse response = HttpClientManager.getInstance().postDataSync(consumeRequest, "");

        if (response == null) {
            return new OrderConsumeResult.Builder().setErrorMsg("网络异常").build();
        }

        LogUtil.d("pay-manager", "comsume response ==> " + response.toString());

        int code = response.getCode();

        // HTTP-level failure: the response message and HTTP code become the error.
        if (code != 200) {
            return new OrderConsumeResult.Builder().setErrorMsg(response.getMessage()).setResultCode(code).build();
        } else {

            String body = response.getBody();
            if (!TextUtils.isEmpty(body)) {
                LogUtil.d("pay-manager", "comsume body = " + body);
                try {
                    JSONObject result = new JSONObject(body);
                    // getString also turns a numeric code into text, so both 200 and "200" in the
                    // body pass the check below; a missing "code" or "retMsg" throws and lands in
                    // the JSONException branch.
                    String returnCode = result.getString("code");
                    String retMsg = result.getString("retMsg");
                    if (TextUtils.equals("200", returnCode)) {
                        return new OrderConsumeResult.Builder().setOrderId(orderId).setResultCode(200).setConsumeSuccess(true).build();
                    } else {
                        // Server-level failure: retMsg becomes the error and the returned code
                        // becomes resultCode, or -1 when it is empty.
                        return new OrderConsumeResult.Builder().setErrorMsg(retMsg).setResultCode(TextUtils.isEmpty(returnCode) ? -1 : Integer.valueOf(returnCode)).setConsumeSuccess(false).build();
                    }

                } catch (JSONException e) {

                    return new OrderConsumeResult.Builder().setErrorMsg("请求返回错误").build();
                }

            } else {
                LogUtil.d("pay-manager", "comsume body empty");
                return new OrderConsumeResult.Builder().setErrorMsg("无效请求").build();
            }
        }
    }

    private List<UnshippedOrder> parseUnshippedOrders(String unshipBody) {
        if (TextUtils.isEmpty(unshipBody)) {
            return null;
        }

        try {
            JSONObject body = new JSONObject(unshipBody);
            // The server's own code inside the body must be 200, separate from the HTTP status
            // checked earlier.
            int code = body.getInt("code");
            if (code != 200) {
                return null;
            }
            // getJSONArray throws when "list" is missing, which is caught below and gives null.
            JSONArray orderLists = body.getJSONArray("list");
            if (orderLists == null || orderLists.length() == 0) {
                LogUtil.d("pay-manager", "无未发货订单");
                // An empty list gives null rather than an empty list, matching what
                // consumeUnshippedOrders expects.
                return null;
            }

            List<UnshippedOrder> lists = new ArrayList<>();
            int length = orderLists.length();
            for (int i = 0; i < length; i++) {
                UnshippedOrder order = new UnshippedOrder();
                // Every field is read with getString, so one order missing any field throws and
                // the whole list parse returns null.
                order.setOrderId(orderLists.getJSONObject(i).getString("orderid"));
                order.setExpireTime(orderLists.getJSONObject(i).getString("expireTime"));
                order.setTradeState(orderLists.getJSONObject(i).getString("tradeState"));
                order.setPayDesc(orderLists.getJSONObject(i).getString("payDesc"));
                order.setPayId(orderLists.getJSONObject(i).getString("payId"));
                order.setPayPrice(orderLists.getJSONObject(i).getString("payPrice"));
                order.setPayType(orderLists.getJSONObject(i).getString("payType"));
                lists.add(order);
            }
            LogUtil.d("pay-manager", "未发货订单列表：\n" + lists.toString());

            return lists;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Builds {appid, transactionId, timestamp in seconds, sign}, serialises it as JSON and
     * Base64-encodes it; any exception gives "".
     */
    private String encodeConsumeParam(String orderId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("appid", Utils.get_appid());
            params.put("transactionId", orderId);
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
            String consumeSign = signParams(params);
            JSONObject temp = new JSONObject(params);
            temp.put("sign", consumeSign);
            String consume  = Base64Util.encode(temp.toString());

            LogUtil.d("pay-manager", "consume encode = " + consume.toString());
            return consume;
        } catch (Exception e) {
            LogUtil.d("pay-manager", "consume error = " + e.toString());
        }
        return "";
    }

    /**
     * Same shape as the consume parameter, with deviceId in place of transactionId.
     */
    private String buildUnshippedParam() {

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("appid", Utils.get_appid());
            params.put("deviceId", getDeviceId());
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
            String unshipSign = signParams(params);
            JSONObject temp = new JSONObject(params);
            temp.put("sign", unshipSign);
            String unshipparm  = Base64Util.encode(temp.toString());
            LogUtil.d("pay-manager", "unshipped encode = " + unshipparm);
            return unshipparm;

        } catch (Exception e) {
            LogUtil.d("pay-manager", "unshipped error = " + e.toString());
            return "";
        }

    }

    /**
     * Uses the first non-empty id in the order IMEI, OAID, Android id, UUID, and "" when none is
     * available.
     */
    private String getDeviceId() {
        String imei = Utils.get_imei();
        if(!TextUtils.isEmpty(imei)){
            return imei;
        }
        String oaid = Utils.get_oaid();
        if(!TextUtils.isEmpty(oaid)){
            return oaid;
        }

        String androidid= Utils.get_androidid();
        if(!TextUtils.isEmpty(androidid)){
            return androidid;
        }

        String uuid = Utils.get_uuid();
        if(!TextUtils.isEmpty(uuid)){
            return uuid;
        }

        return "";
    }

    /**
     * Builds the MD5 signature that is added to each request as "sign".
     */
    private String signParams(HashMap<String, String> valuse) {
        StringBuffer sbfVal = new StringBuffer();
        // sorted by key
        Map<String, String> paramsCopy = new TreeMap<>(valuse);
        // Entries with null or empty values and any "sign" entry are left out. For consume params
        // this yields "appid=A&timestamp=T&transactionId=X&" ("timestamp" sorts before
        // "transactionId"); an empty deviceId is skipped here but still sent in the JSON.
        for (Map.Entry<String, String> entry : paramsCopy.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                if (!"sign".equals(entry.getKey())) {
                    sbfVal.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        }
        // The app key is appended last as "key=...", then the whole string is MD5-hashed and
        // uppercased.
        sbfVal.append("key=").append(Utils.get_appkey());
        String signMD5 = sbfVal.toString();
        String sign = MD5Util.MD5Encode(signMD5).toUpperCase();
        return sign;
    }


    public void replenishmentPayOrderOnResume(final ConsumeCallback consumeCallback) {
        replenishmentPayOrder(consumeCallback);
    }


    /**
     * Consumes one known order on a new thread; the callback runs on that thread with a null
     * order, and it also receives failure results.
     */
    public void consumePayOrderInThread(final String orderId, final ConsumeCallback consumeCallback) {
        Thread orderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OrderConsumeResult result = OrderManager.getInstance().consumePayOrderInternal(orderId);
                if (consumeCallback != null) {
                    consumeCallback.onResult(result,null);
                }
            }
        });
        orderThread.start();
    }


    public void replenishmentPayOrder() {
        replenishmentPayOrder(null);
    }


    /**
     * Does nothing when auto consume is off; otherwise runs the full query, consume and retry
     * cycle on a new thread.
     */
    public void replenishmentPayOrder(final ConsumeCallback consumeCallback) {
        if(!isOpenAutoConsume()){
            return;
        }

        if (consumeCallback == null) {
            LogUtil.d("pay-manager", "启动补单 ===> ");
        }

        Thread replanish = new Thread(new Runnable() {
            @Override
            public void run() {
                OrderManager.this.consumeUnshippedOrders(new ConsumeCallback() {
                    @Override
                    public void onResult(OrderConsumeResult result, UnshippedOrder order) {
                        if (result != null) {
                            LogUtil.d("pay-manager", "补单、消耗结果 ===> " + result.toString());
                        }

                        // A caller-supplied callback takes every result; the listener and
                        // NOT_CONSUME logic below only apply when called with null.
                        if (consumeCallback != null) {
                            consumeCallback.onResult(result,order);
                        } else {
                            // Prefers the id on the result and falls back to the order's id.
                            String autoConsumeOrderId = result.getOrderId();
                            if(TextUtils.isEmpty(autoConsumeOrderId)){
                                autoConsumeOrderId = order.getOrderId();
                            }
                            // Pay success was already reported for this order, so don't report it again
                            if(OrderManager.this.existLocalOrderState(OrderManager.KEY_PAYSUCCESS_NOT_CONSUME,autoConsumeOrderId)){
                                LogUtil.d("pay-manager","already return paysuccess, launch consume no return");
                                OrderManager.this.removeLocalOrderState(OrderManager.KEY_PAYSUCCESS_NOT_CONSUME,autoConsumeOrderId);
                            }else if(consumeSuccessListener != null){
                                consumeSuccessListener.onConsumeSuccess(result,order);
                            }
                        }
                    }
                });

            }
        });

        replanish.start();
    }


    @Deprecated
    PayParams getPayParams(String orderId){
        return null;
    }


    /**
     * Replenishment is only scheduled from the second resume on.
     **/
    protected void onResume() {
        if (hasResumed) {
            scheduleReplenishOnResume();

        }
        hasResumed = true;
    }

    protected void onResumeHook() {

    }

    void scheduleReplenishment(){
        // Delay in milliseconds from config "replenishmentDelay"; empty or non-numeric values keep
        // the default 2000.
        String sleepDur = ConfigVigame.getInstance().getValue("replenishmentDelay");
        int delay = 2000;
        if(!TextUtils.isEmpty(sleepDur)){
            try {
                delay = Integer.valueOf(sleepDur);
            }catch (Exception e){
                delay = 2000;
            }
        }
        GlobalHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls the no-callback overload, so results go through the NOT_CONSUME check and
                // then to the registered listener.
                OrderManager.this.replenishmentPayOrder();
            }
        }, delay);
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect the state checks in this class.
     */
    public ConcurrentHashMap<String, Integer> getOrderPayDuplicate() {
        return orderPayDuplicate;
    }

    // Only for pay types 10 and 11
    private  void scheduleReplenishOnResume() {
        int payType = PayManagerImpl.getInstance().getCurrentPayType();
        // Returns early unless the current pay type is the WeChat or Alipay agent's type.
        if(WeChatAgent.PAYTYPE != payType && AliPayAgent.PAYTYPE != payType){
            return ;
        }

        if(!isOpenAutoConsume()){
            return ;
        }
        // The main looper only runs the delayed check; the replenishment itself starts its own
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String orderId = getCurrentOrderId();
                // If the normal payment flow already marked the current order STATE_PAY_SUCCESS,
                // replenishing would only repeat it, so it is skipped.
                boolean replenishmentPayOrder = isArealdyPaySucc(orderId);
                LogUtil.d("pay-manager", "order onresume replenishmentPayOrder = " + replenishmentPayOrder);
                if (replenishmentPayOrder) {
                    LogUtil.d("pay-manager", "onresume supplement but already nomalry pay finish,so reture [wx]");
                } else {
                    // Passes the consumeCallback field, so results go through its state updates
                    // instead of the listener.
                    OrderManager.getInstance().replenishmentPayOrderOnResume(consumeCallback);
                }

            }
        }, 2500);
    }

    /**
     * True only when the id is non-empty and its recorded state is STATE_PAY_SUCCESS; unknown ids
     * give false.
     */
    public boolean isArealdyPaySucc(String orderId){
        if(TextUtils.isEmpty(orderId)){
            return false;
        }
        ConcurrentHashMap<String,Integer> orderMap = orderPayDuplicate;
        return orderMap != null && orderMap.containsKey(orderId)
                && orderMap.get(orderId) == OrderPayState.STATE_PAY_SUCCESS;
    }

    /**
     * Callback used by resume-triggered replenishment; it relies on consumeUnshippedOrders having
     * set the order id on the result.
     */
    protected final ConsumeCallback consumeCallback = new ConsumeCallback() {
        @Override
        public void onResult(OrderConsumeResult result, UnshippedOrder order) {
            String consumeOrderId = result.getOrderId();
            // Skips orders the normal flow already finished, so they are not delivered twice.
            if(OrderManager.getInstance().isArealdyPaySucc(consumeOrderId)){
                LogUtil.d("pay-manager","onresume supplement but already nomalry pay finish,so reture [base]");
                return;
            }
            if (result.isConsumeSuccess()) {
                LogUtil.d("pay-manager", "设置补单支付 STATE_PAY_SIGLE_SUPPLEMENT");
                // Records the order as delivered through replenishment, marks its state, then
                // hands the result and order to PayManagerImpl for delivery.
                OrderManager.this.appendeLocalOrderState(OrderManager.KEY_PAYSUCCESS_AFTER_REPLENISH,result.getOrderId());

                OrderManager.getInstance().modifyOrderState(result.getOrderId(),OrderPayState.STATE_PAY_SIGLE_SUPPLEMENT);
                PayManagerImpl.getInstance().tryDispenseSingleSupplementResult(result,order);
            }
        }
    };

}
