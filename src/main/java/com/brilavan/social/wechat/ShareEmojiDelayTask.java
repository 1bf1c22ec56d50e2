/*
 * Holds the arguments for an emoji share to WeChat. When run, it pauses 100 ms on its current
 * thread and then posts a ShareEmojiUiTask to the UI thread, which reads these package-private
 * fields to build the message.
 */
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

    ShareEmojiDelayTask(WeChatApi weChatApi, WeChatApi.ShareCallback callback, String emojiPath, String title, String description, int scene, Bitmap thumbnail) {
        this.api = weChatApi;
        this.callback = callback;
        this.emojiPath = emojiPath;
        this.title = title;
        this.description = description;
        this.scene = scene;
        this.thumbnail = thumbnail;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            ThreadUtil.runOnUiThread(new ShareEmojiUiTask(this));
        } catch (InterruptedException e) {
            // If the pause is interrupted, the stack trace is printed and the share is never
            // posted, so no callback gets installed.
            e.printStackTrace();
        }
    }
}
