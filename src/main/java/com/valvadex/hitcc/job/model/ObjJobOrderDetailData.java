/*
 * Mutable holder for one job order detail line: a date and time range, three quantities, two
 * reference numbers, remarks and an id, each read and written through a getter and setter pair.
 * Only the requested quantity is an int. The confirmed and processed quantities, like every other
 * field, are strings, so callers must convert them before doing arithmetic. toString gives a
 * one-line summary of part of the state.
 */
package com.valvadex.hitcc.job.model;

public class ObjJobOrderDetailData {

    private String orderDetail_StartDate;
    private String orderDetail_EndDate;
    private String orderDetail_StartTime;
    private String orderDetail_EndTime;
    /**
     * Primitive int, so an unset value reads as 0 rather than null, which cannot be told apart
     * from an explicit request of zero.
     */
    private int request_Qty;
    private String confirmed_Qty;
    private String processed_Qty;
    private String SPO_NO;
    private String SPR_NO;
    private String remarks;

    private String orderDetails_id;

    public String getOrderDetails_id() {
        return orderDetails_id;
    }

    public void setOrderDetails_id(String orderDetails_id) {
        this.orderDetails_id = orderDetails_id;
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


    public String getOrderDetail_StartDate() {
        return orderDetail_StartDate;
    }

    public void setOrderDetail_StartDate(String orderDetail_StartDate) {
        this.orderDetail_StartDate = orderDetail_StartDate;
    }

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

    public int getRequest_Qty() {
        return request_Qty;
    }

    /**
     * Takes an int while ObjViewJobOrderDetailData keeps this quantity as a String, so copying
     * between the two classes needs a conversion in each direction.
     */
    public void setRequest_Qty(int request_Qty) {
        this.request_Qty = request_Qty;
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

    /**
     * Prints the start and end dates and times, request_Qty, SPO_NO, SPR_NO and remarks under the
     * label JobOrderDetailData. orderDetails_id, confirmed_Qty and processed_Qty are left out, and
     * null fields print as the text null.
     */
    @Override
    public String toString() {
        return "JobOrderDetailData [orderDetail_StartDate=" + orderDetail_StartDate + ", orderDetail_EndDate="
                + orderDetail_EndDate + ", orderDetail_StartTime=" + orderDetail_StartTime + ", orderDetail_EndTime="
                + orderDetail_EndTime + ", request_Qty=" + request_Qty + ", SPO_NO=" + SPO_NO + ", SPR_NO=" + SPR_NO
                + ", remarks=" + remarks + "]";
    }
}
