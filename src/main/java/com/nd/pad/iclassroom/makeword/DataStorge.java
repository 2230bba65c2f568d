/*
 * Stores handwriting data for each student and page as files under one app folder on external
 * storage, and reads it back. Every path comes from getFolder, which names a folder after the
 * student id and creates it if missing; the page number and a suffix then pick the full image, the
 * thumbnail or the stroke file. The Bitmap overloads flatten the view onto white, encode it into
 * the config object, then call the matching config-only overload, which validates the id and page
 * and writes through save(File, byte[]). Write failures surface as WriterException, which the
 * Bitmap overloads catch and log.
 */
package com.nd.pad.iclassroom.makeword;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.nd.pad.iclassroom.makeword.utils.FileUtil;
import com.nd.pad.iclassroom.makeword.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 书写数据保存模块
 */
public class DataStorge {
    /**
     * Created on the first getStorge call and reused afterwards; the constructor is private, so
     * this is the only instance.
     */
    private static DataStorge instance;
    /**
     * Root of all stored data; getFolder and clearAllFile both add datas/writer below it.
     */
    private String sdcardRoot4app = "/sdcard/com.nd.pad.icr";

    public static DataStorge getStorge() {
        if (instance == null) {
            instance = new DataStorge();
        }
        return instance;
    }

    private DataStorge() {
    }

    /**
     * 获取保存的本地文件
     *
     * @param data 实体类
     * @return File数组
     */
    public File[] getCompositionFiles(WriterDataConfig data) {
        // getFolder creates the student folder as a side effect, so listing a new student gives an
        // empty array; File.listFiles returns null if the path is not a readable directory.
        String folder = getFolder(data);
        File file = new File(folder);
        return file.listFiles();
    }

    /**
     * 获取保存的bitmap文件
     *
     * @param data 实体类
     * @return Bitmap图片的File对象
     */
    public File getBitmapFile(WriterDataConfig data) {
        String folder = getFolder(data);
        // Nothing is validated here: for studentId "s1" and page 3 this is
        // /sdcard/com.nd.pad.icr/datas/writer/s1/3_.webp, whether or not the file exists.
        return new File(folder + File.separator + data.pageNumber + "_.webp");
    }

    /**
     * 保存的缩略图
     *
     * @param data 实体类
     * @return 缩略图文件
     */
    public File getThumbFile(WriterDataConfig data) {
        String folder = getFolder(data);
        return new File(folder + File.separator + data.pageNumber + "_thumb.webp");
    }

