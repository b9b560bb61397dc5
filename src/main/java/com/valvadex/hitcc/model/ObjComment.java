/*
 * Holds one comment on a happening post as strings: the comment, post and author ids, the text,
 * like count, creation time, and the author's display and nick names. Every field has a setter,
 * but only the post id, text and the two names have getters. comment_id, commented_by,
 * comment_like_count and created_at can be written but not read back through this class. Being
 * Serializable, a comment can travel whole in an Intent extra.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

/** Bean written from its callers: a comment of a happening post; field names are the JSON keys. */
public class ObjComment implements Serializable {
	private String comment_id;
	private String share_post_id;
	private String commented_by;
	private String comment_text;
	private String comment_like_count;
	private String created_at;
	private String comment_user_display_name;
	private String comment_user_nick_name;

	public void setComment_id(String comment_id) { this.comment_id = comment_id; }
	public String getShare_post_id() { return share_post_id; }
	public void setShare_post_id(String share_post_id) { this.share_post_id = share_post_id; }
	public void setCommented_by(String commented_by) { this.commented_by = commented_by; }
	public String getComment_text() { return comment_text; }
	public void setComment_text(String comment_text) { this.comment_text = comment_text; }
	public void setComment_like_count(String comment_like_count) { this.comment_like_count = comment_like_count; }
	public void setCreated_at(String created_at) { this.created_at = created_at; }
	public String getComment_user_display_name() { return comment_user_display_name; }
	public void setComment_user_display_name(String comment_user_display_name) { this.comment_user_display_name = comment_user_display_name; }
	public String getComment_user_nick_name() { return comment_user_nick_name; }
	public void setComment_user_nick_name(String comment_user_nick_name) { this.comment_user_nick_name = comment_user_nick_name; }
}
