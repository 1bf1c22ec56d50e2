/*
 * Runs on the UI thread. It installs the pending share callback on the WeChatApi, then sends a
 * WXVideoObject pointing at the stored video URL with the stored title, description, scene and
 * thumbnail.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXVideoObject;

class ShareVideoUiTask implements Runnable {
    final ShareVideoDelayTask delayTask;

    ShareVideoUiTask(ShareVideoDelayTask shareVideoDelayTask) {
        this.delayTask = shareVideoDelayTask;
    }

    @Override
    public void run() {
        this.delayTask.api.shareCallback = this.delayTask.callback;

        WXVideoObject videoObject = new WXVideoObject();
        // Only the URL is set, so the video is shared by link.
        videoObject.videoUrl = this.delayTask.videoUrl;

        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.description, this.delayTask.scene, this.delayTask.thumbnail, videoObject);
    }
}
