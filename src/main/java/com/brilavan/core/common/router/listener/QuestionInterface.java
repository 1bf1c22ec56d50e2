/*
 * Callbacks for a finished download and for the getWinConfig result as a JSON string.
 */
package com.brilavan.core.common.router.listener;

public interface QuestionInterface {
    public abstract void downComplete();
    public abstract void getWinConfigCallback(String dataJson);
}
