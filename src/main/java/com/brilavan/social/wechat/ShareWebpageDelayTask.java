/*
 * Holds the page URL, title, description, scene and thumbnail for a webpage share to WeChat. When
 * run, it pauses 100 ms and then posts a ShareWebpageUiTask to the UI thread, which builds the
 * message from these fields.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareWebpageDelayTask implements Runnable {
    final WeChatApi api;
    final WeChatApi.ShareCallback callback;
    final String description;
    final int scene;
    final Bitmap thumbnail;
    final String title;
    final String url;

    ShareWebpageDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String url, String title, String description, int scene, Bitmap thumbnail) {
        this.api = weChatApi;
        this.callback = callback;
        this.url = url;
        this.title = title;
        this.description = description;
        this.scene = scene;
        this.thumbnail = thumbnail;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareWebpageUiTask(this));
        } catch (InterruptedException e) {
            // If interrupted during the pause, the stack trace is printed and nothing is posted.
            e.printStackTrace();
        }
    }
}
