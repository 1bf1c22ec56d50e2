/*
 * Callback with no arguments that signals that an operation has finished.
 */
package com.brilavan.core.common.router.listener;

public interface ResultListener {
    public abstract void onFinish();
}
