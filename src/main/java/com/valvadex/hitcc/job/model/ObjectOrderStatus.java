/*
 * Pairs an order status text with its code. The two are set separately, and nothing keeps them
 * matched.
 */
package com.valvadex.hitcc.job.model;

public class ObjectOrderStatus {
    private String orderStatus;
    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String v) { orderStatus = v; }
    private String orderStatusCode;
    public String getOrderStatusCode() { return orderStatusCode; }
    public void setOrderStatusCode(String v) { orderStatusCode = v; }
}
