/*
 * Keeps one shared OkHttp client, which uses no proxy and takes its timeouts from HttpOptions,
 * behind a process-wide instance and offers GET and POST calls in blocking and callback forms. GET
 * helpers turn a parameter map into a query string through buildUrl. POST helpers wrap text, JSON,
 * bytes or form fields in a body and pass it to postAsync or requestSync. Each outcome is copied
 * into an HttpResponse. Async calls hand it to HttpCallback.onRequestFinish, using REQUEST_ERROR
 * on failure, and sync calls return it. Async requests carry a string tag so cancleRequestByTag
 * can cancel them.
 */
package com.brilavan.core.common.net;

import android.net.Uri;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientManager {
    private static String TAG = "HttpClientManager";
    private OkHttpClient client;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile HttpClientManager instance;
    private HttpOptions options;
    /**
     * Negative so callbacks can tell a transport failure apart from any real HTTP status code.
     */
    public static int REQUEST_ERROR = -1;
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * Any exception while building the client is swallowed, which leaves client null.
     */
    private HttpClientManager() {
        try {
            options = new HttpOptions();
            client = new OkHttpClient.Builder()
                    .connectTimeout(options.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(options.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(options.writeTimeout, TimeUnit.SECONDS)
                    // 注意请求不加代理
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } catch (Exception e) {
        }

    }

    static String getTag() {
        return TAG;
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static HttpClientManager getInstance() {
        if (null == instance) {
            lock.lock();
            if (null == instance) {
                instance = new HttpClientManager();
            }
            lock.unlock();
        }
        return instance;
    }

    private String buildUrl(String url, Map<String, String> params) {
        if (null == params) {
            return url;
        }

        StringBuilder stringBuilder = new StringBuilder(url);
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isFirst && !url.contains("?")) {
                isFirst = false;
                stringBuilder.append("?");
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(entry.getValue()));
            } else {
                stringBuilder.append("&");
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(entry.getValue()));
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Enqueues the GET, so the callback runs on an OkHttp dispatcher thread, not the caller's
     * thread. One HttpResponse belongs to each call. Anything thrown before enqueueing, such as an
     * unparseable URL in Request.Builder, is reported through onRequestFailed instead of reaching
     * the caller.
     */
    public void getDataAsync(String url, Map<String, String> params, final HttpClient.HttpCallback callback, String tag) {
        try {
            Request request = new Request.Builder().url(buildUrl(url, params)).tag(tag).get().build();
            final HttpResponse response = new HttpResponse();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response okResponse) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync success :" + okResponse.toString());
                    // The body is read only when there is a callback to receive it. string() reads
                    // the whole body into memory and closes it.
                    if(null != callback) {
                        response.setCode(okResponse.code());
                        response.setMessage(okResponse.message());
                        response.setBody(okResponse.body().string());
                        callback.onRequestFinish(response);
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync fail :" + e.toString());
                    if(null != callback) {
                        response.setCode(REQUEST_ERROR);
                        response.setMessage(e.getMessage());
                        callback.onRequestFinish(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailed(callback, e);
        }
    }

    public HttpResponse getDataByUrlsync(String url) {
        return getDatasync(url, null);
    }
    /**
     * Blocks until the response arrives, so on Android it cannot run on the main thread. Because
     * the request is built outside the try, a malformed URL throws to the caller. Network or read
     * errors are only printed, and the caller gets an HttpResponse holding whatever the setters
     * had reached.
     */
    public HttpResponse getDatasync(String url, Map<String, String> params) {
        Request request = new Request.Builder().url(buildUrl(url, params)).get().build();
        HttpResponse response = new HttpResponse();
        try {
            Response okResponse = client.newCall(request).execute();
            response.setCode(okResponse.code());
            response.setMessage(okResponse.message());
            response.setBody(okResponse.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Looks through both running and queued calls, because a tagged request may not have started
     * yet. A null or empty tag returns without cancelling anything.
     */
    public void cancleRequestByTag(String tag) {
        if(TextUtils.isEmpty(tag)) {
            return;
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if(tag.equals(call.request().tag())) {
                call.cancel();
                LogUtil.i(TAG,"cancleRequestByTag runningCalls"+ tag);
            }
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if(tag.equals(call.request().tag())) {
                call.cancel();
                LogUtil.i(TAG,"cancleRequestByTag queuedCalls"+ tag);
            }
        }
    }

    /**
     * Same flow as getDataAsync, except that the body is kept as raw bytes through setBytes
     * instead of being decoded to a string.
     */
    public void getByteDataAsync(String url, Map<String, String> params, final HttpClient.HttpCallback callback, String tag) {
        try {
            Request request = new Request.Builder().url(buildUrl(url, params)).tag(tag).get().build();
            final HttpResponse response = new HttpResponse();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response okResponse) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync success :" + okResponse.toString());
                    if(null != callback) {
                        response.setCode(okResponse.code());
                        response.setMessage(okResponse.message());
                        response.setBytes(okResponse.body().bytes());
                        callback.onRequestFinish(response);
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync fail :" + e.toString());
                    if(null != callback) {
                        response.setCode(REQUEST_ERROR);
                        response.setMessage(e.getMessage());
                        callback.onRequestFinish(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailed(callback, e);
        }
    }

    public HttpResponse getByteDataByUrlsync(String url) {
        return getByteDatasync(url, null);
    }

    /**
     * Blocking byte version of getDatasync, with the same rules on thrown and swallowed errors.
     */
    public HttpResponse getByteDatasync(String url, Map<String, String> params) {
        Request request = new Request.Builder().url(buildUrl(url, params)).get().build();
        HttpResponse response = new HttpResponse();
        try {
            Response okResponse = client.newCall(request).execute();
            response.setCode(okResponse.code());
            response.setMessage(okResponse.message());
            response.setBytes(okResponse.body().bytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the content as a UTF-8 text/plain body.
     */
    public void postDataAsync(String url, String content, final HttpClient.HttpCallback callback, String tag) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        postAsync(url,body,callback,tag);
    }

    public HttpResponse postDataSync(String url, String content) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        return requestSync(url,body);
    }

    /**
     * Same as postDataAsync, but labels the body application/json with UTF-8.
     */
    public void postJsonDataAsync(String url, String json, final HttpClient.HttpCallback callback, String tag) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        postAsync(url,body,callback,tag);
    }

    public HttpResponse postJsonDataSync(String url, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return requestSync(url,body);
    }

    /**
     * The URL is used exactly as given, with no query parameters added. As in the GET variants,
     * the tag on the request is what lets cancleRequestByTag find the call.
     */
    private void postAsync(String url, RequestBody body, final HttpClient.HttpCallback callback, String tag) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());
        try {
            Request request = new Request.Builder().url(url).post(body).tag(tag).build();
            final HttpResponse response = new HttpResponse();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response okResponse) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "postDataAsync success :" + okResponse.toString());
                    if(null != callback) {
                        response.setCode(okResponse.code());
                        response.setMessage(okResponse.message());
                        response.setBody(okResponse.body().string());
                        callback.onRequestFinish(response);
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "postDataAsync fail :" + e.toString());
                    if(null != callback) {
                        response.setCode(REQUEST_ERROR);
                        response.setMessage(e.getMessage());
                        callback.onRequestFinish(response);
                    }
                }
            });
        } catch (Exception e) {
            onRequestFailed(callback, e);
        }
    }

    // 请求未能发出（如地址无效）时同样回调失败，调用方不会一直等待
    private static void onRequestFailed(HttpClient.HttpCallback callback, Exception e) {
        // Builds a fresh HttpResponse because this failure can happen before any per-call response
        // object is used.
        if (null != callback) {
            HttpResponse response = new HttpResponse();
            response.setCode(REQUEST_ERROR);
            response.setMessage(e.getMessage());
            callback.onRequestFinish(response);
        }
    }

    /**
     * Shared blocking POST path for every postDataSync and postJsonDataSync overload. A bad URL
     * throws to the caller. Execution errors are logged at debug level, and the partly filled
     * response is returned.
     */
    private HttpResponse requestSync(String url, RequestBody body) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        HttpResponse response = new HttpResponse();
        try {
            Response okResponse = client.newCall(request).execute();
            response.setCode(okResponse.code());
            response.setMessage(okResponse.message());
            response.setBody(okResponse.body().string());
        } catch (Exception e) {
            LogUtil.d(HttpClientManager.getTag(), e.getMessage());
        }
        return response;

    }

    /**
     * Sends raw bytes as application/octet-stream.
     */
    public HttpResponse postDataSync(String url, byte[] content) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        return requestSync(url,body);
    }

    /**
     * Treats a null map as empty, which posts an empty form body. Entries with an empty key or
     * value are dropped, so {a: "1", b: ""} sends only a=1. FormBody handles the form encoding.
     */
    public HttpResponse postDataSync(String url, Map<String, String> params) {
        if(null == params) {
            params = new HashMap<String, String>();
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String,String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                formBuilder.add(key, value);
            }
        }
        RequestBody body = formBuilder.build();

        return requestSync(url,body);
    }

}
