/*
 * Runs on the UI thread. It installs the pending share callback on the WeChatApi, then sends a
 * WXEmojiObject built from the stored emoji path with the stored title, description, scene and
 * thumbnail.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;

class ShareEmojiUiTask implements Runnable {
    final ShareEmojiDelayTask delayTask;

    ShareEmojiUiTask(ShareEmojiDelayTask shareEmojiDelayTask) {
        this.delayTask = shareEmojiDelayTask;
    }

    @Override
    public void run() {
        // shareCallback is a single shared field, so the callback set here replaces any callback
        // left by an earlier share.
        this.delayTask.api.shareCallback = this.delayTask.callback;

        WXEmojiObject emojiObject = new WXEmojiObject();
        emojiObject.emojiPath = this.delayTask.emojiPath;
        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.description, this.delayTask.scene, this.delayTask.thumbnail, emojiObject);
    }
}
