/*
 * Tracks the courseware packages of the current lesson, using the index object held in the
 * ClassroomManager session's LessonInfo as shared state. Queries check the packages' status codes:
 * 1 or 2 counts as downloaded and only 2 as extracted and ready. Other methods match these codes
 * against the zip files and the extracted H5 folder on disk, resetting a status to 0 where the
 * file is gone. updateLocalCoursewareZip merges a newly received index with the JSON copy
 * persisted under the courseware key and deletes stale zips. Status changes stay in memory until
 * updateLoalCoursewareIndexInfo writes the whole index back through DataPersistService.
 */
package com.nd.pad.icr.utils;

import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.courseware.CoursewareIndexInfo;
import com.nd.pad.icr.model.courseware.CoursewareZipInfo;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.module.service.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 课件批量接收管理类
 * 
 * <pre>
 * 课件批量接收开始的条件是如下：
 * 教师端已经发送课件索引命令
 * 学生端已经确保课件索引数据能够正确保存且成功响应教师端
 * </pre>
 */
public final class CoursewareBatchManager {
    /**
     * Fetched lazily by getDataPersistService and cached for all later static calls.
     */
    private static DataPersistService mDataPersistService;
    private static final LogTag[] TAG = { LogTag.COURSEWARE_BATCH_RECEIVE };

    /**
     * 防止外部实例化
     */
    private CoursewareBatchManager() {
    }

    /**
     * 本地课件数据是否全部下载完成
     * 
     * @return true,所有课件包都下载完成；false，有未下载完成的课件包
     */
    public static boolean isCoureswareDownloadedFinished() {
        logDebug("isCoureswareDownloadedFinished");
        CoursewareZipInfo coursewareZipInfo;
        // A missing index returns false, a null package list returns true, and otherwise the first
        // package not in status 1 or 2 returns false; for statuses [2, 1, 0] the third package
        // stops the loop.
        CoursewareIndexInfo coursewareIndexInfo = getCoursewareIndexInfo();
        if (coursewareIndexInfo != null) {
            if (coursewareIndexInfo.getIndex() != null) {// 列表不为空
                for (Iterator<CoursewareZipInfo> iterator = coursewareIndexInfo.getIndex().iterator(); iterator
                        .hasNext();) {
                    coursewareZipInfo = iterator.next();
                    if (coursewareZipInfo.getStatus() == 1
                            || coursewareZipInfo.getStatus() == 2) {
                        // 这两个状态值(1、2)说明课件包已经下载完成
                        continue;
                    } else {
                        logDebug("课件包:" + coursewareZipInfo.getName() + "未下载，状态为"
                                + coursewareZipInfo.getStatus());
                        return false;
                    }
                }
            } else {
                logDebug("课件包列表为空");
                return true;
            }
        } else {
            logError("课件索引数据为空！");
            return false;
        }
        // Reached when every package passed, which includes an empty package list.
        return true;
    }

    /**
     * 本地课件包是否全部解压完成
     * 
     * @return true,所有课件包都已经解压，or 没有课件包数据；false，有未解压完成的课件包
     */
    public static boolean isCoureswareExtractFinished() {
        logDebug("isCoureswareExtractFinished");
        CoursewareZipInfo coursewareZipInfo;
        // Same structure as the download check but stricter; for statuses [2, 1] this returns
        // false at the second package, which the download check would accept.
        CoursewareIndexInfo coursewareIndexInfo = getCoursewareIndexInfo();
        if (coursewareIndexInfo != null) {
            if (coursewareIndexInfo.getIndex() != null) {// 列表不为空
                for (Iterator<CoursewareZipInfo> iterator = coursewareIndexInfo.getIndex().iterator(); iterator
                        .hasNext();) {
                    coursewareZipInfo = iterator.next();
                    // Only status 2 passes here; a package in status 1 is downloaded but still
                    // blocks this check.
                    if (coursewareZipInfo.getStatus() == 2) {
                        // 状态值2说明课件包已经解压完成
                        continue;
                    } else {
                        logDebug("课件包:" + coursewareZipInfo.getName() + "未就绪，状态为"
                                + coursewareZipInfo.getStatus());
                        return false;
                    }
                }
            } else {
                logDebug("课件包列表为空");
                return true;
            }
        } else {
            logError("课件索引数据为空！");
            return false;
        }
        return true;
    }

