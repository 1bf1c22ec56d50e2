/*
 * Holds the video URL, title, description, scene and thumbnail for a video share to WeChat. When
 * run, it pauses 100 ms and then posts a ShareVideoUiTask to the UI thread, which reads these
 * fields directly.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareVideoDelayTask implements Runnable {

    final WeChatApi.ShareCallback callback;
    final WeChatApi api;
    final String description;
    final int scene;
    final Bitmap thumbnail;
    final String title;
    final String videoUrl;

    ShareVideoDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String videoUrl, String title, String description, int scene, Bitmap thumbnail) {
        this.api = weChatApi;
        this.callback = callback;
        this.videoUrl = videoUrl;
        this.title = title;
        this.description = description;
        this.scene = scene;
        this.thumbnail = thumbnail;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareVideoUiTask(this));
        } catch (InterruptedException e) {
            // Interruption during the pause leaves only a printed stack trace; the share is not
            // posted.
            e.printStackTrace();
        }
    }
}
