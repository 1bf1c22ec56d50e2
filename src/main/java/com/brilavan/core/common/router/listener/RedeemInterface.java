/*
 * Callbacks that deliver product, order, lost order and order state update results as strings.
 */
package com.brilavan.core.common.router.listener;

public interface RedeemInterface {
    public abstract void getProdouctDataCallback(String str);
    public abstract void getOrderDataCallback(String str);
    public abstract void getLostOrderDataCallback(String str);
    public abstract void updateOrderStateCallback(String str);
}
