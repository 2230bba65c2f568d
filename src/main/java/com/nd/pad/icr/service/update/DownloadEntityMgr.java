/*
 * Keeps a process-wide record of which downloads are in progress, keyed by URL plus destination
 * path. The single instance is created lazily with double-checked locking. Reads and writes lock
 * the class object.
 */
package com.nd.pad.icr.service.update;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载实体管理类，用于管理某个下载任务是否正在下载中
 *
 */
public class DownloadEntityMgr {
    /**
     * volatile lets the double-checked creation in instance() publish a fully built object to
     * other threads.
     */
    private static volatile DownloadEntityMgr mInstance = null;
    private Map<String, Boolean> mDownloadStatusMap = new HashMap<String, Boolean>();

    public static DownloadEntityMgr instance() {
        if (mInstance == null) {
            synchronized (DownloadEntityMgr.class) {
                if (mInstance == null) {
                    mInstance = new DownloadEntityMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     *  判断某个下载实体，是否正在下载
     * @param url
     * @param destPath
     * @return 如果在下载队列中，返回true，否则返回false
     */
    public boolean isDownloading(String url, String destPath) {
        Boolean ret;
        synchronized (DownloadEntityMgr.class) {
            // Map access locks on the class object, the same lock instance() uses for creation.
            ret = mDownloadStatusMap.get(getKey(url, destPath));
        }
        // An unknown key reads as not downloading; an entry set to false also reads as not
        // downloading but stays in the map until removed.
        return ret == null ? false : ret.booleanValue();
    }

    public void setDownloadingStatus(String url, String destPath, boolean bDownloading) {
        synchronized (DownloadEntityMgr.class) {
            mDownloadStatusMap.put(getKey(url, destPath), bDownloading);
        }
    }

    /**
     * 添加下载任务
     * @param url
     * @param destPath
     */
    public void addDownloadEntity(String url, String destPath) {
        this.setDownloadingStatus(url, destPath, true);
    }

    /**
     *  在下载队列中移除某个下载任务
     * @param url
     * @param destPath
     */
    public void removeDownloadEntity(String url, String destPath) {
        if (!mDownloadStatusMap.isEmpty()) {
            synchronized (DownloadEntityMgr.class) {
                mDownloadStatusMap.remove(getKey(url, destPath));
            }
        }
    }

    private String getKey(String url, String destPath) {
        // Plain concatenation; a null argument appears as the text null in the key.
        return url + destPath;
    }

}
