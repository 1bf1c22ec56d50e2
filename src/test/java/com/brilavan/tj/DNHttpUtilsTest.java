/*
 * Calls the stats HTTP helpers against the backend's echo endpoint, which answers with the method,
 * host and path, query map, content type and body. DNHttpsUtils is checked for synchronous GET and
 * POST, for gzip-compressed bodies, and for its asynchronous callback on success and on a failed
 * connection. DNOKHttpUtils is checked for GET, for POST, and for what it returns for a missing
 * page or an unreachable host. Backend.start runs before each test.
 */
package com.brilavan.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilavan.backend.Backend;
import com.brilavan.tj.dnstatistics.utils.DNHttpsUtils;
import com.brilavan.tj.dnstatistics.utils.DNOKHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class DNHttpUtilsTest {
    private static final String ECHO = "https://d.sdk.test/echo";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void httpsUtilsSendsPlainAndCompressedBodies() throws Exception {
        DNHttpsUtils.Response get = DNHttpsUtils.get(ECHO + "?q=1", Collections.singletonMap("Content-Type", "text/plain"), null, false);
        assertEquals(200, get.responseCode);
        // With no request body, the echo ends in a trailing space after the content type.
        assertEquals("GET d.sdk.test/echo {q=1} text/plain ", get.responseContent);

        DNHttpsUtils.Response post = DNHttpsUtils.post(ECHO, null, "{\"e\":1}", true);
        // The body is the last space-separated token of the echo. With compression on, it arrives
        // as Base64 of the gzip bytes, and decoding and unzipping it must give back the JSON.
        String sent = post.responseContent.substring(post.responseContent.lastIndexOf(' ') + 1);
        byte[] gzip = Base64.getMimeDecoder().decode(sent);
        assertEquals("{\"e\":1}", new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), StandardCharsets.UTF_8));

        // Capacity 2 covers the two asynchronous calls, and each poll waits up to 20 seconds.
        BlockingQueue<DNHttpsUtils.Response> answers = new ArrayBlockingQueue<>(2);
        DNHttpsUtils.CallBack callBack = new DNHttpsUtils.CallBack() {
            public void onSuccess(DNHttpsUtils.Response response) { answers.add(response); }
            public void onError(DNHttpsUtils.Response response) { answers.add(response); }
        };
        DNHttpsUtils.post(ECHO, null, "async", false, callBack);
        assertTrue(answers.poll(20, TimeUnit.SECONDS).responseContent.endsWith(" async"));
        // This connection fails, so onError is expected with responseCode 0 and a non-null error
        // message.
        DNHttpsUtils.get("https://localhost:1/none", null, null, false, callBack);
        DNHttpsUtils.Response failed = answers.poll(20, TimeUnit.SECONDS);
        assertEquals(0, failed.responseCode);
        assertTrue(failed.errorMessage != null);
    }

    @Test
    public void okHttpUtilsGetsAndPosts() throws Exception {
        assertEquals("GET d.sdk.test/echo {} null ", DNOKHttpUtils.getInstance().get(ECHO));
        // A missing page makes get return an empty string, while a post to an unreachable host
        // returns null.
        assertEquals("", DNOKHttpUtils.getInstance().get("https://d.sdk.test/none"));
        okhttp3.Response response = DNOKHttpUtils.getInstance().post(ECHO, "bytes".getBytes());
        // With no content type given, a byte body is sent as application/octet-stream.
        assertEquals("POST d.sdk.test/echo {} application/octet-stream bytes", response.body().string());
        assertNull(DNOKHttpUtils.getInstance().post("https://localhost:1/none", new byte[0]));
    }
}
