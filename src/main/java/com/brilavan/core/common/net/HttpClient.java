/*
 * Performs blocking GET requests by handing the URL to the shared HttpClientManager, and declares
 * the callback type for finished requests.
 */
package com.brilavan.core.common.net;

public class HttpClient {

    public interface HttpCallback {
        void onRequestFinish(HttpResponse response);
    }

    public HttpResponse get(String url) {
        return HttpClientManager.getInstance().getDataByUrlsync(url);
    }
}
