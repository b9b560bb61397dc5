/*
 * Holds a list of image File objects behind a getter and setter; the list is null until it is set.
 */
package com.valvadex.hitcc.model;

import java.io.File;
import java.util.List;

/**
 * 将图片file的list赋值给ImagesFileList对象
 *
 */

public class ImagesFileList {

	private List<File> ImagesFile;

	public List<File> getImagesFile() {
		return ImagesFile;
	}

	public void setImagesFile(List<File> imagesFile) {
		ImagesFile = imagesFile;
	}
	
}
