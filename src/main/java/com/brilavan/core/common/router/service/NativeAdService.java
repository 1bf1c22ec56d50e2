/*
 * Declares native ad setup with a context and app key, typed loading of ad responses into a
 * listener, and click reporting.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

import com.brilavan.core.common.router.listener.NativeAdResponseLoadListener;

public interface NativeAdService {

    public void init(Context context,String appKey);

    public void loadADResonseData(int type, NativeAdResponseLoadListener listener);

    public void onNativeDataClick(final boolean isDefault ,String nativeADName );

}
