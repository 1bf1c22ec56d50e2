/*
 * Holds the bitmap, title, description and scene for an image share to WeChat. When run, it pauses
 * 100 ms and then posts a ShareImageUiTask carrying itself to the UI thread.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareImageDelayTask implements Runnable {
    final WeChatApi api;
    final WeChatApi.ShareCallback callback;
    final String description;
    final Bitmap image;
    final int scene;
    final String title;

    ShareImageDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, Bitmap image, String title, String description, int scene) {
        this.api = weChatApi;
        this.callback = callback;
        this.image = image;
        this.title = title;
        this.description = description;
        this.scene = scene;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareImageUiTask(this));
        } catch (InterruptedException e) {
            // An interrupt during the pause drops the share: only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
