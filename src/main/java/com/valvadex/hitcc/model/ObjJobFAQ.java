package com.valvadex.hitcc.model;

/** Bean written from its callers: a Job FAQ list row; indicate "B" back row, "F" folder, "I" image. */
public class ObjJobFAQ {
	private String indicate;
	private String fileId;
	private String fileContent;
	private String imageName;
	private String imagePath;

	public String getIndicate() { return indicate; }
	public void setIndicate(String indicate) { this.indicate = indicate; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFileContent() { return fileContent; }
	public void setFileContent(String fileContent) { this.fileContent = fileContent; }
	public String getImageName() { return imageName; }
	public void setImageName(String imageName) { this.imageName = imageName; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
