package com.valvadex.hitcc.model;

/** Bean written from its callers: a Job FAQ image (Gson, JSON file_image[]). */
public class ObjJobFAQImage {
	private String image_name;
	private String image_path;

	public String getImage_name() { return image_name; }
	public String getImage_path() { return image_path; }
}
