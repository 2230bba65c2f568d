/*
 * Keeps two kinds of local courseware update state. A ".version" marker file in an unpacked folder
 * stores the source file's lastModified time, and isSameVersion compares against it to skip
 * unpacking again. A JSON text file stores one courseware-key-to-MD5 record per downloaded
 * package. Every record operation reads and parses that whole file, changes the in-memory list and
 * writes the full list back. getUpdateFilePath creates the directory and the empty file on first
 * use, so readers see blank content instead of a missing file. clearUpdataData deletes the file,
 * which makes every later MD5 comparison report an update.
 */
package com.nd.pad.icr.utils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.maf.model.LoactionCoursewareMD5Data;
import com.nd.pad.icr.maf.model.LocationCoursewareMd5DataBean;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class CoursewareUpdateManager {

    public static final String DATA_UPDATA_MD5_FILE_NAME = "update_courseware_MD5_data.txt";
    public static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATA_UPDATA_FILE_NAME = "update_courseware_data.txt";
    private static final LogTag[] TAG = {LogTag.COURSEWARE_UPDATE};

    private CoursewareUpdateManager() {
    }

    public static boolean isSameVersion(String file, String targetDir) {
        // Blank path strings give false without touching the file system.
        return !ObjectUtils.isBlank(file) && !ObjectUtils.isBlank(targetDir) ? isSameVersion(new
                File(file), new File(targetDir)) : false;
    }

    /**
     * True only when the target folder holds a ".version" file whose text equals the source file's
     * lastModified value in milliseconds. Invalid arguments and a missing marker both give false.
     */
    public static boolean isSameVersion(File file, File targetDir) {
        try {
            checkArgs(file, targetDir);
            File version = new File(targetDir, ".version");
            if (version.exists()) {
                String ver = FileUtils.readTxtFile(version.getAbsolutePath());
                String t = String.valueOf(file.lastModified());
                return t.equals(ver);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return false;
    }

    private static void checkArgs(File file, File targetDir) throws IllegalArgumentException {
        // Rejects null arguments, a source that is missing or not a regular file, and a target
        // that is missing or not a directory. Both overloads of isSameVersion and writeVersionInfo
        // rely on this check.
        if (file == null || targetDir == null || !file.exists()
                || !file.isFile() || !targetDir.exists() || !targetDir.isDirectory()) {
            throw new IllegalArgumentException(
                    "file should be an existing file and targetDir should be an existing directory");
        }
    }

    public static void writeVersionInfo(String file, String targetDir) throws Exception {
        // Blank path strings are reported with a generic Exception. Invalid existing paths fail
        // later in checkArgs with IllegalArgumentException.
        if (ObjectUtils.isBlank(file) || ObjectUtils.isBlank(targetDir)) {
            throw new Exception("file or targetDir is empty value");
        }
        writeVersionInfo(new File(file), new File(targetDir));
    }

    public static void writeVersionInfo(File file, File targetDir) throws Exception {
        checkArgs(file, targetDir);
        // Stores the lastModified value as decimal text, for example a source modified at
        // 1500000000000 ms gives a .version containing "1500000000000". This is the exact string
        // isSameVersion compares.
        String ver = String.valueOf(file.lastModified());
        File version = new File(targetDir, ".version");
        FileUtils.createFile(version);
        // A failed write is turned into an IOException with the localized "can not write file"
        // message plus the marker's absolute path.
        if (!FileUtils.writeToFile(version.getPath(), ver))
            throw new IOException(
                    AppApplication.getAppContext().getString(R.string.can_not_write_file)
                            + version.getAbsolutePath()
            );
    }

    public static String getUpdateFilePath(String fileilePath, String fileName) {
        String path = fileilePath;
        File file = new File(path);
        if (!file.exists()) {
            FileUtils.createDirectory(path);
        }
        // The directory and file name are joined with no separator added, so fileilePath must
        // already end with one.
        String absolutePathStr = fileilePath + fileName;
        File updateDataFile = new File(absolutePathStr);
        // A failure to create the file is only logged, and the path is still returned, so callers
        // cannot tell from the result whether the file exists.
        if (!updateDataFile.exists()) {
            try {
                FileUtils.createFile(updateDataFile);
            } catch (IOException e) {
                LogUtils.e(TAG, "创建本地更新课件文件错误", e);
            }
        }
        return updateDataFile.getAbsolutePath();
    }

    public static boolean isUpadteLessonForMD5(String saveCourserwareKey, String md5) {
        boolean isUpdate = false;
        // Blank key or blank received MD5 gives false, meaning no update.
        if (StringUtils.isNotBlank(saveCourserwareKey) && StringUtils.isNotBlank(md5)) {
            String oldCoursewareMD5 = getCoursewareMD5ByKey(saveCourserwareKey);
            // A missing record reads as "" and counts as an update. For example, stored "a1" and
            // received "b2" gives true, and stored "a1" and received "a1" gives false.
            if (StringUtils.isBlank(oldCoursewareMD5) || !md5.equals(oldCoursewareMD5)) {
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    public static String getCoursewareMD5ByKey(String saveCourserwareKey) {
        LocationCoursewareMd5DataBean locationCoursewareMd5DataBean =
                getLoactionCoursewareMD5DataBeanForKey(saveCourserwareKey);
        // "" when no record matches the key, so callers only need a blank check.
        return locationCoursewareMd5DataBean != null
                ? locationCoursewareMd5DataBean.getCoursewareMD5() : "";
    }

    /**
     * 本地文件保存下载课件的MD5数据
     *
     * @param saveCourserwareKey
     * @param md5
     * @return
     */
    public static boolean addMd5ToLocation(String saveCourserwareKey, String md5) {
        // The result is false only for a blank key. It does not reflect whether writing the file
        // succeeded.
        boolean isSuccess = true;
        LogUtils.d(TAG, "添加课件的MD5值到本地文件：" + saveCourserwareKey + " md5:" + md5);
        LocationCoursewareMd5DataBean locationCoursewareMd5DataBean = new
                LocationCoursewareMd5DataBean();
        if (StringUtils.isNotBlank(saveCourserwareKey)) {
            locationCoursewareMd5DataBean.setCoursewareKey(saveCourserwareKey);
            // A blank md5 is not set on the new bean. In the update branch, that unset value is
            // then copied over the stored MD5.
            if (StringUtils.isNotBlank(md5)) {
                locationCoursewareMd5DataBean.setCoursewareMD5(md5);
            }
            //判断是否存在本地中，存在更新，否则新建插入
            if (isCoursewareMD5Data(saveCourserwareKey)) {
                updateCoursewareMD5Data(locationCoursewareMd5DataBean);
            } else {
                createCoursewareMD5Data(locationCoursewareMd5DataBean);
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 删除本地记录的课件md5
     *
     * @param saveCourserwareKey
     * @return
     */
    public static boolean deleteMd5ToLocation(String saveCourserwareKey) {
        LogUtils.d(TAG, "寻找删除的课件信息：" + saveCourserwareKey);
        // Always returns true, even when the key is blank or no record matches.
        boolean isSuccess = true;
        if (StringUtils.isNotBlank(saveCourserwareKey)) {
            LoactionCoursewareMD5Data loactionCoursewareMD5Data =
                    IcrJsonUtils.createFromJson(CoursewareUpdateManager
                            .getUpdateCoursewareMD5Msg(), LoactionCoursewareMD5Data.class);
            if(loactionCoursewareMD5Data != null){
                Iterator<LocationCoursewareMd5DataBean> iterator = loactionCoursewareMD5Data
                        .item.iterator();
                while (iterator.hasNext()) {
                    LocationCoursewareMd5DataBean locationCoursewareMd5DataBean = iterator.next();
                    if (saveCourserwareKey.equals(locationCoursewareMd5DataBean.getCoursewareKey())) {
                        LogUtils.d(TAG, "查找到要删除的课件信息：" + IcrJsonUtils.toJson
                                (locationCoursewareMd5DataBean));
                        // Removes only the first matching record. Iterator.remove avoids modifying
                        // the list while the for-each loop walks it.
                        iterator.remove();
                        break;
                    }
                }
                // The list is written back even when nothing was removed.
                writeUpdateMD5Data(loactionCoursewareMD5Data);
            }
        }
        return isSuccess;
    }

    /**
     * 判断是否存储本地
     *
     * @param saveCourserwareKey
     * @return
     */
    private static boolean isCoursewareMD5Data(String saveCourserwareKey) {
        boolean isExistCoursewareMD5Data = false;
        LocationCoursewareMd5DataBean locationCoursewareMd5DataBean =
                getLoactionCoursewareMD5DataBeanForKey(saveCourserwareKey);
        if (locationCoursewareMd5DataBean != null) {
            isExistCoursewareMD5Data = true;
        }
        return isExistCoursewareMD5Data;
    }

    /**
     * 根据课件key 查询本地保存的MD5对象
     *
     * @param saveCourserwareKey
     * @return
     */
    public static LocationCoursewareMd5DataBean getLoactionCoursewareMD5DataBeanForKey(String
                                                                                               saveCourserwareKey) {
        // Returns the first record whose key equals the argument. The result is null when the file
        // is blank, the list is null or empty, the key is blank or no record matches.
        LocationCoursewareMd5DataBean locationCoursewareMd5DataBean = null;
        LoactionCoursewareMD5Data loactionCoursewareMD5Data = getLoactionCoursewareMD5Data();
        if (loactionCoursewareMD5Data != null &&
                loactionCoursewareMD5Data.item != null && loactionCoursewareMD5Data.item.size() > 0) {
            if (StringUtils.isNotBlank(saveCourserwareKey)) {
                for (LocationCoursewareMd5DataBean mLocationCoursewareMd5DataBean :
                        loactionCoursewareMD5Data.item) {
                    if (saveCourserwareKey.equals(mLocationCoursewareMd5DataBean.getCoursewareKey())) {
                        locationCoursewareMd5DataBean = mLocationCoursewareMd5DataBean;
                        break;
                    }
                }
            }
        }

        return locationCoursewareMd5DataBean;
    }

    /**
     * 读取本地保存的课件MD5数据
     *
     * @return
     */
    public static LoactionCoursewareMD5Data getLoactionCoursewareMD5Data() {
        String updateCoursewareMD5Msg = getUpdateCoursewareMD5Msg();
        // Blank file content gives null rather than an empty collection.
        return StringUtils.isNotBlank(updateCoursewareMD5Msg) ? IcrJsonUtils.createFromJson(
                updateCoursewareMD5Msg, LoactionCoursewareMD5Data.class) : null;
    }

    /**
     * 新建本地的Md5的数据
     *
     * @param locationCoursewareMd5DataBean
     */
    public static void createCoursewareMD5Data(LocationCoursewareMd5DataBean
                                                       locationCoursewareMd5DataBean) {
        LoactionCoursewareMD5Data loactionCoursewareMD5Data;
        String updateCoursewareMD5Msg = getUpdateCoursewareMD5Msg();
        if (StringUtils.isNotBlank(updateCoursewareMD5Msg)) {
            loactionCoursewareMD5Data = IcrJsonUtils.createFromJson(
                    updateCoursewareMD5Msg, LoactionCoursewareMD5Data.class);
        } else {
            loactionCoursewareMD5Data = new LoactionCoursewareMD5Data();
            if (loactionCoursewareMD5Data.item == null) {
                loactionCoursewareMD5Data.item = new ArrayList<LocationCoursewareMd5DataBean>();
            }
        }
        // Null when the stored text could not be parsed into a collection. The write is then
        // skipped, so unparsable content is not overwritten.
        if (loactionCoursewareMD5Data != null){
            loactionCoursewareMD5Data.item
                    .add(locationCoursewareMd5DataBean);
            writeUpdateMD5Data(loactionCoursewareMD5Data);
        }
    }

    public static String getUpdateCoursewareMD5Msg() {
        // Each call reads the file from disk. getUpdateFilePath creates it when missing, so a
        // first read returns the content of an empty file.
        return FileUtils.readTxtFile(getUpdateFilePath(
                PathConf.COURSEWARE_UPDATE_DATA_DIR,
                CoursewareUpdateManager.DATA_UPDATA_MD5_FILE_NAME));
    }

    /**
     * 更新下载的MD5的数据
     *
     * @param locationCoursewareMd5DataBean
     */
    public static void updateCoursewareMD5Data(LocationCoursewareMd5DataBean
                                                       locationCoursewareMd5DataBean) {
        LoactionCoursewareMD5Data loactionCoursewareMD5Data =
                IcrJsonUtils.createFromJson(getUpdateCoursewareMD5Msg(),
                        LoactionCoursewareMD5Data.class);
        if(loactionCoursewareMD5Data != null){
            for (LocationCoursewareMd5DataBean mLocationCoursewareMd5DataBean :
                    loactionCoursewareMD5Data.item) {
                // Only the MD5 field of the first record with the same key is replaced. The whole
                // list is written back even when no key matched.
                if (locationCoursewareMd5DataBean.getCoursewareKey()
                        .equals(mLocationCoursewareMd5DataBean.getCoursewareKey())) {
                    mLocationCoursewareMd5DataBean
                            .setCoursewareMD5(locationCoursewareMd5DataBean.getCoursewareMD5());
                    break;
                }
            }
            writeUpdateMD5Data(loactionCoursewareMD5Data);
        }
    }

    /**
     * 向本地文件写入MD5数据
     *
     * @param loactionCoursewareMD5Data
     */
    public static void writeUpdateMD5Data(LoactionCoursewareMD5Data loactionCoursewareMD5Data) {
        // Serializes the whole collection to JSON and writes it to the same file that every read
        // method in this class parses.
        FileUtils.writeToSDCardFile(
                CoursewareUpdateManager.getUpdateFilePath(
                        PathConf.COURSEWARE_UPDATE_DATA_DIR,
                        CoursewareUpdateManager.DATA_UPDATA_MD5_FILE_NAME),
              IcrJsonUtils.toJson(loactionCoursewareMD5Data));
    }

    /**
     * 清空数据需要更新的课件的数据
     */
    public static void clearUpdataData() {
        // getUpdateFilePath recreates the file when it is missing, so a file always exists here
        // just before it is deleted. Afterwards no MD5 records remain.
        File updateFile = new File(getUpdateFilePath(
                PathConf.COURSEWARE_UPDATE_DATA_DIR,
                CoursewareUpdateManager.DATA_UPDATA_MD5_FILE_NAME));
        if (updateFile.exists()) {
            updateFile.delete();
        }
    }
}
