/*
 * Builds storage locations for a student's files under one fixed sdcard root. The directory
 * depends only on the media category, while the file name combines student ID, UUID and a
 * type-specific suffix. getType maps a name back to a FileType without regard to case.
 */
package com.nd.pad.iclassroom.subjectivity;

import com.nd.pad.iclassroom.utils.StringUtil;

public class FileHelper {
    /**
     * Every directory from getFileDir hangs off this absolute path; it is not resolved against the
     * device's storage APIs.
     */
    private static final String SDCARD_ROOT = "/sdcard/com.nd.pad.smartclass/data";

    public enum FileType {
        WRITE_STROKE, WRITE_THUMB, PHOTO, PHOTO_THUMB, AUDIO
    }

    /**
     * 获得文件父目录命名规则
     *
     * @param studentId 学生ID
     * @param type      FileType类型
     * @return 文件目录
     */
    public static String getFileDir(String studentId, FileType type) {
        String dir = "";
        // Strokes and their thumbnails share the write folder, so WRITE_STROKE and WRITE_THUMB
        // give the same dir; a null type leaves dir empty.
        if (FileType.WRITE_STROKE == type || FileType.WRITE_THUMB == type) {
            dir = SDCARD_ROOT + "/" + studentId + "/write";
        } else if (FileType.PHOTO == type || FileType.PHOTO_THUMB == type) {
            dir = SDCARD_ROOT + "/" + studentId + "/photo";
        } else if (FileType.AUDIO == type) {
            dir = SDCARD_ROOT + "/" + studentId + "/audio";
        }
        return dir;
    }

    /**
     * @param UUID      文件ID
     * @param studentId 学生ID
     * @param type      FileType类型
     * @return 文件名
     */
    public static String getFileName(String UUID, String studentId, FileType type) {
        String fileName = "";
        if (FileType.WRITE_STROKE == type) {
            fileName = studentId + "_" + UUID + ".stroke";
        } else if (FileType.WRITE_THUMB == type) {
            // With studentId "s1" and UUID "u1" this gives "s1_u1_thumb.jpg", the same name
            // PHOTO_THUMB produces, kept apart only by the write versus photo directory.
            fileName = studentId + "_" + UUID + "_thumb.jpg";
        } else if (FileType.PHOTO == type) {
            fileName = studentId + "_" + UUID + ".jpg";
        } else if (FileType.PHOTO_THUMB == type) {
            fileName = studentId + "_" + UUID + "_thumb.jpg";
        } else if (FileType.AUDIO == type) {
            fileName = studentId + "_" + UUID + ".mp3";
        }
        return fileName;
    }

    /**
     * @param name FileType类型的名字
     * @return FileType类型
     */
    public static FileType getType(String name) {
        if (!StringUtil.isEmpty(name)) {
            // Upper-casing lets "photo_thumb" match PHOTO_THUMB; a name rejected by
            // StringUtil.isEmpty or matching no constant returns null.
            String nameNew = name.toUpperCase();
            for (FileType type : FileType.values()) {
                if (type.name().equals(nameNew)) {
                    return type;
                }
            }
        }
        return null;
    }
}
