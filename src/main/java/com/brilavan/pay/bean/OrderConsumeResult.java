/*
 * Holds the outcome of consuming one order: a result code, a success flag, the order id and two
 * message strings. Values are usually collected on the nested Builder through chained setters and
 * copied into a new result by build(). The public setters on the result still allow changes
 * afterwards. Fields never set keep the defaults of -1 for the code and false for success, and
 * null for the strings.
 */
package com.brilavan.pay.bean;

public class OrderConsumeResult {

    /**
     * -1 marks that no code was supplied; the builder holds the same default, so the constructor
     * copy keeps it unless a code is set.
     */
    private int resultCode = -1;
    private String errorMsg;
    private boolean consumeSuccess = false;
    private String orderId;
    private String nomalMsg;


    /**
     * Copies each builder field at call time, so later changes to the builder do not reach this
     * result; a null builder throws NullPointerException.
     */
    public OrderConsumeResult(Builder builder) {
        this.resultCode = builder.resultCode;
        this.errorMsg = builder.errorMsg;
        this.consumeSuccess = builder.consumeSuccess;
        this.orderId = builder.orderId;
        this.nomalMsg = builder.nomalMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getNomalMsg() {
        return nomalMsg;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isConsumeSuccess() {
        return consumeSuccess;
    }

    public void setConsumeSuccess(boolean consumeSuccess) {
        this.consumeSuccess = consumeSuccess;
    }


    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNomalMsg(String nomalMsg) {
        this.nomalMsg = nomalMsg;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "OrderConsumeResult{" +
                "resultCode=" + resultCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", consumeSuccess=" + consumeSuccess +
                ", orderId='" + orderId + '\'' +
                ", nomalMsg='" + nomalMsg + '\'' +
                '}';
    }

    /**
     * Every setter returns this so calls chain, for example new
     * Builder().setOrderId(id).setConsumeSuccess(true).build().
     */
    public static class Builder {
        private int resultCode = -1;
        private String errorMsg;
        private boolean consumeSuccess = false;
        private String orderId;
        private String nomalMsg;

        public Builder() {

        }

        public Builder setConsumeSuccess(boolean consumeSuccess) {
            this.consumeSuccess = consumeSuccess;
            return this;
        }

        public Builder setNomalMsg(String nomalMsg) {
            this.nomalMsg = nomalMsg;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }


        public String getErrorMsg() {
            return errorMsg;
        }

        public String getNomalMsg() {
            return nomalMsg;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getResultCode() {
            return resultCode;
        }

        public boolean isConsumeSuccess() {
            return consumeSuccess;
        }


        /**
         * Each call makes a separate result from the current builder values, so one builder can
         * produce several results.
         */
        public OrderConsumeResult build() {
            return new OrderConsumeResult(this);
        }

    }
}
