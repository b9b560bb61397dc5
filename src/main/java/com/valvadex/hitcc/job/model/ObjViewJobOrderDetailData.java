/*
 * Mutable, all-string counterpart of ObjJobOrderDetailData with the same fields, plus
 * orderDetail_StartEndTime next to the separate start and end times. Every field, including the
 * three quantities, is text. It has only getter and setter pairs, a default constructor and no
 * toString, so each field stays null until set.
 */
package com.valvadex.hitcc.job.model;

public class ObjViewJobOrderDetailData {

    private String orderDetail_StartDate;
    /**
     * Set independently of orderDetail_StartTime and orderDetail_EndTime. Nothing here derives one
     * from the other, so a caller that changes either time must update this field itself to keep
     * them consistent.
     */
    private String orderDetail_StartEndTime;
    /**
     * A String here while ObjJobOrderDetailData uses int, so moving a value across needs
     * Integer.parseInt one way and String.valueOf the other. An empty or non-numeric string makes
     * parseInt throw NumberFormatException, and a null one does as well.
     */
    private String request_Qty;
    private String confirmed_Qty;
    private String processed_Qty;
    private String SPO_NO;
    private String SPR_NO;
    private String orderDetails_id;
    private String orderDetail_StartTime;
    private String orderDetail_EndTime;
    private String remarks;
    private String orderDetail_EndDate;

    public String getOrderDetail_EndDate() {
        return orderDetail_EndDate;
    }

    public void setOrderDetail_EndDate(String orderDetail_EndDate) {
        this.orderDetail_EndDate = orderDetail_EndDate;
    }

    public String getOrderDetail_StartTime() {
        return orderDetail_StartTime;
    }

    public void setOrderDetail_StartTime(String orderDetail_StartTime) {
        this.orderDetail_StartTime = orderDetail_StartTime;
    }

    public String getOrderDetail_EndTime() {
        return orderDetail_EndTime;
    }

    public void setOrderDetail_EndTime(String orderDetail_EndTime) {
        this.orderDetail_EndTime = orderDetail_EndTime;
    }

    public String getOrderDetails_id() {
        return orderDetails_id;
    }

    public void setOrderDetails_id(String orderDetails_id) {
        this.orderDetails_id = orderDetails_id;
    }

    public String getOrderDetail_StartDate() {
        return orderDetail_StartDate;
    }

    public void setOrderDetail_StartDate(String orderDetail_StartDate) {
        this.orderDetail_StartDate = orderDetail_StartDate;
    }

    public String getOrderDetail_StartEndTime() {
        return orderDetail_StartEndTime;
    }

    public void setOrderDetail_StartEndTime(String orderDetail_StartEndTime) {
        this.orderDetail_StartEndTime = orderDetail_StartEndTime;
    }

    public String getRequest_Qty() {
        return request_Qty;
    }

    public void setRequest_Qty(String request_Qty) {
        this.request_Qty = request_Qty;
    }

    public String getConfirmed_Qty() {
        return confirmed_Qty;
    }

    public void setConfirmed_Qty(String confirmed_Qty) {
        this.confirmed_Qty = confirmed_Qty;
    }

    public String getProcessed_Qty() {
        return processed_Qty;
    }

    public void setProcessed_Qty(String processed_Qty) {
        this.processed_Qty = processed_Qty;
    }

    public String getSPO_NO() {
        return SPO_NO;
    }

    public void setSPO_NO(String SPO_NO) {
        this.SPO_NO = SPO_NO;
    }

    public String getSPR_NO() {
        return SPR_NO;
    }

    public void setSPR_NO(String SPR_NO) {
        this.SPR_NO = SPR_NO;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
