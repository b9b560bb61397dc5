/*
 * Holds one ranking row: the step and praise counts, the rank number, a nickname, an avatar link,
 * a praised flag and a step record id.
 */
package com.valvadex.hitcc.model;

/** Bean written from its callers: a walking ranking entry (Gson, JSON rank_list[] / person_rank). */
public class RankModel {
	private int step_count;
	private int praise_count;
	private int rank_no;
	private String nick_name;
	private String avatar_link;
	/**
	 * An int flag kept as read; this class gives its values no meaning.
	 */
	private int is_praised;
	private String movement_step_id;

	public int getStep_count() { return step_count; }
	public int getPraise_count() { return praise_count; }
	/**
	 * Praise count and is_praised are the only settable fields, so those two are the only ones a
	 * caller can change after the row is filled.
	 */
	public void setPraise_count(int praise_count) { this.praise_count = praise_count; }
	public int getRank_no() { return rank_no; }
	public String getNick_name() { return nick_name; }
	public String getAvatar_link() { return avatar_link; }
	public int getIs_praised() { return is_praised; }
	public void setIs_praised(int is_praised) { this.is_praised = is_praised; }
	public String getMovement_step_id() { return movement_step_id; }
}
