package com.valvadex.hitcc.model;

/** Bean written from its callers: a day's punch-in/out record (Gson, JSON punch_list[]); punch_in "no" marks no data. */
public class Punch {
	private String punch_in;
	private String punch_in_time;
	private String punch_out;
	private String punch_out_time;

	public String getPunch_in() { return punch_in; }
	public void setPunch_in(String punch_in) { this.punch_in = punch_in; }
	public String getPunch_in_time() { return punch_in_time; }
	public String getPunch_out() { return punch_out; }
	public String getPunch_out_time() { return punch_out_time; }
}
