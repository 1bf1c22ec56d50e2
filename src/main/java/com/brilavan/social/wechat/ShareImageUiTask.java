/*
 * Runs on the UI thread. It installs the pending share callback on the WeChatApi, then sends the
 * stored bitmap as a WXImageObject with the stored title, description and scene.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;

class ShareImageUiTask implements Runnable {
    final ShareImageDelayTask delayTask;

    ShareImageUiTask(ShareImageDelayTask shareImageDelayTask) {
        this.delayTask = shareImageDelayTask;
    }

    @Override
    public void run() {
        this.delayTask.api.shareCallback = this.delayTask.callback;

        WXImageObject imageObject = new WXImageObject(this.delayTask.image);
        // The same bitmap is passed as the thumbnail and wrapped as the image payload.
        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.description, this.delayTask.scene, this.delayTask.image, imageObject);
    }
}
