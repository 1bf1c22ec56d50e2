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

        WXMiniProgramObject textObject = new WXMiniProgramObject();
        textObject.webpageUrl = this.delayTask.webpageUrl;
        textObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        textObject.userName = this.delayTask.userName;
        textObject.path = this.delayTask.path;

        this.delayTask.api.shareMediaMessage(this.delayTask.title, this.delayTask.description, this.delayTask.scene, this.delayTask.thumbnail, textObject);
    }
}
