/*
 * Lazily created singleton whose getOther returns the other field. That field starts as "" and
 * nothing in this class assigns it.
 */
package com.brilavan.core.kinetic.mdid;

/**
 * 设备补充标识（移动安全联盟 MSA），本平台不提供时为 ""
 */
public class MdidManager {
    private static MdidManager instance;
    private String other = "";

    public static MdidManager getInstance() {
        if (instance == null) {
            instance = new MdidManager();
        }
        return instance;
    }

    public String getOther() {
        return other;
    }
}
