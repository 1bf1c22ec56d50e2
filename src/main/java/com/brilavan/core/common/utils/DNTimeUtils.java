/*
 * Gives a wall-clock Date corrected by NTP and measured against the monotonic elapsedRealtime
 * clock. checkTime runs a background task through TaskManager that asks each listed server in turn
 * and keeps only the first success. On success it stores a calibration pair under the instance
 * lock: the elapsed time at calibration, and the system time plus the NTP offset. getDate, which
 * takes the same lock, adds the elapsed time since that pair to the calibrated time, so later
 * changes to the device clock do not shift it. getInstance lazily creates one shared instance.
 */
package com.brilavan.core.common.utils;

import android.os.SystemClock;

import com.brilavan.core.common.task.TaskManager;

import java.util.Date;

public class DNTimeUtils {
    public static String TAG = "DNTimeUtils";
    private static DNTimeUtils instance;
    private String[] ntpServers = {"ntp1.aliyun.com", "ntp.ntsc.ac.cn", "time.google.com", "time.windows.com", "time.nist.gov", "time.apple.com", "time1.cloud.tencent.com", "time2.apple.com", "time2.google.com", "3.asia.pool.ntp.org"};
    private long calibrationElapsedTime; // 校准时系统启动时间
    private long calibrationSystemTime; // 校准时系统时间
    public boolean isCalibrated = false;

    public static DNTimeUtils getInstance() {
        if (instance == null) {
            instance = new DNTimeUtils();
        }
        return instance;
    }

    public void checkTime() {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                DNNtpClient ntpClient = new DNNtpClient();
                for (String ntpServer : ntpServers) {
                    // Servers are tried in array order. The break stops the loop at the first
                    // success, and if every server fails the calibration fields stay unchanged.
                    if (ntpClient.requestTime(ntpServer, 30000)) {
                        // ntpTime is computed only for the log line; the calibration below uses
                        // getTimeOffset instead.
                        long ntpTime = (ntpClient.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient.getNtpTimeReference()) / 1000;
                        LogUtil.i(TAG, " DNTimeUtils NTP time: " + ntpTime);
                        synchronized (DNTimeUtils.this) { // getDate 读到的两个校准值总是同一次校准的
                            calibrationElapsedTime = SystemClock.elapsedRealtime();
                            calibrationSystemTime = System.currentTimeMillis() + ntpClient.getTimeOffset();
                        }
                        isCalibrated = true;
                        break;
                    }
                }
            }
        });
    }

    public synchronized Date getDate() {
        long currentElapsedTime = SystemClock.elapsedRealtime();
        // A zero value means checkTime has not succeeded yet. The two elapsedRealtime reads then
        // nearly cancel, so the result is about the plain system time.
        if (calibrationElapsedTime == 0) {
            return new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + currentElapsedTime);
        } else {
            // For example, calibrated at elapsed 5000 with time 1,000,000, and with elapsed now at
            // 8000, this returns 1,003,000.
            return new Date(currentElapsedTime - calibrationElapsedTime + calibrationSystemTime);
        }
    }

    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
