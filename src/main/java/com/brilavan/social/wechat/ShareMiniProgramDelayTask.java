/*
 * Holds the web fallback URL, mini program user name and path, text fields, scene and thumbnail
 * for a mini program share. When run, it pauses 100 ms and then posts a ShareMiniProgramUiTask to
 * the UI thread, which copies these fields into the WeChat object.
 */
package com.brilavan.social.wechat;

import android.graphics.Bitmap;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareMiniProgramDelayTask implements Runnable {

    final WeChatApi.ShareCallback callback;
    final WeChatApi api;
    final String description;
    final int scene;
    final Bitmap thumbnail;
    final String title;
    final String webpageUrl;
    final String path;
    final String userName;

    ShareMiniProgramDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String webpageUrl, String userName, String path, String title, String description, int scene, Bitmap thumbnail) {
        this.api = weChatApi;
        this.callback = callback;
        this.webpageUrl = webpageUrl;
        this.userName = userName;
        this.path = path;
        this.title = title;
        this.description = description;
        this.scene = scene;
        this.thumbnail = thumbnail;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareMiniProgramUiTask(this));
        } catch (InterruptedException e) {
            // If interrupted while sleeping, the share is abandoned after the stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
