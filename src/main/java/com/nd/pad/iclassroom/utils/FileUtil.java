/*
 * Keeps per-student files under a fixed sdcard root. It builds directories and file names from a
 * FileType, saves bitmaps as JPEG, and deletes directory trees recursively. Most failures are
 * printed instead of thrown, so callers detect them through return values such as a null file or
 * false.
 */
package com.nd.pad.iclassroom.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Every directory built in this class starts from this absolute path.
     */
    private final static String SDCARD_ROOT = "/sdcard/com.nd.pad.smartclass/data";

    /**
     * 删除文件夹路径下的所有文件和当前文件夹
     */
    public static void delFolder(String folderPath) {
        try {
            // 先删除文件夹里所有文件
            delAllFile(folderPath);
            // Calls toString() on a String, so a null path fails here and is printed by the catch
            // below.
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            // 删除文件夹
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件夹下的所有文件
     */
    public static boolean delAllFile(String path) {
        // Returns false when the path is missing or is not a directory; it becomes true only when
        // at least one subdirectory is found.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Each subdirectory is emptied recursively, then delFolder empties it again and
                // removes it.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 写入文件
     */
    public static File saveBitmap(Bitmap bitmap, String uuid, String studentId, int quality, FileType fileType) {
        String dir = getFileDir(studentId, fileType);
        String fileName = getFileName(uuid, studentId, fileType);

        LogUtils.d("saveBitmap, dir = " + dir + ", studentId = " + studentId + ", fileName = " + fileName, true);

        File writeDir = new File(dir);
        if (!writeDir.exists()) {
            writeDir.mkdirs();
        }

        File file = null;
        try {
            file = new File(dir + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is always encoded as JPEG at the given quality, whatever the FileType is.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            byte[] data = bos.toByteArray();
            save(file, data);
            // save() swallows write errors, so comparing the file length with the encoded size is
            // how a failed or partial write is detected.
            if (file.length() != data.length) {
                file = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        // Null is returned when writing failed.
        return file;
    }

    /**
     * 将二进制写入文件
     */
    public static void save(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件路径
     */
    public static String getFileDir(String studentId, FileType fileType) {
        String writeDir = "";
        // Strokes and their thumbnails share the write folder, and photos and their thumbnails
        // share the photo folder; any other type gives an empty string.
        if (FileType.WRITE_STROKE == fileType || FileType.WRITE_THUMB == fileType) {
            writeDir = SDCARD_ROOT + "/" + studentId + "/write";
        } else if (FileType.PHOTO == fileType || FileType.PHOTO_THUMB == fileType) {
            writeDir = SDCARD_ROOT + "/" + studentId + "/photo";
        } else if (FileType.AUDIO == fileType) {
            writeDir = SDCARD_ROOT + "/" + studentId + "/audio";
        }
        return writeDir;
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String UUID, String studentId, FileType fileType) {
        String fileName = "";
        if (FileType.WRITE_STROKE == fileType) {
            // For student "s1" and UUID "u1": strokes get s1_u1.stroke, both thumbnail types get
            // s1_u1_thumb.jpg (kept apart only by folder), photos get s1_u1.jpg and audio gets
            // s1_u1.mp3.
            fileName = studentId + "_" + UUID + ".stroke";
        } else if (FileType.WRITE_THUMB == fileType) {
            fileName = studentId + "_" + UUID + "_" + "thumb.jpg";
        } else if (FileType.PHOTO == fileType) {
            fileName = studentId + "_" + UUID + ".jpg";
        } else if (FileType.PHOTO_THUMB == fileType) {
            fileName = studentId + "_" + UUID + "_" + "thumb.jpg";
        } else if (FileType.AUDIO == fileType) {
            fileName = studentId + "_" + UUID + ".mp3";
        }
        return fileName;
    }


    public static enum FileType {
        WRITE_STROKE, WRITE_THUMB, PHOTO, PHOTO_THUMB, AUDIO
    }

}
