/*
 * Runnable that shares a plain text message through the delay task's api. It first installs the
 * task's callback as the api's share callback. It then sends a WXTextObject holding the task's
 * text, or the title when the text is empty.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXTextObject;

class ShareTextUiTask implements Runnable {
    final ShareTextDelayTask delayTask;

    ShareTextUiTask(ShareTextDelayTask shareTextDelayTask) {
        this.delayTask = shareTextDelayTask;
    }

    @Override
    public void run() {
        this.delayTask.api.shareCallback = this.delayTask.callback;

        String content = null;
        // The text must be non-null here, because length() is called on it directly.
        if (this.delayTask.text.length() > 0) {
            content = this.delayTask.text;
        } else {
            content = this.delayTask.title;
        }
        WXTextObject textObject = new WXTextObject(content);
        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.text, this.delayTask.scene, null, textObject);
    }
}
