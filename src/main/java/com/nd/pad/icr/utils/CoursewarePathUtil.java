/*
 * Builds the file-system paths used to store and look up courseware, and decides whether a
 * received courseware package must be transferred again. Zip packages live under the download
 * directory, either in a per-key subfolder or at its root. Unpacked H5 courseware lives under the
 * courseware directory in a folder named by the key plus the student suffix "_S". needTransferFile
 * combines the root-level zip check with the MD5 record kept by CoursewareUpdateManager.
 * moveBlankPageToPages uses the same H5 folder to place the bundled blank.xml asset into its pages
 * subfolder.
 */
package com.nd.pad.icr.utils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.smartcan.commons.util.security.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public final class CoursewarePathUtil {

    public static final String STUDENT_COUSEWARE_ZIP = "_S";
    public static final String SUFFIX_PKG_ZIP = ".pkg.zip";
    public static final String SUFFIX_ZIP = ".zip";

    private static final int READ_BUF_SIZE = 1024;

    private static final String BLANK_FILE_NAME = "blank.xml";
    private static final String PAGES_PATH = "/pages/";
    /**
     * Log tags for messages that belong to both the single-receive and the batch-receive flows, so
     * one call is logged under both tags.
     */
    private static final LogTag[] TAG = {LogTag.COURSEWARE_RECEIVE, LogTag.COURSEWARE_BATCH_RECEIVE};
    private static final LogTag[] TAG_COURSEWARE_RECEIVE = {LogTag.COURSEWARE_RECEIVE};
    private static final LogTag[] TAG_COURSEWARE_BATCH_RECEIVE = {LogTag.COURSEWARE_BATCH_RECEIVE};

    private CoursewarePathUtil() {
    }

    /**
     * 根据课件的id拼接课件zip的文件路径( zip默认后缀是：".zip" )
     *
     * @param coursewareKey
     * @param name
     * @return
     */
    public static String getCoursewareZipFullPath(String coursewareKey, String name) {
        return getCoursewareZipFullPath(coursewareKey, name, SUFFIX_ZIP);
    }

    /**
     * 根据课件的id拼接课件zip的文件路径
     *
     * @param coursewareKey
     * @param name
     * @param suffix 课件zip的后缀
     * @return
     */
    public static String getCoursewareZipFullPath(String coursewareKey, String name, String suffix) {
        // Picks one of three name forms. For key "abc" and suffix ".zip", the name "lesson" gives
        // DOWNLOAD_DIR/abc/lesson.zip. The name "lesson.zip" is kept as is. A blank name such as
        // "" is replaced by the current epoch milliseconds plus the suffix. A blank suffix leaves
        // the name untouched. endsWith runs before the blank test, so name must not be null.
        String path = "";
        if (StringUtils.isNotBlank(suffix)) {
            if (!name.endsWith(suffix)) {
                if (StringUtils.isBlank(name)) {
                    path += getCoursewareZipStorePath(coursewareKey)
                            + File.separator + new Date().getTime() + suffix;
                } else {
                    path += getCoursewareZipStorePath(coursewareKey)
                            + File.separator + name + suffix;
                }
            } else {
                path += getCoursewareZipStorePath(coursewareKey)
                        + File.separator + name;
            }
        } else {
            path += getCoursewareZipStorePath(coursewareKey)
                    + File.separator + name;
        }
        return path;
    }

    /**
     * 获取课件zip的下载存放路径
     *
     * @param coursewareKey
     * @return
     */
    public static String getCoursewareZipStorePath(String coursewareKey) {
        return PathConf.COURSEWARE_DOWNLOAD_DIR + File.separator + coursewareKey;
    }

    /**
     * 判断zip课件是否存在
     *
     * @param coursewareKey 课件key
     * @param zipFileName   课件的文件名称
     * @return
     */
    public static boolean isCoursewareZipFileExists(String coursewareKey, String zipFileName) {
        // Tries the plain ".zip" name first and falls back to ".pkg.zip" only when that file is
        // absent. A name already ending in ".zip", such as "x.zip", is probed as x.zip and then as
        // x.zip.pkg.zip.
        String fullPath = getCoursewareZipFullPath(coursewareKey, zipFileName, SUFFIX_ZIP);
        File file = new File(fullPath);
        boolean isExist = file.exists();
        if (!isExist) {
            // 如果不存在.zip的文件 就去查询是否存在pkg.zip的文件
            LogUtils.d(TAG_COURSEWARE_BATCH_RECEIVE, "课件包：" + zipFileName + ".zip不存在，查找" +
                    zipFileName + ".pkg.zip是否存在");
            fullPath = getCoursewareZipFullPath(coursewareKey, zipFileName, SUFFIX_PKG_ZIP);
            file = new File(fullPath);
            isExist = file.exists();
        }
        return isExist;
    }

    /**
     * 根据课件id或者key和文件名称获取zip压缩包的名称
     *
     * @param coursewareId
     * @param coursewareList
     * @return
     */
    public static String getZipName(String coursewareList, String coursewareId) {
        // The name is the MD5 of whatever FileUtils.getFileName returns for the joined list and id
        // strings. Equal inputs therefore always map to the same zip name.
        return MD5.getMD5(FileUtils.getFileName(coursewareList + coursewareId));
    }

    /**
     * 获取老师接收的课件zip包的名称 (老师和学生课件zip包的名称一样 后续添加上"_S"区分学生课件的zip包)
     *
     * @param coursewareList
     * @param coursewareId
     * @return
     */
    public static String getStudentZipName(String coursewareList, String coursewareId) {
        // Same hash as getZipName with "_S" appended, so teacher and student packages for one
        // courseware differ only by that suffix.
        return MD5.getMD5(FileUtils.getFileName(coursewareList + coursewareId)) + STUDENT_COUSEWARE_ZIP;
    }

    /***
     * 根据课件的key拼接上学生课件（区分老师）的后缀
     *
     * @param coursewareList
     * @return
     */
    public static String getStudentZipName(String coursewareList) {
        // Only appends "_S". No hashing is done here, so the argument is expected to already be a
        // key.
        return coursewareList + CoursewarePathUtil.STUDENT_COUSEWARE_ZIP;
    }

    /**
     * 根据名称获取zip文件的全路径
     *
     * @param zipFileName
     * @return
     */
    public static String getFullZipPath(String zipFileName) {
        // Unlike getCoursewareZipFullPath, no per-key subfolder is inserted: the zip sits directly
        // in the download directory.
        String savePath = getSavePath();
        String path = getZipFileFullPath(savePath, zipFileName);
        return path;
    }

    /**
     * 获取保存路径
     *
     * @return
     */
    private static String getSavePath() {
        return PathConf.COURSEWARE_DOWNLOAD_DIR;
    }

    /**
     * 获取zip文件的全路径 如果没有后缀 加上后缀
     *
     * @param path
     * @param zipFileName
     * @return
     */
    public static String getZipFileFullPath(String path, String zipFileName) {
        // Same naming rule as the three-argument getCoursewareZipFullPath, fixed to ".zip". A
        // blank name becomes a timestamp, a name without ".zip" gets it appended, and a name
        // ending in ".zip" is kept.
        return !zipFileName.endsWith(SUFFIX_ZIP) ? StringUtils.isBlank(zipFileName) ? path
                + File.separator + new Date().getTime() + SUFFIX_ZIP : path + File.separator
                + zipFileName + SUFFIX_ZIP : path + File.separator + zipFileName;
    }

    /**
     * 根据名字判断文件是否存在
     *
     * @param zipFileName
     * @return
     */
    public static boolean isZipFileExists(String zipFileName) {
        String fullPath = getFullZipPath(zipFileName);
        File file = new File(fullPath);
        return file.exists();
    }

    /**
     * 是否接收于本地的课件同名的课件
     * 如果返回为true则需要拉取课件
     *
     * @param studentCoursewareKey
     * @param coursewareMd5        接收到的课件Md5值
     * @return
     */
    public static boolean needTransferFile(String studentCoursewareKey, String coursewareMd5) {
        // Defaults to false, so a blank key never triggers a transfer.
        boolean isNeedTransferFile = false;
        if (StringUtils.isNotBlank(studentCoursewareKey)) {
            // The local zip and the MD5 record are both looked up under the key with "_S"
            // appended.
            String key = getStudentZipName(studentCoursewareKey);
            boolean isExist = isZipFileExists(key);
            if (isExist) {
                LogUtils.d(TAG_COURSEWARE_RECEIVE, "本地存在课件");
                //本地存在于课件同名的课件判断条件为存在 isExist为true
                // 通过课件的MD5 值对比判断课件是否需要更新 如果为true表示课件需要更新 如果不需要更新则不需要从下载课件
                boolean isUpdate = getUpdateCourseware(key, coursewareMd5);
                if (!isUpdate) {
                    LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件为最新");
                    isNeedTransferFile = false;
                } else {
                    LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件需要更新");
                    isNeedTransferFile = true;
                }
            } else {
                LogUtils.d(TAG_COURSEWARE_RECEIVE, "本地不存在课件");
                // 如果本地没有查找到课件 则需要下载课件
                isNeedTransferFile = true;
            }
        } else {
            LogUtils.d(TAG_COURSEWARE_RECEIVE, "StudentCoursewarekey is null");
        }
        return isNeedTransferFile;
    }

    /**
     * 比较接收的课件MD5与本地保存的课件MD5是否一致
     *
     * @param locationFileName
     * @param coursewareMd5
     * @return
     */
    private static boolean getUpdateCourseware(String locationFileName, String coursewareMd5) {
        // True when there is no stored MD5 for this key or the stored value differs from the
        // received one.
        return CoursewareUpdateManager.isUpadteLessonForMD5(locationFileName, coursewareMd5);
    }

    /**
     * h5课件文件夹是否已经存在
     *
     * @param coursewareKey
     * @return
     */
    public static boolean isH5CoursewareDirExist(String coursewareKey) {
        File destFolder = new File(getH5CoursewareDir(coursewareKey));
        // Both checks are needed: a plain file with the folder's name does not count as an
        // unpacked courseware.
        return destFolder.exists() && destFolder.isDirectory();
    }

    /**
     * h5课件包存放的路径
     *
     * @param coursewareKey
     * @return
     */
    public static String getH5CoursewareDir(String coursewareKey) {
        String studentCoursewareKey = getStudentZipName(coursewareKey);
        return PathConf.COURSEWARE_DIR + File.separator + studentCoursewareKey;
    }

    /**
     * 把assets目录下的blank.xml拷贝到课件目录的pages下
     */
    public static void moveBlankPageToPages(String coursewareKey) {
        if (StringUtils.isNotBlank(coursewareKey)) {
            // PAGES_PATH ends with a separator, so the file path below becomes <courseware
            // dir>/<key>_S/pages/blank.xml.
            String savePath = getH5CoursewareDir(coursewareKey) + PAGES_PATH;
            try {
                FileUtils.createDir(savePath);
                String pagesBlankFilePath = savePath + BLANK_FILE_NAME;
                File pagesBlankFile = new File(pagesBlankFilePath);
                // An existing blank.xml is never overwritten.
                if (!pagesBlankFile.exists()) {
                    try {
                        copyBigDataToPath(pagesBlankFilePath);
                        LogUtils.d(TAG, "move " + BLANK_FILE_NAME + " success:" + pagesBlankFilePath);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "move " + BLANK_FILE_NAME + " fault from asset to " + savePath, e);
                    }
                } else {
                    LogUtils.d(TAG, BLANK_FILE_NAME + "文件已经存在");
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "创建文件夹失败！" + savePath, e);
            }
        } else {
            LogUtils.d(TAG, "coursewareKey 为空 不移动" + BLANK_FILE_NAME + "文件");
        }
    }

    /**
     * 把assets中的blank.xml写入指定的文件
     *
     * @param strOutFileName
     * @throws java.io.IOException
     */
    private static void copyBigDataToPath(String strOutFileName) throws IOException {
        File file = new File(strOutFileName);
        // Creates the target file first when it is missing, before the stream opens it for
        // writing.
        if (!file.exists()) {
            FileUtils.createFile(file);
        }

        OutputStream myOutput = new FileOutputStream(strOutFileName);
        InputStream myInput = AppApplication.getAppContext().getAssets().open(BLANK_FILE_NAME);
        byte[] buffer = new byte[READ_BUF_SIZE];
        int length = myInput.read(buffer);
        // Copies in READ_BUF_SIZE (1024-byte) chunks until read returns -1 at end of stream. The
        // output is flushed before both streams are closed.
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();

        myInput.close();
        myOutput.close();
    }

}
