/*
 * Stores a student's per-page writing data under
 * /sdcard/com.nd.pad.smartclass/datas/writer/<studentId>, named by page number: <n>_.webp for the
 * page image, <n>_thumb.webp for the thumbnail and <n>_.stroke for stroke data. The Bitmap
 * overloads flatten the image onto white and compress it into the WriterDataConfig. They then call
 * the byte overloads, which validate the config and write through save(File, byte[]). Every read
 * and write resolves its folder through getFolder, which creates it and rejects ids that resolve
 * outside the writer root. One shared instance comes from getStorge.
 */
package com.nd.pad.iclassroom.writer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.nd.pad.iclassroom.utils.FileUtil;
import com.nd.pad.iclassroom.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DataStorge {

	private String sdcardRoot4app = "/sdcard/com.nd.pad.smartclass";//应用根目录

	private DataStorge(){}
	private static DataStorge sStorge;

	/**
	 * Created on the first call and reused afterwards; the private constructor leaves this as the
	 * only way to get an instance.
	 */
	public static DataStorge getStorge(){
		if(sStorge == null) {
			sStorge = new DataStorge();
		}
		return sStorge;
	}

	/**
	 * getFolder creates the student folder first, so a student with no pages yields an empty
	 * array; null comes back only if the directory cannot be listed.
	 */
	public File[] getCompositionFiles(WriterDataConfig data) {
		String folder = getFolder(data);
		File file = new File(folder);
		return file.listFiles();
	}

	/**
	 * Only builds the path; the file may not exist.
	 */
	public File getBitmapFile(WriterDataConfig data) {
		String folder = getFolder(data);
		return new File(folder + File.separator + data.pageNumber + "_.webp");
	}

	public File getThumbFile(WriterDataConfig data) {

		String folder = getFolder(data);
		return new File(folder + File.separator + data.pageNumber + "_thumb.webp");

	}


	/**
	 * Returns the whole .stroke file as bytes, read in 1000-byte chunks, or null when the file is
	 * missing or reading fails.
	 */
	public byte[] getStrokeFile(WriterDataConfig data) {
		String folder = getFolder(data);
		File file = new File(folder + File.separator + data.pageNumber + "_.stroke");

		byte[] buffer = null;
		if(file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				byte[] b = new byte[1000];
				int n;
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
	 * 保存图片缩略图
     */
	public void saveBitmapThumb(WriterDataConfig data,Bitmap bitmap) {
		ByteArrayOutputStream bos = null;
		Bitmap bitmap2;
		try {
            bos = new ByteArrayOutputStream();
			if (bos != null) {
				// Drawing onto an opaque white ARGB copy turns transparent areas white before JPEG
				// compression, which keeps no alpha channel.
				bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap2);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(bitmap, new Matrix(), null);

				bitmap2.compress(CompressFormat.JPEG, 100, bos);
				data.thumb_data = bos.toByteArray();
				// Any exception here, including a WriterException from validation, is logged and
				// not rethrown. The caller gets no failure signal.
				saveBitmapThumb(data);
			}
		} catch (Exception e) {
			LogUtils.d("DataStorge saveBitmapThumb failed: " + e, true);
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void saveBitmap(WriterDataConfig data,Bitmap bitmap) {
		// Times the compression and the file write separately and logs both durations to the
		// SD-card log.
		long startTime = System.currentTimeMillis();
		ByteArrayOutputStream bos = null;
		Bitmap bitmap2;
		try {
			bos = new ByteArrayOutputStream();
			if (bos != null) {
				bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap2);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(bitmap, new Matrix(), null);

				bitmap2.compress(CompressFormat.JPEG, 100, bos);
				// The compressed bytes are kept on the config so that saveBitmap(data) can write
				// them.
				data.data = bos.toByteArray();
				long endTime = System.currentTimeMillis();
				LogUtils.d("DataStorge saveBitmap decode bitmap to byte use time = " + (endTime - startTime),true);

				startTime = System.currentTimeMillis();
				saveBitmap(data);
				endTime = System.currentTimeMillis();
				LogUtils.d("DataStorge saveBitmap save file use time = " + (endTime - startTime),true);
			}

		} catch (Exception e) {
			LogUtils.d("DataStorge saveBitmap failed: " + e, true);
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void saveBitmapThumb(WriterDataConfig data) throws WriterException {
		// Validation runs before getFolder, so an invalid config creates no directory.
		validateParam(data);

		String folder = getFolder(data);

		String thumbFileName = data.pageNumber+"_thumb.webp";
		File thumbFile = new File(folder + File.separator + thumbFileName);

		// 写入文件
		save(thumbFile, data.thumb_data);
	}

	public void saveBitmap(WriterDataConfig data) throws WriterException {
		validateParam(data);

		String folder = getFolder(data);

		String fileName = data.pageNumber+"_.webp";
		File file = new File(folder+File.separator+fileName);

		// 写入文件
		save(file, data.data);
	}


    /**
     * 保存笔迹文件
     */
	public void save(WriterDataConfig data) throws WriterException {
		validateParam(data);

		String folder = getFolder(data);

		String strokeFileName = data.pageNumber+"_.stroke";
		File strokeFile = new File(folder+File.separator+strokeFileName);

        // 写入文件
		save(strokeFile, data.stroke_data);
	}
		
		
	/**
	 * FileOutputStream opened without append truncates, so an existing page file is replaced
	 * entirely. IOExceptions, including one from close, are rethrown as WriterException.
	 */
	public void save(File file, byte[] data) throws WriterException {
		FileOutputStream fileOut = null;
		try {
			if(!file.exists()) {
				file.createNewFile();
			}
			fileOut = new FileOutputStream(file);
			fileOut.write(data);
			fileOut.close();
		} catch (IOException e) {
			throw new WriterException(e.getMessage(), e);
		} finally {
			if(fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					throw new WriterException(e.getMessage(), e);
				}
			}
		}
    }
	

	private void validateParam(WriterDataConfig data) throws WriterException {

		// TextUtils.isEmpty treats null and an empty string alike, so both are rejected; page
		// numbers start at 1.
		if(TextUtils.isEmpty(data.studentId)) {
			throw new WriterException("student id can't be null.");
		}

		if(data.pageNumber <= 0) {
			throw new WriterException("pageNumber can't be less than or equal to 0");
		}
	}
	
	
	/**
	 * Removes the whole writer root, which holds every student's folder, not just one student's
	 * data.
	 */
	public void clearAllFile() {
		StringBuffer sb = new StringBuffer();
		sb.append(sdcardRoot4app)
		.append(File.separator)
		.append("datas")
		.append(File.separator)
		.append("writer");
		
		FileUtil.delFolder(sb.toString());
	}
	
	/**
	 * For studentId s1 this returns /sdcard/com.nd.pad.smartclass/datas/writer/s1 and creates that
	 * folder if it is absent.
	 */
	private String getFolder(WriterDataConfig data) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(sdcardRoot4app)
		.append(File.separator)
		.append("datas")
		.append(File.separator)
		.append("writer");
		String writerRoot = sb.toString();
		sb.append(File.separator)
		.append(data.studentId);
		
		String folder = sb.toString();
		File file = new File(folder);
		// The check runs before mkdirs, so a rejected id never creates a directory outside the
		// root.
		checkInsideFolder(writerRoot, file, data.studentId);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		return folder;
	}

	/**
	 * Canonical paths resolve .. and symbolic links. For example, id ../x resolves to .../datas/x,
	 * which neither equals the root nor starts with the root plus a separator, so it is rejected.
	 * Adding the separator also stops a sibling such as writer2 from passing a plain prefix test.
	 * Failure is an unchecked IllegalArgumentException, not a WriterException.
	 */
	private static void checkInsideFolder(String root, File file, String studentId) {
		try {
			String rootPath = new File(root).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
				throw new IllegalArgumentException("invalid student id: " + studentId);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid student id: " + studentId, e);
		}
	}
	
	/**
	 * Mutable holder passed to every save and read. data and thumb_data are filled by the Bitmap
	 * overloads, and stroke_data must be set before save(WriterDataConfig).
	 */
	public static class WriterDataConfig {
    	public String studentId;
    	public int pageNumber;
    	public byte[] data;							//图片数据
    	public byte[] thumb_data;					//缩略图图片数据
		public List<Integer> pages;
		public byte[] stroke_data;

		public byte[] getStroke_data() {
			return stroke_data;
		}

		public void setStroke_data(byte[] stroke_data) {
			this.stroke_data = stroke_data;
		}
		
	}
}
