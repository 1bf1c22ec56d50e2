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

    ShareWebpageDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String str, String str2, String str3, int i, Bitmap bitmap) {
        this.api = weChatApi;
        this.callback = callback;
        this.url = str;
        this.title = str2;
        this.description = str3;
        this.scene = i;
        this.thumbnail = bitmap;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareWebpageUiTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
