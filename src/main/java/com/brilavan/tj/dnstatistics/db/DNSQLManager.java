/*
 * Buffers analytics events in a local SQLite table and sends them to a server in batches. save
 * appends rows. queryAndSend is gated by isLimitDataSend and the shared data_states flag; on a
 * pool thread it reads the oldest rows, wraps them in a base JSON object, deletes them, and posts
 * the encoded payload. If the primary endpoint does not answer with success, ipDomainSend retries
 * on a second URL, and events that still fail are written back by sendFailedInsertHistoricalData.
 * initDB must run before the database methods do any work.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.StringConfig;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.business.DNFieldManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNOKHttpUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.brilavan.tj.dnstatistics.constants.DNConstant.*;

public class DNSQLManager {
    private static DNSQLManager instance = null;
    private DatabaseHelper databaseHelper;
    /**
     * Set to 1 by queryAndSend while a batch is in flight and reset to 0 by the worker once it
     * sends, fails or finds nothing to send; volatile so the pool thread's reset is seen by later
     * callers of isLimitDataSend.
     */
    public volatile int data_states = 0;

    private DNSQLManager() {
    }

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static DNSQLManager getInstance() {
        if (instance == null) {
            instance = new DNSQLManager();
        }
        return instance;
    }

    /**
     * Opens the database file dn_statistics.db at schema version 1; only the first context passed
     * is used, later calls are ignored.
     */
    public void initDB(Context context) {
        if (null == databaseHelper) {
            databaseHelper = new DatabaseHelper(context, "dn_statistics.db", null, 1);
        }
    }

    /**
     * Before initDB this only logs and drops the event, and insert failures are logged and
     * swallowed, so callers cannot tell whether the row was stored.
     */
    public void save(String key, String text) {
        LogUtil.d(TAG, "save: "+key);
        if (null == databaseHelper) {
            LogUtil.i(TAG, "save event data to DB error or databaseHelper is null");
            return;
        }
        try {
            databaseHelper.getWritableDatabase().execSQL("INSERT INTO dn_statistics(event_key,event_values) VALUES(?,?)", new String[]{key, text});
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Yields -1 when the query fails, including before initDB, where the null helper throws inside
     * the try and is caught.
     */
    public synchronized int getEventCount() {
        int count = -1;
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM dn_statistics", null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Throwable e) {
            LogUtil.e(TAG, "getEventCount error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * ids is a comma-separated list such as "3,4,7" that is placed into the IN clause as given;
     * queryAndSend builds it from integer row ids.
     */
    public void delete(String ids) {
        if (null == databaseHelper) {
            LogUtil.i(TAG, "delete event data to DB error or databaseHelper is null.");
            return;
        }

        try {
            databaseHelper.getWritableDatabase().execSQL("DELETE FROM dn_statistics WHERE id IN(" + ids + ")");
            LogUtil.i(TAG, " delete the data ID in this transmission: " + ids + " to DB.");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 批量发送核心代码
     */
    public synchronized void queryAndSend() {
        // Returning here leaves data_states unchanged.
        if (isLimitDataSend()) return;
        // Set before the hand-off; since this method is synchronized, a second call cannot pass
        // the check until this one has set the flag.
        data_states = 1;
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                // Stays null until the rows are deleted, so the catch block reinserts events only
                // when they have already left the table.
                JSONArray deleted = null; // 已从库中删除、尚未送达的事件
                // Oldest rows first, at most getMount rows per batch.
                Cursor cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT id,event_key,event_values FROM dn_statistics ORDER BY id ASC LIMIT " + DNDataUtils.getInstance().getMount(), null);
                int count = cursor.getCount();
                if (count == 0) {
                    cursor.close();
                    data_states = 0;
                    LogUtil.i(TAG, " current not data, data_states set 0.");
                    return;
                }

                try {
                    // The base object must already hold a JSONArray under EVENTS, otherwise
                    // getJSONArray throws and the catch path runs.
                    JSONObject mJsonObjBase = DNFieldManager.getInstance().getSDKField();
                    mJsonObjBase.put(UMID, SystemInformation.getInstance().getUMID());
                    mJsonObjBase.put(ANDROID_ID, SystemInformation.getInstance().getAndroidId());
                    mJsonObjBase.put(TIMESTAMP, DNTimeUtils.getInstance().getDate().getTime());
                    mJsonObjBase.put(EVENTSIZE, count);
                    JSONArray dataarr = mJsonObjBase.getJSONArray(EVENTS);
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(ID));
                        String text = cursor.getString(cursor.getColumnIndex(EVENT_VALUES));
                        // Parses the stored JSON and corrects its event time before it joins the
                        // batch.
                        JSONObject dataobj = checkData(text);
                        dataarr.put(dataobj);//将数据补充到数组
                        sb.append(id + ",");
                    }
                    cursor.close();

                    //删除数据库中本次发送的数据
                    if (sb.length() > 0) {
                        // Drops the trailing comma, so ids 5, 6 and 7 turn "5,6,7," into "5,6,7".
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // Rows are removed before the request so a later batch cannot pick them up
                    // again; on failure they come back as new rows with new ids.
                    delete(sb.toString());
                    deleted = dataarr;

                    String data = mJsonObjBase.toString();
                    LogUtil.i(TAG, "send data: " + data);

                    // The same encoded bytes are reused by the fallback send.
                    byte[] dataEn = DNDataUtils.getInstance().encodeData(data);
                    String httpsUrl = DNDataUtils.getInstance().getBD_URL();
                    HttpResponse response = HttpClientManager.getInstance().postDataSync(httpsUrl, dataEn);
                    String body = response.getBody();
                    LogUtil.i(TAG, "https url: " + httpsUrl + " ,body: " + body);


                    // Success needs both HTTP OK and errCode 200 in the body JSON; if either is
                    // missing the fallback runs, while a body that is not valid JSON throws and
                    // goes to the catch path instead.
                    if (DNOKHttpUtils.HTTP_STATUS_OK.equals(response.getCode() + "")) {
                        JSONObject jsonobj = new JSONObject(body);
                        int errCode = jsonobj.optInt("errCode");
                        String errMsg = jsonobj.optString("errMsg");
                        if (errCode == 200) {
                            // Persists identifiers returned by the server.
                            keyBehaviorParameter(jsonobj);
                            data_states = 0;
                            LogUtil.d(TAG, "end succes! data_states set 0,code: " + errCode + " msg: " + errMsg);
                            return;// 发送更新成功,直接退出
                        }
                    }
                    //发送不成功
                    ipDomainSend(dataEn, dataarr);


                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any exception after the query resets the flag and restores the deleted
                    // events.
                    data_states = 0;
                    cursor.close();
                    LogUtil.e(TAG, "queryAndSend Throwable: " + t);
                    if (deleted != null) {
                        sendFailedInsertHistoricalData(deleted);
                    }
                }
            }
        });
    }

    /**
     * 批量发送ip域名备份：
     */
    public void ipDomainSend(byte[] dataEn, JSONArray dataarr) {
        // try-with-resources closes the response. Only HTTP 200 counts as success here; unlike the
        // primary send, the body is not read.
        try (Response r = DNOKHttpUtils.getInstance().post(DNDataUtils.getInstance().getBD_IP_URL(), dataEn)) {
            int code = r.code();
            if (code == 200) {
                data_states = 0;
                LogUtil.i(TAG, "ip send success!,data_states set 0");
            } else {
                LogUtil.i(TAG, "ip send fail,data_states set 0, code: " + code + " ,msg: " + r.message());
                data_states = 0;
                // Non-200 reply: the batch is saved back for a later attempt.
                sendFailedInsertHistoricalData(dataarr);
            }
        } catch (Throwable t) {
            data_states = 0;
            t.printStackTrace();
            LogUtil.i(TAG, "ipDomainSend Throwable: " + t);
            // Network or I/O errors also restore the batch.
            sendFailedInsertHistoricalData(dataarr);
        }
    }

    /**
     * 将发送失败的数据再次存入数据库
     */
    public void sendFailedInsertHistoricalData(JSONArray dataarr) {
        LogUtil.i(TAG, " insert the previously failed data into the database again.");
        try {
            // Each event becomes its own row under key "send_fail" in array order; if an element
            // is not a JSONObject the loop stops and the remaining events are not saved.
            for (int i = 0; i < dataarr.length(); i++) {
                save("send_fail", dataarr.getJSONObject(i).toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.i(TAG, "sendFailedInsertHistoricalData Throwable: " + t);
        }
    }

    /**
     * Returns true, with a logged reason, when sending must wait. The checks run in order: batch
     * in flight, no network, clock not calibrated, identifiers missing, no database helper.
     * Example: init finished 30 s ago and UMID is empty, so sending is blocked; at 90 s it
     * proceeds even with the empty UMID.
     */
    public boolean isLimitDataSend() {
        String logstr;
        if (data_states == 1) {
            logstr = " data_states = 1,->return";
        } else if (!DNDataUtils.getInstance().isNetworkAvailable(DNLogicManager.getInstance().mContext)) {
            logstr = " network is error,->return ";
        } else if (!DNTimeUtils.getInstance().isCalibrated) {
            // Starts a time check so a later call can pass this gate.
            DNTimeUtils.getInstance().checkTime();
            logstr = " ntp time is false,->return ";
        } else {
            long now = System.currentTimeMillis();
            long initTime = VariableData.getInstance().initTime;
            // initTime 0 means initialization has not finished, so both identifiers must be
            // present.
            if (initTime == 0 && (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId()) || TextUtils.isEmpty(SystemInformation.getInstance().getUMID()))) {//初始化未完成之前
                logstr = " initTime: " + initTime + " ,umid or android_id is null,->return";
            } else if (now - initTime <= 60 * 1000 && (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId()) || TextUtils.isEmpty(SystemInformation.getInstance().getUMID()))) {
                //初始化完成后60秒内仍缺少 umid 或 android_id
                logstr = " within 60 seconds ,umid or android_id is null,->return";
            } else {
                // Only reached once every earlier gate has passed.
                if (null != databaseHelper) {
                    return false;
                }
                logstr = " databaseHelper is null,->return ";
            }
        }
        LogUtil.i(TAG, logstr);
        return true;
    }


    //双重检测数据修复处理
    public JSONObject checkData(String dataStr) {
        JSONObject object = null;
        try {
            // On a parse error the method returns null, and queryAndSend adds that null to the
            // batch.
            object = new JSONObject(dataStr);
            // Only records closed the normal way (status 0) get their time rebuilt; status 1 keeps
            // its stored EVENT_TIME.
            int data_status = object.optInt(DATA_STATUS);//0 -> 正常流程关闭;1 -> 关闭之前会话主动关闭
            if (data_status == 0) {
                long old = object.optLong(ELAPSED_REAL_TIME);
                long now = SystemClock.elapsedRealtime();
                // elapsedRealtime counts from boot, so a stored value not below now must come from
                // an earlier boot and is skipped. Example: stored 10,000 and now 70,000 means the
                // event was 60,000 ms ago, so EVENT_TIME becomes the calibrated current time minus
                // 60,000.
                if (old > 0 && old < now) {
                    object.put(EVENT_TIME, (DNTimeUtils.getInstance().getDate().getTime()) - (now - old));
                }
            }
            //发送时不再需要此字段,防止干扰
            object.remove(DATA_STATUS);
            object.remove(ELAPSED_REAL_TIME);
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.e(TAG, "checkData Throwable: " + t);
        }
        return object;
    }

    /**
     * 关键参数保存
     */
    public void keyBehaviorParameter(JSONObject obj) {
        // Group, plan and creative ids are each written only if none is saved yet and the reply
        // has a non-empty value, so the first non-empty value received is kept.
        LogUtil.d(TAG, " keyBehaviorParameter.");
        //groupid
        String group_id = obj.optString("groupid");
        if (TextUtils.isEmpty(MMKVUtils.getString(StringConfig.dn_group_id, ""))) {
            if (!TextUtils.isEmpty(group_id)) {
                MMKVUtils.putString(StringConfig.dn_group_id, group_id);
                LogUtil.d(TAG, " mmkv put groupid: " + group_id);
            }
        }
        //planid
        String planid = obj.optString("planid");
        if (TextUtils.isEmpty(MMKVUtils.getString(StringConfig.dn_plan_id, ""))) {
            if (!TextUtils.isEmpty(planid)) {
                MMKVUtils.putString(StringConfig.dn_plan_id, planid);
                LogUtil.d(TAG, " mmkv put planid: " + planid);
            }
        }
        //creativeid
        String creativeid = obj.optString("creativeid");
        if (TextUtils.isEmpty(MMKVUtils.getString(StringConfig.dn_advertisement_id, ""))) {
            if (!TextUtils.isEmpty(creativeid)) {
                MMKVUtils.putString(StringConfig.dn_advertisement_id, creativeid);
                LogUtil.d(TAG, " mmkv put creativeid: " + creativeid);
            }
        }
        //设置买量渠道
        if (!DNDataUtils.getInstance().isSetBuyChannel()) {
            String channel = obj.optString(CHANNEL);
            String campaginId = obj.optString("campaginId");
            if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(campaginId)) {
                CoreManager.getInstance().setBuyChannel(channel, campaginId, 0);
                MMKVUtils.putBoolean(MMKV_IS_SET_BUYCHANNEL, true);
                MMKVUtils.putInt("wb_channel_got", 1);
                LogUtil.d(TAG, " mmkv put campaginId : " + campaginId + " ,channel: " + channel);
            }
        }
    }
}
