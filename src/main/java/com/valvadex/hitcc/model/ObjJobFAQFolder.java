package com.valvadex.hitcc.model;

/** Bean written from its callers: a Job FAQ folder (Gson, JSON file_name[]). */
public class ObjJobFAQFolder {
	private String file_id;
	private String file_content;

	public String getFile_id() { return file_id; }
	public String getFile_content() { return file_content; }
}
