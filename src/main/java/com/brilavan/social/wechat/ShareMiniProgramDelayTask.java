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

    ShareMiniProgramDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String str, String str1, String str2,String str3, String str4, int i, Bitmap bitmap) {
        this.api = weChatApi;
        this.callback = callback;
        this.webpageUrl = str;
        this.userName = str1;
        this.path = str2;
        this.title = str3;
        this.description = str4;
        this.scene = i;
        this.thumbnail = bitmap;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareMiniProgramUiTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
