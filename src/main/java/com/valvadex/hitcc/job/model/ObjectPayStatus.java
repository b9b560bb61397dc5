/*
 * Pairs a payment status text with its code. Each is set on its own, and nothing keeps the two
 * matched.
 */
package com.valvadex.hitcc.job.model;

public class ObjectPayStatus {
    private String paymentStatus;
    public String getPaymentStatus() { return paymentStatus; }
    public void setPaymentStatus(String v) { paymentStatus = v; }
    private String paymentStatusCode;
    public String getPaymentStatusCode() { return paymentStatusCode; }
    public void setPaymentStatusCode(String v) { paymentStatusCode = v; }
}
