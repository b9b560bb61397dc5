package com.valvadex.hitcc.job.home.bean;

public class BookedJobSumaryBean {
    public String user_id;      //string        客户名
    public String company_code; //string        序号，唯一标识和排序使用
    public String company_name; //string        公司名称
    public int order_number;//    int            单量，0代表无此占位
}
