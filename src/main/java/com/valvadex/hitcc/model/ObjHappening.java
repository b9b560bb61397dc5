/*
 * Joins the author's names and avatar, the nick name of whoever liked the post, the like status, a
 * comment text and a photo path with the post itself as an ObjTalk and its list of ObjComment.
 */
package com.valvadex.hitcc.model;

import java.util.ArrayList;

/** Bean written from its callers: one happening post with its author, likes, comments and first photo. */
public class ObjHappening {
	private String nick_name;
	private String post_like_nick_name;
	private String name;
	private String avatar_link;
	private String like_status;
	/**
	 * commnet has a setter but no getter, so text set here cannot be read back through this class.
	 */
	private String commnet;
	private String post_photo_path;
	private ObjTalk post;
	/**
	 * The list starts empty, not null, so getCommnets can be iterated at once. getCommnets returns
	 * the live list, so adding to it changes this object, while setCommnets swaps in the caller's
	 * own list, and passing null would make later getCommnets return null.
	 */
	private ArrayList<ObjComment> commnets = new ArrayList<ObjComment>();

	public String getNick_name() { return nick_name; }
	public void setNick_name(String nick_name) { this.nick_name = nick_name; }
	public String getPost_like_nick_name() { return post_like_nick_name; }
	public void setPost_like_nick_name(String post_like_nick_name) { this.post_like_nick_name = post_like_nick_name; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAvatar_link() { return avatar_link; }
	public void setAvatar_link(String avatar_link) { this.avatar_link = avatar_link; }
	public String getLike_status() { return like_status; }
	public void setLike_status(String like_status) { this.like_status = like_status; }
	public void setCommnet(String commnet) { this.commnet = commnet; }
	public String getPost_photo_path() { return post_photo_path; }
	public void setPost_photo_path(String post_photo_path) { this.post_photo_path = post_photo_path; }
	public ObjTalk getPost() { return post; }
	public void setPost(ObjTalk post) { this.post = post; }
	public ArrayList<ObjComment> getCommnets() { return commnets; }
	public void setCommnets(ArrayList<ObjComment> commnets) { this.commnets = commnets; }
}
