package com.valvadex.hitcc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Written from its callers: picture helpers for uploads (scale, EXIF rotation, JPEG compression to a size limit). */
public class ImageUtil {

	/** The picture at path decoded at the largest power-of-two reduction that still covers width x height. */
	public static Bitmap ratio(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The rotation in degrees recorded in the picture's EXIF data (0 when none). */
	public static int getBitmapDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int readPictureDegree(String path) {
		return getBitmapDegree(path);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (degree == 0 || bitmap == null) return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		return rotateBitmapByDegree(bitmap, degree);
	}

	/** Writes the bitmap to outPath as JPEG, lowering the quality until it fits in maxKb kilobytes. */
	public static void compressAndGenImage(Bitmap bitmap, String outPath, int maxKb) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		while (os.size() / 1024 > maxKb && quality > 10) {
			os.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		FileOutputStream fos = new FileOutputStream(outPath);
		try {
			fos.write(os.toByteArray());
		} finally {
			fos.close();
		}
	}

	/** As compressAndGenImage, creating the missing folders of the path first. */
	public static void saveBitmapToFile(Bitmap bitmap, String path, int maxKb) throws IOException {
		File parent = new File(path).getParentFile();
		if (parent != null) parent.mkdirs();
		compressAndGenImage(bitmap, path, maxKb);
	}

	/** The picture at path, reduced to about 480 x 800 and EXIF-rotated, as JPEG bytes (none when it can't be decoded). */
	public static byte[] decodeBitmap(String path) {
		Bitmap bitmap = rotateBitmapByDegree(ratio(path, 480, 800), getBitmapDegree(path));
		if (bitmap == null) return new byte[0];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
		return os.toByteArray();
	}
}
