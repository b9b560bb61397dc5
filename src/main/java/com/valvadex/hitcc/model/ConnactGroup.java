/*
 * Groups a list of UserInfo under a group name; getList and setList read and write the
 * staffInfoViewModel list. As a Serializable, it serializes only if that list and its elements can
 * be serialized too.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;
import java.util.List;

public class ConnactGroup implements Serializable {

	private String group_name;
	private List<UserInfo> staffInfoViewModel;

	public ConnactGroup(List<UserInfo> list, String group_name) {
		this.staffInfoViewModel = list;
		this.group_name = group_name;
	}

	public ConnactGroup() {
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}


	public List<UserInfo> getList() {
		return staffInfoViewModel;
	}

	public void setList(List<UserInfo> staffInfoViewModel) {
		this.staffInfoViewModel = staffInfoViewModel;
	}

}
