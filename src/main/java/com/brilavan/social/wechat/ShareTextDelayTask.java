/*
 * Holds the text, title and scene for a text share to WeChat. When run, it sleeps 100 ms on its
 * current thread before posting a ShareTextUiTask that carries itself to the UI thread.
 */
package com.brilavan.social.wechat;

import com.brilavan.core.common.utils.ThreadUtil;

class ShareTextDelayTask implements Runnable {
    final WeChatApi api;
    final WeChatApi.ShareCallback callback;
    final int scene;
    final String text;
    final String title;

    ShareTextDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String text, String title, int scene) {
        this.api = weChatApi;
        this.callback = callback;
        this.text = text;
        this.title = title;
        this.scene = scene;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareTextUiTask(this));
        } catch (InterruptedException e) {
            // An interrupt skips the UI post, so the text share is not sent.
            e.printStackTrace();
        }
    }
}
