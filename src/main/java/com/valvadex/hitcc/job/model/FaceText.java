package com.valvadex.hitcc.job.model;

/** Written from its callers: one emoticon, held as its code text such as "[dotsmile]". */
public class FaceText {
	public String text;

	public FaceText(String text) {
		this.text = text;
	}
}
