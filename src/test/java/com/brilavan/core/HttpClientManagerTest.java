/*
 * Tests HttpClientManager's sync and async calls against the backend's echo endpoint. The endpoint
 * answers with the method, host and path, the query map, the content type and the body. Each post
 * variant is told apart by the content type it sends. Async calls hand their response to a
 * callback that puts it in a queue, and await takes it out. The second test covers a refused
 * connection and a request cancelled by tag.
 */
package com.brilavan.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavan.backend.Backend;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {
    private static final String ECHO = "https://p.sdk.test/echo";
    private final HttpClientManager http = HttpClientManager.getInstance();

    @Before
    public void startBackend() throws Exception {
        // The backend must be running before any request.
        Backend.start();
    }

    private static HttpResponse await(BlockingQueue<HttpResponse> answers) throws InterruptedException {
        // Waits up to 20 s, so a missing callback fails the test instead of hanging it.
        HttpResponse response = answers.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", response != null);
        return response;
    }

    @Test
    public void getAndPostReachTheServerByName() throws Exception {
        HttpResponse get = http.getDatasync(ECHO, Collections.singletonMap("a", "1"));
        assertEquals(200, get.getCode());
        // A GET has no content type (null) and an empty body, and the query map shows a=1.
        assertEquals("GET p.sdk.test/echo {a=1} null ", get.getBody());
        // String, JSON, byte-array and map bodies go out as text, JSON, octet-stream and form
        // data.
        assertEquals("POST p.sdk.test/echo {} text/plain; charset=utf-8 hello", http.postDataSync(ECHO, "hello").getBody());
        assertEquals("POST p.sdk.test/echo {} application/json; charset=utf-8 {\"k\":1}", http.postJsonDataSync(ECHO, "{\"k\":1}").getBody());
        assertEquals("POST p.sdk.test/echo {} application/octet-stream xyz", http.postDataSync(ECHO, "xyz".getBytes()).getBody());
        assertEquals("POST p.sdk.test/echo {} application/x-www-form-urlencoded k=v", http.postDataSync(ECHO, Collections.singletonMap("k", "v")).getBody());
        // The byte variant returns the same echo as raw UTF-8 bytes.
        assertArrayEquals("GET p.sdk.test/echo {} null ".getBytes(StandardCharsets.UTF_8), http.getByteDataByUrlsync(ECHO).getByteBody());

        BlockingQueue<HttpResponse> answers = new ArrayBlockingQueue<>(4);
        // The queue's add is the callback; capacity 4 is enough because each answer is removed
        // before the next request.
        HttpClient.HttpCallback callback = answers::add;
        http.getDataAsync(ECHO, null, callback, "t1");
        assertEquals("GET p.sdk.test/echo {} null ", await(answers).getBody());
        http.postJsonDataAsync(ECHO, "[]", callback, "t2");
        assertEquals("POST p.sdk.test/echo {} application/json; charset=utf-8 []", await(answers).getBody());
        http.getByteDataAsync(ECHO, null, callback, "t3");
        // Only the code is checked for the async byte request.
        assertEquals(200, await(answers).getCode());
    }

    @Test
    public void failedAndCancelledCallsGiveRequestError() throws Exception {
        // Port 1 on localhost refuses the connection, which is reported as REQUEST_ERROR.
        assertEquals(HttpClientManager.REQUEST_ERROR, http.getDataByUrlsync("https://localhost:1/none").getCode());
        BlockingQueue<HttpResponse> answers = new ArrayBlockingQueue<>(2);
        http.postDataAsync("https://localhost:1/none", "x", answers::add, "fail");
        assertEquals(HttpClientManager.REQUEST_ERROR, await(answers).getCode());

        http.getDataAsync(ECHO + "?delay=5000", null, answers::add, "slow");
        // The pause lets the slow request start before it is cancelled by its tag.
        Thread.sleep(300);
        http.cancleRequestByTag("slow");
        HttpResponse cancelled = await(answers);
        assertEquals(HttpClientManager.REQUEST_ERROR, cancelled.getCode());
        // A cancelled call still reaches the callback, with REQUEST_ERROR and the message
        // Canceled.
        assertEquals("Canceled", cancelled.getMessage());
    }
}
