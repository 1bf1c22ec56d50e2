/*
 * Keeps one shared instance, created on the first getInstance call, that holds
 * initialization-phase time data.
 */
package com.brilavan.tj.dnstatistics.data;

public class VariableData {
    private static VariableData instance = null;
    /**
     * 记录初始化阶段的数据
     */
    public long initTime = 0;


    public static VariableData getInstance() {
        if (instance == null) {
            instance = new VariableData();
        }
        return instance;
    }
}
