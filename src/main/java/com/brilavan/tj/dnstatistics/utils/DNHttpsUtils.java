/*
 * Small HTTP client built on HttpURLConnection. The public get, post and header calls all go
 * through request, which opens a connection with 30-second timeouts, optionally sends a body, and
 * reads the response or error stream into a Response. The asynchronous overloads run the same
 * request on a shared fixed pool and choose the callback by whether a response code was recorded.
 * When compression is requested, the body is gzipped and then Base64-encoded by encodeData and
 * sent as UTF-8 text.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.Base64;
import com.brilavan.core.common.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * http工具
 */
public class DNHttpsUtils {
    /**
     * Read only once when the class initializes the pool, so changing it later does not resize the
     * executor.
     */
    public static int POOL_SIZE = 8;
    /**
     * Shared by every asynchronous call, so at most that many requests run at once and the rest
     * wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

    public static class Response {
        /**
         * Stays 0 whenever request failed before the body was fully read; requestAsync uses this
         * to choose onError.
         */
        public int responseCode;
        public String responseContent;
        public String errorMessage;
    }

    public interface CallBack {
        void onSuccess(Response response);

        void onError(Response response);
    }

    public static Response header(String url) {
        return request("HEAD", url, null, null, false);
    }

    public static Response get(String url, Map<String, String> headers, final String body, final boolean isNeedCompressed) {
        return request("GET", url, headers, body, isNeedCompressed);
    }

    public static void get(String url, Map<String, String> headers, final String body, final boolean isNeedCompressed, final CallBack callBack) {
        requestAsync("GET", url, headers, body, isNeedCompressed, callBack);
    }

    public static Response post(String url, Map<String, String> headers, final String body, final boolean isNeedCompressed) {
        return request("POST", url, headers, body, isNeedCompressed);
    }

    public static void post(String url, Map<String, String> headers, final String body, final boolean isNeedCompressed, final CallBack callBack) {
        requestAsync("POST", url, headers, body, isNeedCompressed, callBack);
    }

    private static void closeQuietly(BufferedOutputStream bufferedOutputStream, OutputStream outputStream, InputStream inputStream, HttpURLConnection conn) {
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
            } catch (Exception e) {
                LogUtil.e("tj-dnstatistics", e.getMessage());
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                LogUtil.e("tj-dnstatistics", e.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                LogUtil.e("tj-dnstatistics", e.getMessage());
            }
        }
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                LogUtil.e("tj-dnstatistics", e.getMessage());
            }
        }
    }

    private static Response request(String method, String url, Map<String, String> header, final String body, final boolean isNeedCompressed) {
        Response response = new Response();
        InputStream is = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod(method);
            // Only POST enables output, so a body is written only after this is set.
            if ("POST".equals(method)) conn.setDoOutput(true);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (body != null) {
                String content = isNeedCompressed ? encodeData(body) : body;
                byte[] bodyBytes = content.getBytes("UTF-8");
                // Fixed-length mode sends the body with a known Content-Length instead of
                // buffering or chunking it.
                conn.setFixedLengthStreamingMode(bodyBytes.length);
                os = conn.getOutputStream();
                bos = new BufferedOutputStream(os);
                bos.write(bodyBytes);
                bos.flush();
            }
            int responseCode = conn.getResponseCode();
            try {
                is = conn.getInputStream();
            } catch (FileNotFoundException e) {
                is = conn.getErrorStream();
            }
            byte[] bytes = readStream(is);
            is.close();
            // 响应码只在响应内容读取成功后才记录，否则保持0以走失败回调
            response.responseCode = responseCode;
            response.responseContent = new String(bytes, "UTF-8");
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        } finally {
            // Runs on both paths; closeQuietly logs and ignores each failure, so one failed close
            // does not skip the rest.
            closeQuietly(bos, os, is, conn);
        }
        return response;

    }

    private static void requestAsync(final String method, final String url, final Map<String, String> header, final String body, final boolean isNeedCompressed, final CallBack callBack) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Response response = request(method, url, header, body, isNeedCompressed);
                // Any recorded status, including 4xx or 5xx, goes to onSuccess, so callers must
                // check responseCode themselves. callBack must not be null.
                if (response.responseCode == 0) {
                    callBack.onError(response);
                } else {
                    callBack.onSuccess(response);
                }
            }
        };
        executor.submit(task);
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until end of stream.
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.flush();
        byte[] bytes = bos.toByteArray();
        return bytes;
    }

    public static String encodeData(String data) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(data.getBytes().length);
        GZIPOutputStream gout = new GZIPOutputStream(bout);
        gout.write(data.getBytes());
        gout.close();
        byte[] byte_data = bout.toByteArray();
        bout.close();
        // The Base64 step turns the gzip bytes into text, so the result can be sent as a string
        // body and encoded as UTF-8.
        byte[] base64EncryptData = Base64.encode(byte_data);
        return new String(base64EncryptData);
    }


}
