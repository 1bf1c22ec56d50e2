/*
 * Carries the result of a withholding-agreement query: signed and expired flags, an error message,
 * a numeric code and a raw key/value map. Instances are put together through the nested Builder.
 */
package com.brilavan.pay.alipay;

import java.util.Map;

public class CycleQueryResult {
    private boolean signed;
    private boolean expired;
    private String errorMsg;
    private Map<String, String> result;
    private int code;

    /**
     * Copies each builder field once, so later builder changes leave this object alone, but the
     * result map is shared by reference.
     */
    public CycleQueryResult(Builder builder) {
        this.signed = builder.signed;
        this.expired = builder.expired;
        this.errorMsg = builder.errorMsg;
        this.code = builder.code;
        this.result = builder.result;
    }

    public boolean isExpire() {
        return expired;
    }

    public boolean isSign() {
        return signed;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Map<String, String> getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unset fields keep Java defaults (false flags, zero code, null message and map), and each
     * setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private boolean signed;
        private boolean expired;
        private String errorMsg;
        private Map<String, String> result;
        private int code;

        public Builder setSign(boolean signed) {
            this.signed = signed;
            return this;
        }

        public Builder setExpire(boolean expired) {
            this.expired = expired;
            return this;
        }

        public Builder setErroMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setResult(Map<String, String> result) {
            this.result = result;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        /**
         * Each call makes a new result from the builder's current values, so one builder can
         * produce several results.
         */
        public CycleQueryResult build() {
            return new CycleQueryResult(this);
        }
    }
}
