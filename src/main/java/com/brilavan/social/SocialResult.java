/*
 * Mutable base result shared by the social agents. retCode starts at 0, which the class comment
 * reads as failure, until a setter changes it.
 */
package com.brilavan.social;

import java.util.HashMap;

/**
 * 社交操作结果：retCode 1 成功，0 失败，2 取消
 */
public class SocialResult {
    private int retCode = 0;
    private String reason = "";

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Writes the fields into the caller's map. Subclasses override this method, and toStr picks up
     * their version because it calls this method rather than reading the fields.
     */
    public void getHashMap(HashMap<String, String> map) {
        map.put("retCode", String.valueOf(retCode));
        map.put("reason", reason);
    }

    public String toStr() {
        HashMap<String, String> map = new HashMap<>();
        getHashMap(map);
        return map.toString();
    }
}
