/*
 * Extracts courseware zips one package at a time through a single shared instance. addExtractTask
 * queues a package and calls tryToExtract. If nothing is extracting and no failure is parked,
 * tryToExtract polls the next package, resolves its file under the current lesson's courseware key
 * and starts an ExtractFilesAsyncTask. The inner callback clears the extracting flag, then either
 * starts the next package or parks the failed one, which halts the queue until retryFailTask or
 * cleanFailTask. Results reach the registered CoursewareZipExtractCallback through runnables
 * posted to the AsyncProcessor handler, and onFinish resets all state.
 */
package com.nd.pad.icr.model.courseware;

import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.utils.AbstractFileExtractCallback;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.CoursewarePathUtil;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 课件包解压管理器
 */
public final class ExtractCoursewareZipManager {
    /**
     * Every log call tags its message with all three categories.
     */
    private static final LogTag[] TAG = new LogTag[]{LogTag.CLASS_ACTIVITY, LogTag.COURSEWARE_BATCH_RECEIVE, LogTag.COURSEWARE_EXTRACT};

    /**
     * Built eagerly, and the constructor is private, so getInstance is the only way to reach it.
     */
    private static final ExtractCoursewareZipManager sInstance = new ExtractCoursewareZipManager();
    /**
     * 解压队列
     */
    private Queue<CoursewareZipInfo> mExtractTasks = new ConcurrentLinkedQueue<>();
    /**
     * 读写锁
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock(false);
    /**
     * 解压操作状态
     */
    private boolean mIsExtracting = false;

    /**
     * 完成的课件包列表
     */
    private List<CoursewareZipInfo> mFinishedCoursewareZipList = new LinkedList<>();

    /**
     * 解压失败的任务
     */
    private CoursewareZipInfo mFailTask;

    /**
     * Read when each posted runnable runs, not when it is posted. If onFinish clears it in
     * between, the notice is skipped.
     */
    private CoursewareZipExtractCallback mCoursewareZipExtractCallback;

    private ExtractCoursewareZipManager() {
    }

    public static ExtractCoursewareZipManager getInstance() {
        return sInstance;
    }

    /**
     * 设置回调
     */
    public void setCoursewareZipExtractCallback(CoursewareZipExtractCallback coursewareZipExtractCallback) {
        this.mCoursewareZipExtractCallback = coursewareZipExtractCallback;
    }

    /**
     * 加入解压队列
     */
    public void addExtractTask(CoursewareZipInfo coursewareZipInfo) {
        LogUtils.d(TAG, "加入解压队列：" + IcrJsonUtils.toJson(coursewareZipInfo));
        mExtractTasks.add(coursewareZipInfo);
        // An attempt is made on every add. A package queued while another is extracting waits
        // until the running one finishes and polls it.
        tryToExtract();
    }

