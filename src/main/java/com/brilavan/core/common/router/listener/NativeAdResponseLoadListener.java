/*
 * Callback reporting with a string whether a native ad load succeeded or failed.
 */
package com.brilavan.core.common.router.listener;

public interface NativeAdResponseLoadListener {
     public void loadSuccess(String str);
     public void loadFailed(String str);
}
