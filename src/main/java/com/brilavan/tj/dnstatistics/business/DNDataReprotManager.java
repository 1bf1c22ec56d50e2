/*
 * Runs a repeating java.util.Timer that calls DNSQLManager.queryAndSend after a delay of the
 * configured gap and then every gap. A lazily created singleton holds the Timer, and startTimer
 * creates a new Timer when stopTimer has cancelled the old one.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器的管理，用于执行一定时间变执行一次事件的上报逻辑
 */
public class DNDataReprotManager {
    private static DNDataReprotManager instance;

    private DNDataReprotManager(){
        if (timer == null) {
            timer = new Timer();
        }
    }

    public static DNDataReprotManager getInstance(){
        if (instance == null) {
            instance = new DNDataReprotManager();
        }
        return instance;
    }

    private Timer timer;

    /**
     * 开启定时器
     */
    public void startTimer(){
        if (timer == null) { // stopTimer 之后重新开启
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.d("tj-dnstatistics", "timer start check.");
                DNSQLManager.getInstance().queryAndSend();
            }
        };
        // getGap() is treated as seconds, so a gap of 30 gives 30000 ms for both the first delay
        // and the period. Each call adds another task to the same Timer.
        timer.schedule(timerTask, DNDataUtils.getInstance().getGap() * 1000, DNDataUtils.getInstance().getGap() * 1000);
    }

    /**
     * 结束定时器
     */
    public void stopTimer(){
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so it is set to null and startTimer builds
            // a fresh one.
            timer.cancel();
            timer = null;
        }
    }


}
