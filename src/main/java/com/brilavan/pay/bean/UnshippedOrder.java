/*
 * Mutable holder for one order's details, all kept as strings: id, expiry time, trade state, pay
 * description, pay id, price and type. Every field starts null and is filled only through its
 * setter. toString prints each field in quotes, so unset ones appear as 'null'.
 */
package com.brilavan.pay.bean;

public class UnshippedOrder {

    private String orderId;
    private String expireTime;
    private String tradeState;
    private String payDesc;
    private String payId;
    /**
     * The price is kept as text, and no parsing or range check happens in this class.
     */
    private String payPrice;
    private String payType;

    public String getExpireTime() {
        return expireTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public String getPayId() {
        return payId;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public String getPayType() {
        return payType;
    }

    public String getTradeState() {
        return tradeState;
    }

    /**
     * The parameter is named expired, but it still sets the expireTime field.
     */
    public void setExpireTime(String expired) {
        this.expireTime = expired;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }

    @Override
    public String toString() {
        return "UnshippedOrder{" +
                "orderId='" + orderId + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", tradeState='" + tradeState + '\'' +
                ", payDesc='" + payDesc + '\'' +
                ", payId='" + payId + '\'' +
                ", payPrice='" + payPrice + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }
}
