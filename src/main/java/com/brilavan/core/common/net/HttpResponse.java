/*
 * Holds the outcome of an HTTP request, filled in through setters. The code starts as
 * HttpClientManager.REQUEST_ERROR and message and body start as empty strings. A response that was
 * never filled in therefore reads as an error with no text instead of nulls. bytes stays null
 * until setBytes is called.
 */
package com.brilavan.core.common.net;

public class HttpResponse {
    private int code = HttpClientManager.REQUEST_ERROR;
    private String message = "";
    private String body = "";
    private byte[] bytes;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getByteBody() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // Leaves out the byte body, so the output stays readable.
        return "HttpResponse{code=" + code + ", message=" + message + ", body=" + body + "}";
    }
}
