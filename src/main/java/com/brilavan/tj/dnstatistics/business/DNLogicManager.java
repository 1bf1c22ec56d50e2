/*
 * Acts as the entry point of the statistics SDK: init sets up storage, the whitelist download,
 * timing, device data and the report timer, and tracked events then pass through trackEvents. An
 * event is first filtered by isEventLimitTrack, then enriched with supplement, preset and common
 * fields, handed to game business handling, saved to the database as JSON, and a send is triggered
 * once 30 rows are counted. onCreate, onResume and onPause share startTime to measure foreground
 * time, which onPause reports before flushing stored events.
 */
package com.brilavan.tj.dnstatistics.business;

import android.content.Context;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DNLogicManager {

    private static DNLogicManager instance;

    public static DNLogicManager getInstance() {
        if (instance == null) {
            instance = new DNLogicManager();
        }
        return instance;
    }

    private DNLogicManager() {

    }

    public Context mContext;
    /**
     * Zero means no foreground period is open; onCreate and onResume set it only when zero, and
     * onPause reads and clears it, so repeated resumes do not restart the clock.
     */
    private long startTime = 0;//用户时长开始时间
    /**
     * Overwritten on every onCreate call, unlike startTime.
     */
    public long initTime = 0;

    public void init(Context context) {
        LogUtil.i("tj-dnstatistics", "DNStatistics SDK => init.");
        mContext = context;
        // All steps share one try, so a throw in any step skips every step after it; for example,
        // if initDB throws, location, device info, the timer and the parameter restore never run.
        try {
            DNDataUtils.getInstance().reset("mmkv_event_session_id", 0);//session_Id: 0 每次启动重置
            WhiteListManager.getInstance().requestServerWhiteConfig();//从服务器获取backlist每6个小时自动拉去一次数据
            DNTimeUtils.getInstance().checkTime();
            DNSQLManager.getInstance().initDB(context);
            DNDataUtils.getInstance().locationInit();//地理位置
            SystemInformation.getInstance().init();//设备信息
            DNGameBusinessManager.getInstance().gameBusinessInit();
            DNDataReprotManager.getInstance().startTimer();//定时器
            DNDataUtils.getInstance().historyCustomParameterToMap();
            DNDataUtils.getInstance().historyCommonParameterToMap();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics","init Throwable: "+throwable);
        }
    }

    /**
     * Synchronized, so saving and the count check for one event finish before another event
     * starts; trackCountEvent re-enters it on the same thread.
     */
    public synchronized void trackEvents(final String eventName, Map<String, Object> eventMaps) {
        try {
            //0.全局开关
            if (isEventLimitTrack(eventName,eventMaps)) return;
            if (eventMaps == null) {
                eventMaps = new HashMap<>();
            }
            //sdk_mmc_parse_succ和sdk_b_ch节点额外字段补充
            if ("sdk_mmc_parse_succ".equals(eventName) || "sdk_b_ch".equals(eventName)) {
                Map<String, Object> supplementfields = DNDataUtils.getInstance().getFieldSupplementMap(eventName, 0);
                // Supplement fields overwrite caller keys of the same name.
                eventMaps.putAll(supplementfields);
            }
            //1.添加预置属性
            addPresetProperties(eventName, eventMaps);
            //2.插库前的内部埋点相关逻辑处理
            DNGameBusinessManager.getInstance().gameBusinessHandle(eventName, eventMaps);
            //3获取db操作对象，进行持久化操作
            DNSQLManager.getInstance().save(eventName, new JSONObject(eventMaps).toString());
            //持久化对象后，对事件总数进行判断
            if (DNSQLManager.getInstance().getEventCount() >= 30) {
                DNSQLManager.getInstance().queryAndSend();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 判断事件开关，事件白名单等
     */
    public boolean isEventLimitTrack(String eventName,Map<String, Object> eventMaps) {
        // A true result means the event is dropped; checks run blacklist, global switch,
        // whitelist, then count-event diversion.
        if (DNEventBlackManager.getInstance().isBlack(eventName)) return true;
        if (DNDataUtils.getInstance().getEnable() == 0) {
            LogUtil.i("tj-dnstatistics", "track switch is close => return.");
            return true;
        }

        String value = MMKVUtils.getString("mmkv_white_flag", "");
        // The whitelist applies only when the stored flag is exactly "1"; an empty or other value
        // lets every name pass this step.
        if ("1".equals(value)) {
            if (!WhiteListManager.getInstance().isWhiteList(eventName)) {
                LogUtil.i("tj-dnstatistics", eventName + "white_flag: " + value + ",not in whiteList => return.");
                return true;
            }
        }
        int eventType = WhiteListManager.getInstance().isCountEvent(eventName);
        // Returning true stops normal storage; the event only bumps a counter in trackCountEvent.
        if (eventType != -1) {//是特殊事件
            LogUtil.i("tj-dnstatistics", "is countEvent: " + eventName + " ,eventMaps: " + eventMaps);
            WhiteListManager.getInstance().trackCountEvent(eventType, eventName, eventMaps);
            return true;
        }
        return false;
    }

    public void trackCustomParameter(String events) {
        DNDataUtils.getInstance().trackCustomParameter(events);
    }

    public void trackCommonFields(Map<String, Object> map) {
        DNDataUtils.getInstance().setCommonFields(map);
    }

    public void trackAdEevents(String adNode, HashMap<String, String> adMap) {
        DNDataUtils.getInstance().trackAdEevents(adNode, adMap);
    }

    public void saveInitTime() {
        DNDataUtils.getInstance().saveInitTime();
    }

    public void trackGameLevelDataEvents(int status,String levelId,String score){
        Map<String, Object> rawDataMap = DNGameBusinessManager.getInstance().getGameLevelDataMap(status,levelId,score);
        trackEvents("um_plus_game_level", rawDataMap);
    }
    /**
     * 程序销毁时回调（不可保证回调，看你有什么需求）
     */
    public void onDestroy() {
        DNDataReprotManager.getInstance().stopTimer();//销毁时取消定时器
    }

    /**
     * 切换到后台时回调
     */
    public void onPause() {
        LogUtil.i("tj-dnstatistics", "back to the background,startTime:" + startTime);
        if(startTime > 0){  //判断之前是否已经放到后台发送过用户停留时长
            // Elapsed milliseconds; started at 1,000 and paused at 61,000 gives 60000.
            int useTime = (int) (DNTimeUtils.getInstance().getDate().getTime() - startTime);  //计算用户使用时间
            // Cleared before reporting, so a second onPause without a resume sends nothing.
            startTime = 0;
            if(useTime>0){
                DNGameBusinessManager.getInstance().sendDurationEvent(useTime);//用户时长统计-上报数据userTime
            }
        }
        // Stored events are flushed on every pause, whether or not a duration was sent.
        DNSQLManager.getInstance().queryAndSend();
    }

    /**
     * 切换前台
     */
    public void onResume() {
        if (startTime == 0) {  //用户打开后记录时间
            startTime = DNTimeUtils.getInstance().getDate().getTime();
        }
    }

    /**
     * 自定义程序入口函数回调
     */
    public void onCreate() {
        initTime = DNTimeUtils.getInstance().getDate().getTime();
        if (startTime == 0) {  //重头游戏时如果程序未退出，就不重新记录时间
            startTime = DNTimeUtils.getInstance().getDate().getTime();
        }
    }

    public String getUserType() {
        long nowTime = DNTimeUtils.getInstance().getDate().getTime();
        long lastTime = MMKVUtils.getLong("sdk_kafka_launch_time",0);
        // 24 hours is 86,400,000 ms; with nothing stored lastTime is 0, so the gap is huge and "0"
        // is returned.
        if(nowTime - lastTime >= 24 * 60 * 60 *1000){
            return "0";
        }
        return "1";
    }

    /**
     * kafka第一次启动
     */
    public void saveLaunchTimeKey() {
        //只有初始创建时要设置此值，判断新用户留存
        long kafkaLaunchTime = MMKVUtils.getLong("sdk_kafka_launch_time", 0);
        // Written only while zero, so the first stored launch time is never replaced here.
        if (kafkaLaunchTime == 0) {//只有第一次安装才报
            MMKVUtils.putLong("sdk_kafka_launch_time", DNTimeUtils.getInstance().getDate().getTime());
        }
    }

    public void setAccountId(String accountId) {
        MMKVUtils.putString("mmkv_login_id", accountId);
    }

    /**
     * 添加预置属性
     */
    public void addPresetProperties(String eventName, Map<String, Object> map) {
        map.put("event_name", eventName);
        map.put("event_time", DNTimeUtils.getInstance().getDate().getTime());
        map.put("_none_id", UUID.randomUUID().toString());//事件id
        // Counter reset to 0 in init, so it numbers events within one launch.
        map.put("_session_id", DNDataUtils.getInstance().increasing("mmkv_event_session_id", 1));//杀进程重置
        // Never reset in this class, so it keeps counting across launches.
        map.put("_life_session_id", DNDataUtils.getInstance().increasing("mmkv_event_life_session_id", 1));//重置不清除
        map.put("data_status", DNTimeUtils.getInstance().isCalibrated ? 1 : 0);
        map.put("elapsed_real_time", DNTimeUtils.getInstance().getElapsedRealtime());
        HashMap commonFieldMap = DNDataUtils.getInstance().commonFieldMap;
        // Copied last, so common fields override preset keys such as event_time if they share a
        // name.
        if (commonFieldMap != null && commonFieldMap.size() >0) {
            LogUtil.i("tj-dnstatistics", "addPresetProperties commonFieldMap :"+commonFieldMap);
            map.putAll(commonFieldMap);
        }
    }
}