    /**
     * 更新本地已存储的课件索引数据
     */
    public static boolean updateLoalCoursewareIndexInfo() {
        logDebug("更新本地的课件索引数据");
        boolean issuccess = false;
        // Works only on the session's LessonInfo, whose index is serialized whole to JSON and
        // saved under the lesson's courseware key.
        if (ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareIndexInfo() != null) {
            // 更新课件索引数据的保存时间
            ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareIndexInfo()
                    .setSaveTime(System.currentTimeMillis());
            // The return value of save is passed back to the caller; on false the in-memory index
            // is left unchanged.
            issuccess = getDataPersistService().save(
                    ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey(),
                    IcrJsonUtils.toJson(ClassroomManager.getInstance().getSessionContext().getLessonInfo()
                            .getCoursewareIndexInfo()));
            logDebug("coursewrekey："
                    + ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey());
            logDebug("索引数据:"
                    + IcrJsonUtils.toJson(ClassroomManager.getInstance().getSessionContext().getLessonInfo()
                            .getCoursewareIndexInfo()));
            if (!issuccess) {
                logError("更新索引数据到本地失败！");
            }
        } else {
            logError("课件索引数据为空！");
            issuccess = false;
        }
        return issuccess;
    }

    /**
     * 根据课件包名称更新对应的课件包状态
     * 
     * @param name
     *            课件包名称
     * @param status
     *            需要更新的状态
     * @return true，成功；false，失败
     */
    public static boolean updateCoursewareZipStatus(String name, int status) {
        // Changes only the in-memory entry in the session index; nothing is written until
        // updateLoalCoursewareIndexInfo runs.
        CoursewareZipInfo coursewareZipInfo = getCoursewareZipInfoByName(name);
        if (coursewareZipInfo != null) {
            coursewareZipInfo.setStatus(status);
            logDebug("更新课件包状态成功；name：" + name + ", status:" + status);
            return true;
        } else {
            logError("更新课件包状态失败；name：" + name + ", status:" + status);
            return false;
        }
    }

    /**
     * 根据课件包名称查找对应的课件包信息
     * 
     * @param name
     *            课件包名称
     * @return 找到，返回课件信息；未找到，返回null
     */
    public static CoursewareZipInfo getCoursewareZipInfoByName(String name) {
        CoursewareZipInfo coursewareZipInfo = null;
        if (ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null) {
            CoursewareIndexInfo coursewareIndexInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo()
                    .getCoursewareIndexInfo();
            if (coursewareIndexInfo != null) {
                if (coursewareIndexInfo.getIndex() != null) {
                    // The search is linear and the first entry whose name matches wins, so with
                    // duplicate names later entries are never found or updated.
                    for (CoursewareZipInfo coursewareZipInfoTemp : coursewareIndexInfo.getIndex()) {
                        if (coursewareZipInfoTemp.getName().equals(name)) {
                            coursewareZipInfo = coursewareZipInfoTemp;
                            logDebug("找到对应数据:" + IcrJsonUtils.toJson(coursewareZipInfo));
                            return coursewareZipInfo;
                        }
                    }
                    // Reached only when the loop found no match, because a match returns at once.
                    if (coursewareZipInfo == null) {
                        logError("未找到对应数据；name：" + name);
                    }
                } else {
                    logError("CoursewareIndexInfo不存在课件包数据；name：" + name);
                }
            } else {
                logError("LessonInfo中的CoursewareIndexInfo数据不存在；name：" + name);
            }
        } else {
            logError("LessonInfo数据不存在；name：" + name);
        }
        return coursewareZipInfo;
    }

    /**
     * 获取当前课件索引信息
     */
    public static CoursewareIndexInfo getCoursewareIndexInfo() {
        // Returns null when LessonInfo or its index is missing, so callers can tell "no index"
        // apart from an empty package list.
        if (ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null
                && ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareIndexInfo() != null) {
            return ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareIndexInfo();
        }
        return null;
    }

    /**
     * 设置本地课件索引数据
     */
    public static void setCoursewareIndexInfo(CoursewareIndexInfo coursewareIndexInfo) {
        // Replaces the session's index object outright; the change is not persisted until
        // updateLoalCoursewareIndexInfo is called.
        ClassroomManager.getInstance().getSessionContext().getLessonInfo().setCoursewareIndexInfo(coursewareIndexInfo);
    }

