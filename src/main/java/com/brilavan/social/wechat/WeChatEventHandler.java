/*
 * Receives WeChat SDK callbacks and routes responses by command type to the WeChatApi singleton.
 * Auth responses go to onResp_SendAuth and message-send responses go to onResp_SendMessage. Every
 * response's error code and string is logged first, and other response types and all incoming
 * requests are ignored.
 */
package com.brilavan.social.wechat;

import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatEventHandler implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int respType = baseResp.getType();
        Log.i("WeChatApi", "code = " + baseResp.errCode + " msg = " + baseResp.errStr);
        // Types other than these two commands fall through the switch after only being logged.
        switch (respType) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                WeChatApi.getInstance().onResp_SendAuth(baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                WeChatApi.getInstance().onResp_SendMessage(baseResp);
                break;
        }
    }
}
