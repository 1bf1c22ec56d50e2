/*
 * Runs Alipay payments in one of two modes, chosen from the PayParams map. One mode is a one-off
 * payment signed by the backend; the other is a recurring (cycle) payment tied to an agreement id.
 * Both run on an AsyncTask. The UI thread shows a progress dialog, then the background step sends
 * Base64- and URL-encoded JSON to a backend endpoint and passes the returned order string to the
 * Alipay SDK's PayTask.payV2. Back on the UI thread, the SDK's resultStatus is mapped to a single
 * AliPayCallback call. Cycle payments also report their outcome as a pay_subs analytics event.
 */
package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.TJManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayModuleApp extends AliPayModuleBase {

    /**
     * Sends one pay_subs event with order id, price, timestamp and status; a null payParams gives
     * empty order and amount fields. state follows the payCycle convention of 1 success, 2 failure
     * and 3 cancel, and payType carries the cycle type string.
     */
    private void trackPayment(PayParams payParams, String payType,  String state) {
        HashMap<String, String> trackEvent = new HashMap<String, String>();
        trackEvent.put("payname", payType);

        trackEvent.put("order_id", payParams != null ? payParams.getTradeId() : "");
        trackEvent.put("charge_money", payParams != null ? payParams.getPayPrice() + "" : "");
        trackEvent.put("order_timestamp", System.currentTimeMillis() + "");
        trackEvent.put("currency_type", "CNY");
        trackEvent.put("payment_status", state);
        LogUtil.d("AliPayApp", "-track  pay_subs");

        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_subs", trackEvent);
    }

    /**
     * 签名 周月付款请求
     *<br/>
     * 上报状态: 1.成功 2.失败 3.取消
     */
    private void payCycle(final Activity activity, final PayParams payParams,
                          final String agreementId, final String signScene, final String paymentType, final AliPayCallback aliPayCallback) {

        // Each call creates a new cached thread pool to run this single task, so it does not queue
        // on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, CycleQueryResult>() {
            ProgressDialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog text is Chinese only when the default locale's language is zh, and
                // English otherwise.
                String language = Locale.getDefault().getLanguage();
                if (language.equalsIgnoreCase("zh")) {
                    progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
                } else {
                    progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
                }

            }

            @Override
            protected void onPostExecute(CycleQueryResult result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Failure can reach here in three forms: a null result, a result holding only an
                // error message with code -1, or an SDK result map whose status is neither 9000
                // nor 6001.
                if (result != null) {
                    Map<String, String> resultMap = result.getResult();
                    if (resultMap != null) {
                        String resultStatus = null;
                        for (String key : resultMap.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = resultMap.get(key);
                            } else if (TextUtils.equals(key, "result")
                                    || TextUtils.equals(key, "memo")) {
                               String resultInfo = resultMap.get(key);
                            }
                        }
                        LogUtil.d("AliPayApp", "cyclepay result code = " + resultStatus);
                        // 9000 counts as success and 6001 as cancellation by the user. Any other
                        // status, including a map with no resultStatus key, counts as failure and
                        // is tracked with state 2.
                        if ("9000".equals(resultStatus)) {
                            trackPayment(payParams, paymentType, "1");
                            aliPayCallback.onPaySuccess("支付成功");
                        } else if ("6001".equals(resultStatus)) {
                            trackPayment(payParams, paymentType, "3");
                            aliPayCallback.onPayCancel("支付取消");
                        } else {
                            trackPayment(payParams, paymentType, "2");
                            aliPayCallback.onPayFail("支付失败");
                        }
                    } else {
                        trackPayment(payParams, paymentType, "2");
                        // Encoding, HTTP and backend errors carry their own message. A payV2 call
                        // that returned no map falls back to the generic fetch-payment-info error
                        // text.
                        aliPayCallback.onPayFail(TextUtils.isEmpty(result.getErrorMsg()) ? "支付失败，获取支付信息错误，请稍后再试！" : result.getErrorMsg());
                    }

                } else {
                    trackPayment(payParams, paymentType, "2");
                    aliPayCallback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                }
            }

            @Override
            protected CycleQueryResult doInBackground(Void... params) {
                LogUtil.d("AliPayApp", "begin reques pay key");
                // Background steps, in order: build and sign the request JSON, Base64 it,
                // URL-encode it into the value query parameter, and GET the cycle endpoint. The
                // reply must be a JSON body with code 200 and a data order string.
                String url = Utils.getHostUrl("p", "/alipay/cycle/v1/pay");
                String requestJson = buildSignParams(payParams, agreementId, signScene, paymentType);
                LogUtil.d("AliPayApp", "requestParams json =" + requestJson);
                String value = Base64Util.encode(requestJson);
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d("AliPayApp", "reqeust params error = " + e.toString());
                    return new CycleQueryResult.Builder().setErroMsg("支付失败，编码转换异常").setCode(-1).build();
                }
                String paySignRequestUrl = url + "?value=" + value;
                LogUtil.d("AliPayApp", "pay begin paySignRequestUrl =" + paySignRequestUrl);
                // This HTTP call blocks, which is acceptable here because doInBackground runs off
                // the UI thread. An empty body ends as a signature-data error.
                String orderInfo = new HttpClient().get(paySignRequestUrl).getBody();
                LogUtil.d("AliPayApp", "pay begin orderInfo =" + orderInfo);
                if (TextUtils.isEmpty(orderInfo)) {
                    return new CycleQueryResult.Builder().setErroMsg("支付失败，支付签名数据异常").setCode(-1).build();
                }
                int code;
                try {
                    JSONObject orderRespon = new JSONObject(orderInfo);
                    LogUtil.d("AliPayApp", "pay orderRespon = " + orderRespon);
                    // A body without an integer code, or a non-200 reply without a message field,
                    // throws JSONException and becomes the parse-error result.
                    code = orderRespon.getInt("code");
                    if (code != 200) {
                        String msg = orderRespon.getString("message");
                        return new CycleQueryResult.Builder().setErroMsg(msg).setCode(-1).build();
                    }
                    if (code == 200) {
                        String payData = orderRespon.getString("data");
                        PayTask payTask = new PayTask(activity);
                        LogUtil.d("AliPayApp", "pay payData = " + payData);
                        // payV2 runs on this background thread, and its result map is passed to
                        // onPostExecute wrapped with code 200.
                        Map<String, String> result = payTask.payV2(payData, false);
                        return new CycleQueryResult.Builder().setCode(code).setResult(result).build();
                    }
                    return null;
                } catch (JSONException e) {
                    return new CycleQueryResult.Builder().setErroMsg("支付失败，支付签名数据解析异常").setCode(-1).build();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * 组装阿里签名的参数, 包括产品标识和支付id
     *
     * @param pay          付款类
     * @param paymentType: 0.普通的支付  1.周支付 2.月支付, 请参考AliPayType类
     */
    private String buildSignParams(final PayParams pay, final String agreementId,
                                   final String signScene, final String paymentType) {
        // The subject gets the app name as a prefix only when it is not already there. For app
        // "Game", "Coins" becomes "Game-Coins" while "Game-Coins" stays as is, and a null subject
        // stays null.
        String appname = Utils.get_appname();
        String paySubject = pay.getPayDesc();
        if (paySubject != null && !paySubject.contains(appname)) paySubject = appname + "-" + paySubject;

        // These are the fields sent to the cycle endpoint. Null or empty values, such as a missing
        // userdata, still go into the map, but signParams leaves them out of the signature.
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", Utils.get_appid());
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("paySubject", paySubject);
        params.put("type", paymentType);
        params.put("tradeId", pay.getTradeId());
        params.put("userdata", pay.getUserdata());
        params.put("pid", Utils.get_prjid());
        params.put("imei", Utils.get_dnid());
        params.put("chaid", Utils.getChannel());
        params.put("agreement_id", agreementId); // 商户代扣签约标识

        // sign_scene is added only when present, so an empty scene is neither sent nor signed.
        if (!TextUtils.isEmpty(signScene)) { // 代扣业务的场景说明
            params.put("sign_scene", signScene);
        }
        // The signature is computed over params before sign exists, then added next to them in the
        // JSON string that doInBackground encodes.
        String sign = signParams(params);

        JSONObject json = new JSONObject(params);
        try {
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 签名参数
     *
     * @param maps 待签名的参数
     * @return 大写的MD5签名
     */
    private String signParams(HashMap<String, String> maps) {
        // The TreeMap sorts keys, so the signed string does not depend on HashMap iteration order.
        StringBuffer strBuf = new StringBuffer();
        // 排序
        TreeMap<String, String> tm = new TreeMap<String, String>(maps);
        Set<Map.Entry<String, String>> entryset = tm.entrySet();
        String key;
        String val;
        for (Map.Entry<String, String> m : entryset) {
            val = m.getValue();
            key = m.getKey();
            // Null or empty values and any sign entry are skipped. For example, {type=1, appid=A,
            // userdata=""} gives "appid=A&type=1&" before the key pair is added.
            if (val != null && val.length() > 0 && !"sign".equals(key)) {
                strBuf.append(key).append("=").append(val).append("&");
            }
        }
        // The app key is appended last, outside the sorted pairs, and the MD5 hex is upper-cased
        // before it is returned.
        strBuf.append("key=").append(Utils.get_appkey());
        String sign = MD5Util.MD5Encode(strBuf.toString()).toUpperCase();
        return sign;
    }

    /**
     * 常规支付宝支付
     */
    private void payNormal(final Activity activity, final PayParams payParams, final AliPayCallback aliPayCallback) {

        // A one-off payment uses the same dialog and executor pattern as payCycle. It has no
        // analytics tracking, and a null map means the backend or SDK step gave nothing.
        new AsyncTask<Void, Void, Map<String, String>>() {
            ProgressDialog progressDialog = null;

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String language = Locale.getDefault().getLanguage();
                if (language.equalsIgnoreCase("zh")) {
                    progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
                } else {
                    progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
                }

            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A null result covers an empty HTTP body, a non-200 code, a JSON parse failure
                // and a payV2 call that returned null. All of these get the same generic message.
                if (result == null) {
                    aliPayCallback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }
                String resultStatus = null;
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    } else if (TextUtils.equals(key, "result")
                            || TextUtils.equals(key, "memo")) {
                        String resultInfo = result.get(key);
                    }
                }
                LogUtil.d("AliPayApp", "nomal result code = " + resultStatus);
                // The status mapping matches the cycle flow: 9000 is success, 6001 is cancel, and
                // anything else is failure.
                if ("9000".equals(resultStatus)) {
                    aliPayCallback.onPaySuccess("支付成功");
                } else if ("6001".equals(resultStatus)) {
                    aliPayCallback.onPayCancel("支付取消");
                } else {
                    aliPayCallback.onPayFail("支付失败");
                }
            }

            @Override
            protected Map<String, String> doInBackground(Void... params) {
                String appname = Utils.get_appname();
                String payDesc = payParams.getPayDesc();
                if (payDesc != null && !payDesc.contains(appname))
                    payDesc = appname + "-" + payDesc;
                String paySignUrl = Utils.getHostUrl("p", "/alipay/v1/sign");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("appid", Utils.get_appid());
                    obj.put("timestamp", System.currentTimeMillis() + "");
                    // Unlike the cycle request, the price is sent, no client-side sign field is
                    // added, and the device field comes from get_imei rather than get_dnid.
                    obj.put("payPrice", payParams.getPayPrice());
                    obj.put("paySubject", payDesc);
                    obj.put("tradeId", payParams.getTradeId());
                    obj.put("userdata", payParams.getUserdata());
                    obj.put("pid", Utils.get_prjid());
                    obj.put("imei", Utils.get_imei());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                LogUtil.d("AliPayApp", "params json =" + obj.toString());
                String value = Base64Util.encode(obj.toString());
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String paySignRequestUrl = paySignUrl + "?value=" + value;
                // This GET goes to the sign endpoint with the encoded JSON in value. Only a JSON
                // reply with code 200 and a data string reaches PayTask.
                String orderInfo = new HttpClient().get(paySignRequestUrl).getBody();

                LogUtil.d("AliPayApp", "pay begin orderInfo =" + orderInfo);

                if (TextUtils.isEmpty(orderInfo)) {
                    return null;
                }
                JSONObject orderRespon = null;
                Map<String, String> result = null;
                int code = 0;
                try {
                    orderRespon = new JSONObject(orderInfo);
                    LogUtil.d("AliPayApp", "pay orderRespon = " + orderRespon);
                    code = orderRespon.getInt("code");
                    if (code == 200) {
                        String payData = orderRespon.getString("data");
                        PayTask payTask = new PayTask(activity);
                        LogUtil.d("AliPayApp", "pay payData = " + payData);
                        result = payTask.payV2(payData, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("AliPayApp", "pay result = " + result);
                return result;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * No setup is needed, so this always reports success.
     */
    @Override
    public boolean init() {
        return true;
    }

    /**
     * @see AliPayType
     **/
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pay(Activity activity, PayParams payParams, AliPayCallback aliPayCallback) {
        // A null payParams returns without calling the callback, so the caller receives no result
        // at all.
        if (payParams == null) {
            return;
        }
        String paymentType = "";
        // The cycle type entry in the map decides the mode. A missing map or empty value selects a
        // normal payment, and any other string, such as "1" or "2" from AliPayType, selects a
        // cycle payment.
        if (payParams.getMap() != null) {
            paymentType = payParams.getMap().get(AliPayCycleParameter.PAY_CYCLE_TYPE);
        }
        LogUtil.d("AliPayApp", "payCycleType = " + paymentType);
        if (TextUtils.isEmpty(paymentType)) { // 普通支付宝支付
            payNormal(activity, payParams, aliPayCallback);
        } else {
            String agreementId = "";
            if (payParams.getMap() != null) {
                agreementId = payParams.getMap().get(AliPayCycleParameter.AGREEMENT_ID); // 商户签约标识
            }
            String signScene = "";
            if (payParams.getMap() != null) {
                signScene = payParams.getMap().get(AliPayCycleParameter.SIGN_SCENE);
            }
            // A missing agreement id falls back to the Android id. Only when that is also empty
            // does the payment fail at once, tracked with state 2 and with no network call.
            if (TextUtils.isEmpty(agreementId)) {
                LogUtil.d("AliPayApp", "payCycleType reset by androidid");
                agreementId = Utils.get_androidid();
            }
            if (TextUtils.isEmpty(agreementId)) {
                trackPayment(payParams, paymentType, "2");
                aliPayCallback.onPayFail("支付失败，商户签约标识不能为空");
                return;
            }
            payCycle(activity, payParams, agreementId, signScene, paymentType, aliPayCallback);
        }

    }

}
