/*
 * Generic callback that passes one value of type T to its single method.
 */
package com.brilavan.core.common.router.listener;

public interface SimpleCallback<T> {

    public void onCall(T data);

}
