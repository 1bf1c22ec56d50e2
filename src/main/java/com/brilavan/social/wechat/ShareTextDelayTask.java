package com.brilavan.social.wechat;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareTextDelayTask implements Runnable {
    final WeChatApi api;
    final WeChatApi.ShareCallback callback;
    final int scene;
    final String text;
    final String title;

    ShareTextDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String str, String str2, int i) {
        this.api = weChatApi;
        this.callback = callback;
        this.text = str;
        this.title = str2;
        this.scene = i;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareTextUiTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
