/*
 * Runs on the UI thread. It installs the pending share callback on the WeChatApi, then sends a
 * WXWebpageObject for the stored URL with the stored title, description, scene and thumbnail.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

class ShareWebpageUiTask implements Runnable {
    final ShareWebpageDelayTask delayTask;

    ShareWebpageUiTask(ShareWebpageDelayTask shareWebpageDelayTask) {
        this.delayTask = shareWebpageDelayTask;
    }

    @Override
    public void run() {
        this.delayTask.api.shareCallback = this.delayTask.callback;

        WXWebpageObject webpageObject = new WXWebpageObject(this.delayTask.url);
        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.description, this.delayTask.scene, this.delayTask.thumbnail, webpageObject);
    }
}
