/*
 * Declares authorization setup, flagged by isInit, and display of a common approval dialog.
 */
package com.brilavan.core.common.router.service;

public interface PayCommonService {
    /**
     * 初始化授权
     */
    void initAuth(boolean isInit);

    /**
     * 显示弹窗
     */
    void showApproveCommonDialog();
}