    /**
     * 课件包是否准备就绪
     * 
     * @param pagename
     *            课件包名称
     * @return true，状态为已就绪；false，未准备就绪（包括不存在、未接收）
     */
    public static boolean isCoursewarePageReady(String pagename) {
        // A blank name returns false without a lookup, the same result as an unknown package.
        if (StringUtils.isNotBlank(pagename)) {// 课件名称不为空
            CoursewareZipInfo coursewareZipInfo = getCoursewareZipInfoByName(pagename);
            if (coursewareZipInfo != null) {
                if (coursewareZipInfo.getStatus() == 2) {
                    logDebug("课件包准备就绪 pagename:" + pagename);
                    return true;
                } else {
                    logDebug("课件包未准备就绪 pagename:" + pagename + "状态为：" + coursewareZipInfo.getStatus());
                    return false;
                }
            } else {
                logDebug("课件包 pagename:" + pagename + " 不存在");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取需要解压的课件包列表
     * 
     * @return List<CoursewareZipInfo >
     */
    public static List<CoursewareZipInfo> getNeedExtractCoursewareZipFileList() {
        CoursewareIndexInfo coursewareIndexInfo = getCoursewareIndexInfo();
        // The result is never null; with no index it is empty, so callers can iterate without a
        // check.
        List<CoursewareZipInfo> needextractZipList = new LinkedList<CoursewareZipInfo>();
        if (coursewareIndexInfo == null) {
            logError("课件索引数据为空！");
            return needextractZipList;
        }
        // 1、判断本地是否存在解压文件夹就绪（下载就绪，本地存在；下载就绪，本地不存在）
        // 本地存在，不动，跳过
        // 本地不存在，接收状态需要更改为未接收，最后再次下载
        // 2、接收未就绪，判断本地是否存在课件包来决定补充操作(存在未解压，不存在未接收)
        String coursewareKey = ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey();
        // With no extracted folder, any package in status 1 or 2 needs extracting again if its zip
        // is still there; if the zip is gone it falls back to status 0.
        if (!CoursewarePathUtil.isH5CoursewareDirExist(coursewareKey)) {// 本地不存在解压后的课件文件夹
            logDebug("解压后的课件文件夹不存在！");
            if (coursewareIndexInfo.getIndex() != null) {
                for (CoursewareZipInfo coursewareZipInfo : coursewareIndexInfo.getIndex()) {
                    if (1 == coursewareZipInfo.getStatus()
                            || 2 == coursewareZipInfo.getStatus()) {
                        // 状态为1或2时，检测是否存在课件包，存在时进行解压，不存在时修改状态为0（未接收）
                        if (CoursewarePathUtil.isCoursewareZipFileExists(coursewareKey, coursewareZipInfo.getName())) {
                            logDebug("课件包未解压：" + IcrJsonUtils.toJson(coursewareZipInfo));
                            needextractZipList.add(coursewareZipInfo);
                        } else {// 课件包不存在，修改课件包状态为未下载
                            logDebug("课件包不存在：" + IcrJsonUtils.toJson(coursewareZipInfo));
                            // The reset happens in memory on the session index, and the package is
                            // not added to the result.
                            coursewareZipInfo.setStatus(0);
                        }
                    }
                    // 其他状态不用处理
                }
            } else {
                logError("课件包列表数据为空");
            }
        } else {// 本地解压课件包文件夹存在
            // With the extracted folder present, status 1 is queued without checking for its zip,
            // and status 2 is only checked to see whether its zip still exists.
            if (coursewareIndexInfo.getIndex() != null) {
                for (CoursewareZipInfo coursewareZipInfo : coursewareIndexInfo.getIndex()) {
                    if (1 == coursewareZipInfo.getStatus()) {// 值为1时，说明未解压
                        logDebug("课件包未解压：" + IcrJsonUtils.toJson(coursewareZipInfo));
                        needextractZipList.add(coursewareZipInfo);
                    } else if (2 == coursewareZipInfo.getStatus()) {// 值为2时，无需解压，不存在，需要重置状态
                        if (!CoursewarePathUtil.isCoursewareZipFileExists(coursewareKey, coursewareZipInfo.getName())) {
                            logDebug("课件包不存在：" + IcrJsonUtils.toJson(coursewareZipInfo));
                            // Example: a package in status 2 whose zip was deleted becomes status
                            // 0 even though its extracted files remain, so it counts as not
                            // downloaded again.
                            coursewareZipInfo.setStatus(0);// 课件包已就绪，不存在时，需重新下载
                        }
                    }
                    // 其他状态不用处理
                }
            }
        }
        return needextractZipList;
    }

    /**
     * 更新本地课件包
     * 
     * <pre>
     * 教师员发送新命令时，替换老数据
     * 规则如下：
     * 新老课件包名称相等且md5相同，只继承老课件包的下载状态；
     * 其他情况需要删除老课件包；
     * </pre>
     */
    public static void updateLocalCoursewareZip(CoursewareIndexInfo coursewareIndexInfo) {
        // The key comes from the session, while the statuses are written into the
        // coursewareIndexInfo argument, so inherited statuses reach the session only once the
        // caller installs that object.
        String coursewareKey = ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey();
        // 1、查询本地已存在的课件数据
        String localIndexInfo = getDataPersistService().query(coursewareKey);
        // 2、先删除md5文件
        CoursewareUpdateManager.deleteMd5ToLocation(coursewareKey);
        if (StringUtils.isNotBlank(localIndexInfo)) {// 本地课件存在（新命令老数据更新 / 课件发送者第N次发送数据恢复数据）
            CoursewareIndexInfo localCoursewareIndexInfo = IcrJsonUtils.createFromJson(localIndexInfo,
                    CoursewareIndexInfo.class);
            if (localCoursewareIndexInfo != null) {
                logDebug("本地数据：" + localIndexInfo);
                // 3、开始更新本地的课件数据
                if (localCoursewareIndexInfo.getIndex() != null) {
                    List<CoursewareZipInfo> needDeleteZipList = new LinkedList<CoursewareZipInfo>();
                    if (coursewareIndexInfo.getIndex() != null) {
                        // Each old package is compared with every new one by name and md5; a match
                        // keeps its zip, and any old package with no match has its zip deleted.
                        for (CoursewareZipInfo loaclCoursewareZipInfo : localCoursewareIndexInfo.getIndex()) {
                            boolean isdelete = true;
                            for (CoursewareZipInfo coursewareZipInfo : coursewareIndexInfo.getIndex()) {
                                // Example: old a.zip with md5 X in status 2 and new a.zip with md5
                                // X leads to the new entry getting status 2 if the zip file is
                                // still present, or 0 if not; with a new md5 Y, old a.zip is
                                // deleted and the new entry keeps the status it arrived with.
                                if (coursewareZipInfo.getName().equals(loaclCoursewareZipInfo.getName())
                                        && coursewareZipInfo.getMd5().equals(loaclCoursewareZipInfo.getMd5())) {// 名称和md5相同
                                    isdelete = false;
                                    // 0状态，不管，直接跳过
                                    if (loaclCoursewareZipInfo.getStatus() != 0) {
                                        // 检查Zip包是否存在（因为会存在中途删除课件包的情况），不存在，设置状态为0，否则继承状态
                                        boolean iscourewarezipexists = CoursewarePathUtil.isCoursewareZipFileExists(
                                                coursewareKey, loaclCoursewareZipInfo.getName());
                                        if (iscourewarezipexists) {// 课件包存在
                                            coursewareZipInfo.setStatus(loaclCoursewareZipInfo.getStatus());
                                        } else {
                                            logDebug("课件Zip已不存在，记录状态为未下载:" + loaclCoursewareZipInfo.getName());
                                            coursewareZipInfo.setStatus(0);
                                        }
                                    }
                                }
                            }
                            if (isdelete) {
                                // md5值或者名称不相等，连同zip文件一起删除，完成相关数据恢复
                                logDebug("课件包需要删除：" + IcrJsonUtils.toJson(loaclCoursewareZipInfo));
                                needDeleteZipList.add(loaclCoursewareZipInfo);
                            } else {
                                logDebug("课件包不需要更新：" + IcrJsonUtils.toJson(loaclCoursewareZipInfo));
                            }
                        }
                    } else {
                        // A new index without a package list means every previously stored zip is
                        // deleted.
                        logError("课件已不存在课件包");
                        needDeleteZipList.addAll(localCoursewareIndexInfo.getIndex());
                    }
                    // 4、执行删除list中的数据
                    deleteZipList(coursewareKey, needDeleteZipList);
                } else {
                    // Old data without a package list deletes nothing and leaves the new statuses
                    // as they arrived.
                    logDebug("本地索引数据中没有课件包信息");
                }
            } else {
                // 数据解析有问题
                logDebug("本地索引数据解析失败：" + localIndexInfo);
                // Unparsable stored JSON is handled like a first send: both the zip store folder
                // and the H5 folder are wiped.
                cleanZipAndH5(coursewareKey);
            }
        } else {// 本地课件包信息不存在（课件发送者第一次发送）
            logDebug("本地索引数据不存在");
            cleanZipAndH5(coursewareKey);
        }
    }

    /**
     * 删除课件包
     */
    public static void deleteCoursewareZip(String coursewareKey, CoursewareZipInfo coursewareZipInfo) {
        // 先查看该路径下的文件是否存在，不存在时，改用.pkg.zip结尾的文件路径
        String zipFullPath = CoursewarePathUtil.getCoursewareZipFullPath(coursewareKey, coursewareZipInfo.getName());
        // If the default zip path is missing, the path with the .pkg.zip ending is tried instead,
        // without checking whether that file exists; a failed delete is only logged.
        File file = new File(zipFullPath);
        boolean isexist = file.exists();
        if (!isexist) {// 文件不存在
            LogUtils.d(TAG, zipFullPath + "文件不存在，尝试查看.pkg.zip结尾的文件");
            zipFullPath = CoursewarePathUtil.getCoursewareZipFullPath(coursewareKey, coursewareZipInfo.getName(),
                    ".pkg.zip");
        }
        try {
            logDebug("删除课件包:" + zipFullPath);
            FileUtils.deleteFile(zipFullPath);
        } catch (IOException e) {
            logError("删除课件包失败:" + zipFullPath);
        }
    }

    /**
     * 获取DataPersistService服务
     */
    private static DataPersistService getDataPersistService() {
        // The service is looked up by its registered name and cast; if the lookup fails, the null
        // result is cached as-is and looked up again on the next call.
        if (mDataPersistService == null) {
            mDataPersistService = (DataPersistService) ServiceManager.getInstance().getService(
                    "data_persist_service");
        }
        return mDataPersistService;
    }

    /**
     * 执行删除课件包列表
     */
    private static void deleteZipList(String coursewareKey, List<CoursewareZipInfo> needDeleteZipList) {
        logDebug("删除课件包列表");
        // If the zip store folder is already gone, no per-file deletion is tried at all.
        String coursewareZipStorePath = CoursewarePathUtil.getCoursewareZipStorePath(coursewareKey);
        File file = new File(coursewareZipStorePath);
        if (file.exists()) { // 课件包保存文件夹存在，执行删除操作
            for (CoursewareZipInfo coursewareZipInfo : needDeleteZipList) {
                deleteCoursewareZip(coursewareKey, coursewareZipInfo);
            }
        } else {
            logDebug("课件包保存文件夹已不存在");
        }
    }

    /**
     * 清理已存储的课件包和h5目录下的文件夹
     */
    private static void cleanZipAndH5(String coursewareKey) {
        logDebug("删除课件包和h5目录下的文件夹");
        boolean result;
        // 先删除课件包保存文件夹
        String coursewareZipStorePath = CoursewarePathUtil.getCoursewareZipStorePath(coursewareKey);
        File file = new File(coursewareZipStorePath);
        if (file.exists()) { // 课件包保存文件夹存在，执行删除操作
            logDebug("删除课件包保存文件夹");
            result = FileUtils.deleteDirectory(coursewareZipStorePath);
            if (!result) {
                logError("删除课件包保存文件夹 失败");
            }
        } else {
            logDebug("课件包保存文件夹已清理");
        }
        // 第二步 删除h5课件存储文件夹
        boolean isH5CoursewareDirExist = CoursewarePathUtil.isH5CoursewareDirExist(coursewareKey);
        if (isH5CoursewareDirExist) {// h5 目录下的课件文件夹存在
            result = FileUtils.deleteDirectory(CoursewarePathUtil.getH5CoursewareDir(coursewareKey));
            if (!result) {
                logError("h5目录下的课件文件夹 失败");
            }
        } else {
            logDebug("h5目录下的课件文件夹已清理");
        }
    }

    /**
     * 打印Debug日志
     */
    private static void logDebug(String msg) {
        // All log lines of this class go under the courseware batch receive tag.
        LogUtils.d(TAG, msg);
    }

    /**
     * 打印错误日志
     */
    private static void logError(String msg) {
        LogUtils.e(TAG, msg);
    }
}
