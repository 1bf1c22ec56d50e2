/*
 * Lazily created singleton wrapping one OkHttpClient with 15-second connect, read and write
 * timeouts that bypasses any system proxy. get performs a blocking request and returns the body
 * only for 2xx statuses, or an empty string otherwise. post sends raw bytes as
 * application/octet-stream and hands the whole Response back to the caller. If building the client
 * throws, client stays null, so later calls fail inside their catch blocks: get returns "" and
 * post returns null.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.LogUtil;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp工具
 */
public class DNOKHttpUtils {

    private static DNOKHttpUtils instance;

    private DNOKHttpUtils() {
        try {
            client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient client;

    public static DNOKHttpUtils getInstance() {
        if (instance == null) instance = new DNOKHttpUtils();
        return instance;
    }


    /**
     * get请求
     */
    public String get(String url) {
        String responseString = "";
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();

            // Non-2xx statuses still reach the log and close below but return an empty string, the
            // same as a failure.
            if (code < 300 && code >= 200) {
                responseString = response.body().string();
                LogUtil.d("tj-dnstatistics", "okhttp get success! body: " + responseString);
            }
            LogUtil.d("tj-dnstatistics", "okhttp get code: " + code + " msg: " + response.message());
            response.close();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "okhttp get Throwable: " + e);
        }
        return responseString;
    }


    public static final String HTTP_STATUS_OK = "200";

    /**
     * post请求
     * @param url 请求地址
     * @param requestBody octet-stream字节流---参数字节数组
     * @return response 请求结果
     */
    public Response post(String url, byte[] requestBody) {
        // Null on any failure; a non-null response may still carry an error status, and the caller
        // must close it.
        Response response = null;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), requestBody);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            response = client.newCall(request).execute();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "okhttp post Throwable: " + e);
        }
        return response;
    }
}
