/*
 * Runs on the UI thread. It installs the pending share callback, fills a WXMiniProgramObject from
 * the delay task's URL, user name and path, and sends it with the stored title, description, scene
 * and thumbnail.
 */
package com.brilavan.social.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

class ShareMiniProgramUiTask implements Runnable {
    final ShareMiniProgramDelayTask delayTask;

    ShareMiniProgramUiTask(ShareMiniProgramDelayTask shareMiniProgramDelayTask) {
        this.delayTask = shareMiniProgramDelayTask;
    }

    @Override
    public void run() {
        this.delayTask.api.shareCallback = this.delayTask.callback;

        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = this.delayTask.webpageUrl;
        // The type is fixed to the release build here, whatever the caller passed.
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObject.userName = this.delayTask.userName;
        miniProgramObject.path = this.delayTask.path;

        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.description, this.delayTask.scene, this.delayTask.thumbnail, miniProgramObject);
    }
}
