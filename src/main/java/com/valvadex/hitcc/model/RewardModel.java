package com.valvadex.hitcc.model;

/** Bean written from its callers: a reward entry (Gson, JSON data.reward_list[]). */
public class RewardModel {
	private String reward_reason;
	private String reward_date;
	private String reward;

	public String getReward_reason() { return reward_reason; }
	public String getReward_date() { return reward_date; }
	public String getReward() { return reward; }
}