    /**
     * 解压是不是完成了
     */
    public boolean isExtractFinished() {
        // This unlocked check is only used for logging; the returned answer is computed under the
        // read lock.
        if (!mExtractTasks.isEmpty()) {
            LogUtils.d(TAG, "仍有解压任务存在");
        }
        try {
            mLock.readLock().lock();
            if (mIsExtracting) {
                LogUtils.d(TAG, "解压任务进行中");
            }
            // A parked failed task does not count, so this can return true while mFailTask is set.
            return mExtractTasks.isEmpty() && !mIsExtracting;
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * 重试解压失败的任务
     */
    public synchronized void retryFailTask() {
        try {
            // The write lock is still held when addExtractTask reaches tryToExtract. Both the
            // write lock and synchronized are reentrant, so the nested call does not block its own
            // thread.
            mLock.writeLock().lock();
            if (mFailTask != null) {
                CoursewareZipInfo failTask = mFailTask;
                // The failure must be cleared before re-adding, or tryToExtract would refuse to
                // start. The task goes to the tail, so packages already queued run before it.
                mFailTask = null;
                addExtractTask(failTask);
            } else {
                LogUtils.w(TAG, "不存在失败的任务，扫描任务队列");
                // With no failure parked, the queue is scanned again; if it is empty, this also
                // posts the all-finished notice.
                tryToExtract();
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 获取失败的任务
     */
    public CoursewareZipInfo getFailTask() {
        return mFailTask;
    }

    /**
     * 清理失败的任务
     */
    public void cleanFailTask() {
        LogUtils.d(TAG, "清理解压失败的任务");
        // Clears the parked failure only and starts nothing, so queued packages wait until the
        // next add or retry.
        mFailTask = null;
    }

    /**
     * 尝试解压课件
     */
    private synchronized void tryToExtract() {
        try {
            // Both synchronized and the write lock guard the check-then-set of mIsExtracting, so
            // two callers cannot start two extractions at once.
            mLock.writeLock().lock();
            if (!mIsExtracting) {
                if (mFailTask == null) {
                    CoursewareZipInfo coursewareZipInfo = mExtractTasks.poll();
                    if (coursewareZipInfo != null) {
                        // When lesson info is null, the polled package has already left the queue
                        // and is not put back; only an error is logged and the flag stays false.
                        if (ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null) {
                            String coursewareKey = ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey();
                            String coursewareZipFileFullPath = CoursewarePathUtil.getCoursewareZipFullPath((coursewareKey), coursewareZipInfo.getName());
                            File testExist = new File(coursewareZipFileFullPath);
                            // Falls back to the same name with a .pkg.zip suffix when the first
                            // path is missing. The fallback path is not checked for existence
                            // here.
                            if (!testExist.exists()) {
                                LogUtils.d(TAG, coursewareZipFileFullPath + "文件不存在，尝试查看.pkg.zip结尾的文件");
                                coursewareZipFileFullPath = CoursewarePathUtil.getCoursewareZipFullPath(coursewareKey, coursewareZipInfo.getName(), ".pkg.zip");
                            }
                            LogUtils.d(TAG, "开始解压：" + coursewareZipFileFullPath);
                            // The unpacked size is measured only when debug logging is on, since
                            // it only feeds a debug log line.
                            if (LogUtils.isDebugLogOpen()) {
                                long zipFileSize = FileUtils.getZipFileSize(coursewareZipFileFullPath);
                                LogUtils.dTest(LogTag.COURSEWARE_BATCH_RECEIVE.getTag(), "开始 解压课件:" + coursewareZipInfo.getName() + ",解压后大小：" + zipFileSize + " B");
                            }
                            TimekeeperUntils.begin(coursewareZipInfo.getName() + "extract");
                            new ExtractFilesAsyncTask(new CoursewareExtractCallback(), coursewareZipInfo).execute(coursewareZipFileFullPath, coursewareKey);
                            // Set only after the task is started. It is cleared again by the
                            // callback's finish or fail path.
                            mIsExtracting = true;
                        } else {
                            LogUtils.e(TAG, "LessonInfo 为空，无法解压！");
                        }
                    } else {
                        LogUtils.d(TAG, "解压已全部完成");
                        // An empty poll is treated as the end of a batch: the finished list is
                        // posted and then cleared. Any call that finds the queue empty posts this,
                        // even when the list is empty.
                        AsyncProcessor.getInstance().getHandler().post(new CoursewareZipExtractAllFinishRunnable(mFinishedCoursewareZipList));
                        mFinishedCoursewareZipList.clear();
                    }
                } else {
                    LogUtils.d(TAG, "存在失败的任务，不进行解压");
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 清理数据
     */
    public void onFinish() {
        LogUtils.d(TAG, "解压管理器清理数据");
        // The queue, list, callback and failed task are reset without the lock; only the
        // extracting flag is cleared under it. An extraction already running is not stopped.
        mExtractTasks.clear();
        mFinishedCoursewareZipList.clear();
        mCoursewareZipExtractCallback = null;
        mFailTask = null;
        try {
            mLock.writeLock().lock();
            mIsExtracting = false;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 课件包解压回调
     */
    private class CoursewareExtractCallback implements AbstractFileExtractCallback {

        @Override
        public void onExtractStart(Object extraData) {
            LogUtils.d(TAG, "解压开始");
            if (extraData != null) {
                // Cast back to CoursewareZipInfo, the type handed to the task when it was started.
                CoursewareZipInfo coursewareZipInfo = (CoursewareZipInfo) extraData;
                LogUtils.d(TAG, IcrJsonUtils.toJson(coursewareZipInfo));
            }
        }

        @Override
        public void onExtractFinish(String filePath, Object extraData) {
            // 解压任务成功
            LogUtils.d(TAG, "解压成功：" + filePath);

            CoursewareZipInfo coursewareZipInfo = null;
            if (extraData != null) {
                CoursewareZipInfo zipInfo = (CoursewareZipInfo) extraData;
                coursewareZipInfo = zipInfo;
                LogUtils.d(TAG, IcrJsonUtils.toJson(coursewareZipInfo));
                // Added before the flag is cleared, so the following tryToExtract includes it when
                // it builds the all-finished list.
                mFinishedCoursewareZipList.add(coursewareZipInfo);
                AsyncProcessor.getInstance().getHandler().post(new CoursewareZipExtractFinishRunnable(coursewareZipInfo));
            } else {
                LogUtils.e(TAG, "解压成功, 但不存在课件数据！");
            }
            try {
                mLock.writeLock().lock();
                // Must be cleared before tryToExtract, or that call would see a running extraction
                // and not start the next package.
                mIsExtracting = false;
            } finally {
                mLock.writeLock().unlock();
            }
            tryToExtract();
        }

        @Override
        public void onFail(IcrException ex, String filePath, Object extraData) {
            // 解压任务失败
            LogUtils.d(TAG, "解压失败：" + filePath + ",ex:" + ex.getMessage());
            CoursewareZipInfo coursewareZipInfo = null;
            if (extraData != null) {
                CoursewareZipInfo zipInfo = (CoursewareZipInfo) extraData;
                LogUtils.d(TAG, IcrJsonUtils.toJson(zipInfo));
                coursewareZipInfo = zipInfo;
            } else {
                LogUtils.e(TAG, "解压失败：无法转换课件包信息");
            }

            try {
                mLock.writeLock().lock();
                mIsExtracting = false;
                // Parking the package halts the queue, because tryToExtract will not start while
                // mFailTask is set. If extraData was null, null is parked, and the queue resumes
                // on the next add.
                mFailTask = coursewareZipInfo;
            } finally {
                mLock.writeLock().unlock();
            }

            // 发送解压失败回调
            AsyncProcessor.getInstance().getHandler().post(new CoursewareZipExtractFailRunnable(ex, coursewareZipInfo));
        }

        @Override
        public void onProgressUpdate(int finishedFileCount, int totalFileCount) {
            // 进度更新
        }
    }

    /**
     * 课件包解压回调
     */
    public interface CoursewareZipExtractCallback {

        /**
         * 单个解压完成
         */
        void onExtractFinish(CoursewareZipInfo coursewareZipInfo);

        /**
         * 全部完成
         */
        void onExtractFinish(List<CoursewareZipInfo> coursewareZipInfoList);

        /**
         * 解压失败
         */
        void onFail(IcrException e, CoursewareZipInfo coursewareZipInfo);
    }

    /**
     * Delivers one package's success to the registered callback on the AsyncProcessor handler.
     */
    private class CoursewareZipExtractFinishRunnable implements Runnable {

        private CoursewareZipInfo coursewareZipInfo;

        public CoursewareZipExtractFinishRunnable(CoursewareZipInfo coursewareZipInfo) {
            this.coursewareZipInfo = coursewareZipInfo;
        }

        @Override
        public void run() {
            if (mCoursewareZipExtractCallback != null) {
                mCoursewareZipExtractCallback.onExtractFinish(coursewareZipInfo);
            }
        }
    }

    private class CoursewareZipExtractAllFinishRunnable implements Runnable {

        private List<CoursewareZipInfo> mInfos = new LinkedList<>();

        public CoursewareZipExtractAllFinishRunnable(List<CoursewareZipInfo> coursewareZipInfos) {
            // Copies the list when constructed, so the manager clearing its own list right after
            // posting does not empty what the callback receives.
            mInfos.addAll(coursewareZipInfos);
        }

        @Override
        public void run() {
            if (mCoursewareZipExtractCallback != null) {
                mCoursewareZipExtractCallback.onExtractFinish(mInfos);
            }
        }
    }

    private class CoursewareZipExtractFailRunnable implements Runnable {

        private IcrException mException;
        private CoursewareZipInfo mCoursewareZipInfo;

        public CoursewareZipExtractFailRunnable(IcrException e, CoursewareZipInfo coursewareZipInfo) {
            this.mException = e;
            // The package may be null when the extraction reported no extraData.
            this.mCoursewareZipInfo = coursewareZipInfo;
        }

        @Override
        public void run() {
            if (mCoursewareZipExtractCallback != null) {
                mCoursewareZipExtractCallback.onFail(mException, mCoursewareZipInfo);
            }
        }
    }
}
