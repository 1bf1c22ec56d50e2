/*
 * Callbacks for requesting integral data and for receiving report and query results as strings.
 */
package com.brilavan.core.common.router.listener;

public interface IntegralInterface {
    public abstract void getIntegralData();
    public abstract void reportResult(String res);
    public abstract void queryResult(String res);
}
