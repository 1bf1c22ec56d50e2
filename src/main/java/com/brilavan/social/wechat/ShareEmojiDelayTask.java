package com.brilavan.social.wechat;

import android.graphics.Bitmap;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareEmojiDelayTask implements Runnable {
    final WeChatApi api;
    final WeChatApi.ShareCallback callback;
    final String description;
    final String emojiPath;
    final int scene;
    final Bitmap thumbnail;
    final String title;

    ShareEmojiDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String str, String str2, String str3, int i, Bitmap bitmap) {
        this.api = weChatApi;
        this.callback = callback;
        this.emojiPath = str;
        this.title = str2;
        this.description = str3;
        this.scene = i;
        this.thumbnail = bitmap;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareEmojiUiTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
