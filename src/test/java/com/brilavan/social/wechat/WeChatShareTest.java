/*
 * Sends each kind of WeChat share through WeChatApi, then checks the intent the installed
 * WeChatApp receives and the result the callback gets. A share made before SdkHost.start fails as
 * not initialised, and one made before WeChatApp.install fails as not installed. After that, the
 * share helper runs the call, waits for the request intent, answers it with the given code and
 * returns the intent so its extras can be checked. ERR_OK gives result 1, ERR_USER_CANCEL gives 2,
 * and ERR_AUTH_DENIED gives 0 with its own reason text.
 */
package com.brilavan.social.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.brilavan.SdkHost;
import com.brilavan.wechatapp.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.wechatshare") // own sandbox: the SDK's singletons start as in a new process
public class WeChatShareTest {
    private final List<WeChatShareResult> results = new ArrayList<>();

    private WeChatShareResult awaitResult() throws Exception {
        SdkHost.await("share result", () -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * A 400 by 300 ARGB_8888 bitmap holds 400 × 300 × 4 = 480000 bytes of pixels. That is far
     * above 32 KB, so the thumbnail check below shows the SDK shrinks it.
     */
    private static Bitmap thumb() {
        return Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    }

    /**
     * errCode is set after the request arrives and before the answer, so each share gets its own
     * answer code.
     */
    private Intent share(WeChatApp weChat, int answer, Runnable share) throws Exception {
        share.run();
        Intent[] request = new Intent[1];
        SdkHost.await("share request", () -> (request[0] = weChat.nextRequest()) != null);
        weChat.errCode = answer;
        weChat.answer(request[0]);
        return request[0];
    }

    @Test
    public void sharesReachWeChatAndItsAnswersReachTheCallback() throws Exception {
        // No SdkHost.start yet, so this first share must fail with the not-initialised reason.
        WeChatApi api = WeChatApi.getInstance();
        api.shareText("t", "x", 0, results::add);
        assertEquals("微信分享失败，尚未初始化完成，请稍后再试！", awaitResult().getReason());
        SdkHost.start();
        SdkHost.await("server config", () -> !WeChatApi.MCH_ID.isEmpty());
        api.shareText("t", "x", 0, results::add);
        assertEquals("微信尚未安装，无法分享！", awaitResult().getReason());

        WeChatApp weChat = WeChatApp.install();
        Intent text = share(weChat, BaseResp.ErrCode.ERR_OK, () -> api.shareText("Title", "Hello", SendMessageToWX.Req.WXSceneTimeline, results::add));
        assertEquals("Hello", text.getStringExtra("_wxtextobject_text"));
        assertEquals("Title", text.getStringExtra("_wxobject_title"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(1, awaitResult().getRetCode());

        Intent image = share(weChat, BaseResp.ErrCode.ERR_USER_CANCEL, () -> api.shareImage("Pic", "desc", 0, thumb(), results::add));
        // The thumbnail must be under 32 × 1024 = 32768 bytes, while the image data may not be
        // empty.
        assertTrue(image.getByteArrayExtra("_wxobject_thumbdata").length < 32 * 1024);
        assertTrue(image.getByteArrayExtra("_wximageobject_imageData").length > 0);
        assertEquals(2, awaitResult().getRetCode());

        // Scene 1 is passed here where the other shares pass 0 or the timeline scene.
        Intent web = share(weChat, BaseResp.ErrCode.ERR_AUTH_DENIED, () -> api.shareWebpage("Web", "about", "https://game.example/p", 1, thumb(), results::add));
        assertEquals("https://game.example/p", web.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Web", web.getStringExtra("_wxobject_title"));
        assertEquals("about", web.getStringExtra("_wxobject_description"));
        WeChatShareResult denied = awaitResult();
        assertEquals(0, denied.getRetCode());
        assertEquals("分享被拒绝", denied.getReason());

        // ERR_SENT_FAILED gives a reason text different from the one for ERR_AUTH_DENIED.
        Intent video = share(weChat, BaseResp.ErrCode.ERR_SENT_FAILED, () -> api.shareVideo("Clip", "watch", "https://game.example/v.mp4", "https://game.example/low.mp4", 0, thumb(), results::add));
        assertEquals("https://game.example/v.mp4", video.getStringExtra("_wxvideoobject_videoUrl"));
        assertEquals("watch", video.getStringExtra("_wxobject_description"));
        assertEquals("分享失败", awaitResult().getReason());

        // The mini program share carries the username, the path and also a webpage URL in its
        // extras.
        Intent mini = share(weChat, BaseResp.ErrCode.ERR_OK, () -> api.shareMiniProgram("Mini", "play", "gh_123", "pages/index", "https://game.example", 0, thumb(), results::add));
        assertEquals("gh_123", mini.getStringExtra("_wxminiprogram_username"));
        assertEquals("pages/index", mini.getStringExtra("_wxminiprogram_path"));
        assertEquals("https://game.example", mini.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, awaitResult().getRetCode());

        Intent emoji = share(weChat, BaseResp.ErrCode.ERR_OK, () -> api.shareGif("Gif", "fun", 0, "/sdcard/fun.gif", thumb(), results::add));
        assertEquals("/sdcard/fun.gif", emoji.getStringExtra("_wxemojiobject_emojiPath"));
        assertEquals(1, awaitResult().getRetCode());

        // launchMiniProgram sends no answerable request; WeChatApp records the username and path
        // in miniProgramLaunches instead.
        api.launchMiniProgram("gh_456", "pages/shop?id=1");
        assertArrayEquals(new String[]{"gh_456", "pages/shop?id=1"}, WeChatApp.miniProgramLaunches.get(0));
    }
}
