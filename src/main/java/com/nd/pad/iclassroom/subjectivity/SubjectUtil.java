/*
 * Stores, reads and removes a student's per-answer files on local storage: JPEG images,
 * handwriting JPEGs and raw stroke bytes. Each method gets the directory and file name from
 * FileHelper using a uuid, the student id and a FileType, so the same inputs always address the
 * same path. Save methods create the directory and file if absent, then hand the bytes to save,
 * which overwrites the file. IO failures are printed and not rethrown, so callers get null, false,
 * or a File whose write may have failed.
 */
package com.nd.pad.iclassroom.subjectivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.nd.pad.iclassroom.core.PresenterManager;
import com.nd.pad.iclassroom.subjectivity.entity.DeleteData;
import com.nd.pad.iclassroom.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SubjectUtil {
	/**
	 * The uuid argument is parsed as JSON into DeleteData, and its index is used as the file
	 * identifier. The student id comes from the current presenter, which is cast to
	 * SubjectivityPresenter before the null check. Returns false when parsing yields null.
	 */
	public static boolean deleteFile(String uuid, FileHelper.FileType fileType) {
		boolean res = false;
		DeleteData delData = JsonUtil.toObject(DeleteData.class, uuid);
		SubjectivityPresenter presenter = (SubjectivityPresenter) PresenterManager.getInstance().getCurrentPresenter();
		if (delData != null) {
			String fileName = delData.getIndex();
			String studentId = presenter.getStudentId();
			res = deleteFile(fileName, studentId, fileType);
		}
		return res;
	}

	/**
	 * Returns true only when the file existed and File.delete succeeded; a missing file is logged
	 * and gives false.
	 */
	public static boolean deleteFile(String uuid, String studentId, FileHelper.FileType fileType) {
		String dirPath = FileHelper.getFileDir(studentId, fileType);
		String fileName = FileHelper.getFileName(uuid, studentId, fileType);
		LogUtils.d("deleteFile, dir = " + dirPath + ", studentId = " + studentId + ", fileName = " + fileName, true);
		File dir = new File(dirPath + File.separator + fileName);
		boolean res = false;
		if (dir.exists()) {
			res = dir.delete();
		} else {
			LogUtils.d("deleteFile fail, file no exists, dir = " + dirPath + ", studentId = " + studentId + ", fileName = " + fileName, true);
		}
		return res;
	}

	// it will get the data from local
	public static byte[] getData(String uuid, String studentId, FileHelper.FileType fileType) {
		// Returns the whole file content, or null when the file does not exist or a read fails.
		byte[] buffer = null;
		String dirPath = FileHelper.getFileDir(studentId, fileType);
		String fileName = FileHelper.getFileName(uuid, studentId, fileType);
		LogUtils.d("getData, dir = " + dirPath + ", studentId = " + studentId + ", fileName = " + fileName, true);
		File dir = new File(dirPath + File.separator + fileName);
		if (dir.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(dir);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				byte[] b = new byte[1000];
				int n;
				// Reads in 1000-byte chunks until read returns -1. The buffer is assigned only
				// after the loop finishes, so a failure partway through yields null rather than
				// partial data.
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				fis.close();
				bos.close();
				buffer = bos.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the stream on the error paths; a second close after the normal path does
				// nothing for FileInputStream.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return buffer;
	}

	/**
	 * Save the bitmap to a local file as JPEG
	 * 
	 * @param bitmap The bitmap object to save
	 * @param quality The JPEG compression quality
	 * @return The saved file
	 */
	public static File saveBitmap(Bitmap bitmap, String uuid, String studentId, int quality, FileHelper.FileType fileType) {
		String dirPath = FileHelper.getFileDir(studentId, fileType);
		String fileName = FileHelper.getFileName(uuid, studentId, fileType);
		LogUtils.d("saveBitmap, dir = " + dirPath + ", studentId = " + studentId + ", fileName = " + fileName, true);
		File dir = new File(dirPath);
		// The result of mkdirs is not checked; if the directory cannot be made, createNewFile
		// throws, the exception is caught, and f is still returned.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = null;
		try {
			f = new File(dirPath + "/" + fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// quality goes straight to Bitmap.compress, which expects 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			byte[] data = bos.toByteArray();
			save(f, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Saves the handwriting bitmap as JPEG. The handwriting is drawn onto a white
	 * bitmap first, so that its transparent parts do not turn black.
	 */
	public static File saveBitmap4Write(Bitmap bitmap, String uuid, String studentId, FileHelper.FileType fileType) {
		String dirPath = FileHelper.getFileDir(studentId, fileType);
		String fileName = FileHelper.getFileName(uuid, studentId, fileType);
		LogUtils.d("saveBitmap, dir = " + dirPath + ", studentId = " + studentId + ", fileName = " + fileName, true);
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = null;
		try {
			f = new File(dirPath + "/" + fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG has no alpha channel, so the handwriting is drawn over an opaque white
			// ARGB_8888 bitmap of the same size. The identity Matrix draws it at the origin,
			// unscaled.
			Bitmap whiteBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(whiteBitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, new Matrix(), null);
			// Quality is fixed at 100 here, unlike saveBitmap.
			whiteBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			save(f, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Store stroke data
	 * 
	 * @param data Stroke bytes
	 */
	public static File saveStroke(byte[] data, String uuid, String studentId) {
		// Stroke bytes are written exactly as given, under the WRITE_STROKE type.
		String dirPath = FileHelper.getFileDir(studentId, FileHelper.FileType.WRITE_STROKE);
		String fileName = FileHelper.getFileName(uuid, studentId, FileHelper.FileType.WRITE_STROKE);
		LogUtils.d("saveBitmap, dir = " + dirPath + ", studentId = " + studentId + ", fileName = " + fileName, true);
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = null;
		try {
			f = new File(dirPath + "/" + fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			save(f, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Write data to a file
	 * 
	 * @param f File Object
	 * @param data file contents
	 */
	public static void save(File f, byte[] data) {
		// This data is stored into a file
		FileOutputStream fos = null;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			// Opening FileOutputStream without the append flag truncates existing content, so each
			// save replaces the whole file.
			fos = new FileOutputStream(f);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on the error path too. A null data array makes write throw
			// NullPointerException, which this catch does not handle.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