    /**
     * 获取保存在本地的笔迹接口
     *
     * @param data 数据实体类
     * @return 返回byte[]笔迹数据
     */
    public byte[] getStrokeFile(WriterDataConfig data) {
        byte[] buffer = null;
        String folder = getFolder(data);
        File file = new File(folder + File.separator + data.pageNumber + "_.stroke");
        // A missing file leaves buffer null, and so does any read error caught below, so callers
        // must handle null.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];
                int n;
                // Copies in 1000-byte chunks until read returns -1 at end of file, so a file of
                // any length is read whole.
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
     * 保存缩略图
     *
     * @param data   实体对象
     * @param bitmap 显示窗bitmap
     */
    public void saveBitmapThumb(WriterDataConfig data, Bitmap bitmap) {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            if (bos != null) {
                // 将bitmap绘制在新背景上再保存
                Bitmap bitmapSave = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // The copy has the source's size; filling it white first makes transparent pixels
                // of the view come out white once encoded as JPEG at quality 100, since JPEG keeps
                // no alpha.
                Canvas canvas = new Canvas(bitmapSave);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, new Matrix(), null);
                bitmapSave.compress(CompressFormat.JPEG, 100, bos);
                data.thumb_data = bos.toByteArray();

                // A WriterException from validation or writing is caught below and logged.
                // thumb_data is already set even when no file is written.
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
                // 关闭流失败时忽略
            }
        }
    }

    /**
     * 将bitmap存储到本地
     *
     * @param bitmap 显示窗bitmap
     */
    public void saveBitmap(WriterDataConfig data, Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            if (bos != null) {
                // 将bitmap绘制在新背景上再保存
                Bitmap bitmapSave = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapSave);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, new Matrix(), null);
                bitmapSave.compress(CompressFormat.JPEG, 100, bos);
                data.data = bos.toByteArray();

                // Logs how long drawing and encoding took, then restarts the timer so the next log
                // measures the file write alone.
                long endTime = System.currentTimeMillis();
                LogUtils.d(
                        "DataStorge saveBitmap decode bitmap to byte use time = "
                                + (endTime - startTime), true);

                startTime = System.currentTimeMillis();

                // Failures here are logged like the thumbnail path; data.data keeps the encoded
                // bytes either way.
                saveBitmap(data);

                endTime = System.currentTimeMillis();
                LogUtils.d("DataStorge saveBitmap save file use time = "
                        + (endTime - startTime), true);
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
                // 关闭流失败时忽略
            }
        }
    }

    /**
     * 保存缩略图本地文件
     *
     * @param data 实体对象
     * @throws WriterException
     */
    public void saveBitmapThumb(WriterDataConfig data) throws WriterException {
        // Validation runs before getFolder, so an empty student id never creates a folder.
        validateParam(data);
        String folder = getFolder(data);
        String thumbFileName = data.pageNumber + "_thumb.webp";
        File thumbFile = new File(folder + File.separator + thumbFileName);
        save(thumbFile, data.thumb_data);
    }

    /**
     * 保存bitmap本地文件
     *
     * @param data 实体对象
     * @throws WriterException
     */
    public void saveBitmap(WriterDataConfig data) throws WriterException {
        validateParam(data);
        String folder = getFolder(data);
        String fileName = data.pageNumber + "_.webp";
        File file = new File(folder + File.separator + fileName);
        save(file, data.data);
    }

    /**
     * 保存本地文件
     *
     * @param data 实体对象
     * @throws WriterException
     */
    public void save(WriterDataConfig data) throws WriterException {
        validateParam(data);
        String folder = getFolder(data);
        String strokeFileName = data.pageNumber + "_.stroke";
        File strokeFile = new File(folder + File.separator + strokeFileName);
        // Writes the bytes set through setStroke_data or the field; getStrokeFile reads the same
        // path back.
        save(strokeFile, data.stroke_data);
    }

    /**
     * 将数据写入本地文件
     *
     * @param file 需要保存的文件
     * @param data 需要保存的数据
     * @throws WriterException
     */
    public void save(File file, byte[] data) throws WriterException {
        FileOutputStream fOut = null;
        try {
            // FileOutputStream opened without append replaces any earlier content, so saving a
            // page again overwrites its file.
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new FileOutputStream(file);
            fOut.write(data);
            fOut.close();
        } catch (IOException e) {
            // Only IOException is wrapped; the cause is kept so callers can inspect the underlying
            // error.
            throw new WriterException(e.getMessage(), e);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    throw new WriterException(e.getMessage(), e);
                }
            }
        }
    }

    private void validateParam(WriterDataConfig data) throws WriterException {
        // TextUtils.isEmpty is true for both null and "", so either one rejects the call.
        if (TextUtils.isEmpty(data.studentId)) {
            throw new WriterException("student id can't be null.");
        }
        // Page numbers start at 1; zero or negative values are refused before any path is built.
        if (data.pageNumber <= 0) {
            throw new WriterException("pageNumber can't be less than or equal to 0");
        }
    }

    /**
     * 清空保存数据缓存
     */
    public void clearAllFile() {
        StringBuffer sb = new StringBuffer();
        sb.append(sdcardRoot4app).append(File.separator).append("datas")
                .append(File.separator).append("writer");

        // Passes the whole writer folder, covering every student, to FileUtil.delFolder; later
        // getFolder calls recreate student folders on demand.
        FileUtil.delFolder(sb.toString());
    }

    private String getFolder(WriterDataConfig data) {
        StringBuffer sb = new StringBuffer();
        sb.append(sdcardRoot4app).append(File.separator).append("datas")
                .append(File.separator).append("writer").append(File.separator)
                .append(data.studentId);
        String folder = sb.toString();

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    /**
     * Holder passed to every public method: studentId and pageNumber choose the path, while data,
     * thumb_data and stroke_data carry the image, thumbnail and stroke bytes written to the three
     * files.
     */
    public static class WriterDataConfig {
        public String studentId;
        public int pageNumber;
        public byte[] data;
        public byte[] stroke_data;
        public byte[] thumb_data;

        public List<Integer> pages;

        public byte[] getStroke_data() {
            return stroke_data;
        }

        public void setStroke_data(byte[] stroke_data) {
            this.stroke_data = stroke_data;
        }

    }

}
