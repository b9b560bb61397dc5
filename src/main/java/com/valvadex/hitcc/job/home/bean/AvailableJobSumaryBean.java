package com.valvadex.hitcc.job.home.bean;

public class AvailableJobSumaryBean {
    public String user_id;//        string        提供者用户id
    public String company_code;//        string        公司编号
    public String company_name;//        string        公司名称
    public int order_number;//        int            单量，0代表无此占位
}
