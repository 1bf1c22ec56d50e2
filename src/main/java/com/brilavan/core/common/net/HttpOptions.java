/*
 * Bundles three timeouts, each defaulting to 15, that a caller can change one field at a time.
 */
package com.brilavan.core.common.net;

/**
 * 超时（秒）
 */
public class HttpOptions {
    public int connectTimeout = 15;
    public int readTimeout = 15;
    public int writeTimeout = 15;
}
