package com.valvadex.hitcc.model;

/** Bean written from its callers: the step count of one user on one day (util.DbUtils). */
public class StepData {
	private String today;
	private String login_id;
	private String step;

	public String getToday() { return today; }
	public void setToday(String today) { this.today = today; }
	public String getLogin_id() { return login_id; }
	public void setLogin_id(String login_id) { this.login_id = login_id; }
	public String getStep() { return step; }
	public void setStep(String step) { this.step = step; }
}
