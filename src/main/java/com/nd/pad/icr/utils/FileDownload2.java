/*
 * Downloads one URL to a local file over HttpURLConnection with resume support, either on the
 * caller's thread (download) or on a shared thread pool (start). Progress is kept in a hidden
 * sibling file, named with a dot followed by the target's name, which holds one long: the byte
 * offset written so far. A first download preallocates the target to full size and records offset
 * 0. writeToFile then copies the data and saves a checkpoint about every MiB, and it deletes the
 * info file once every byte is in. A non-empty target without an info file therefore counts as
 * complete, and both getDownloaded and doInBackground rely on that rule.
 */
package com.nd.pad.icr.utils;

import android.content.Context;

import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载器，支持断点续传，依赖{@link AppContextUtils#getContext()}
 */
public class FileDownload2 {
    private static final LogTag[] TAG = { LogTag.FILE_DOWNLOAD };

    /**
     * 默认下载缓冲区大小
     */
    public static final int BLOCK_SIZE = 50 * 1024;

    /**
     * 异步任务的线程池
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(10, 20, 2, TimeUnit.SECONDS,
        new LinkedBlockingDeque<Runnable>());

    /**
     * 下载失败，正在下载
     */
    public static final int ERROR_DOWNLOADING = 1;

    /**
     * 下载失败，MD5校验错误
     */
    public static final int ERROR_CHECK_MD5 = 2;

    /**
     * 下载失败，文件读写错误
     */
    public static final int ERROR_IO = 3;

    /**
     * 下载失败，网络错误
     */
    public static final int ERROR_NETWORK = 4;

    /**
     * 超时(ms)
     */
    private static final int TIMEOUT = 4 * 60 * 1000;

    /**
     * 下载限速
     */
    private int mSpeedLimit = BLOCK_SIZE;

    /**
     * 是否支持下载限速
     */
    private boolean mEnableSpeedLimit = false;

    /**
     * 临时保存下载进度的缓冲量
     */
    private static final long SAVE_POINT_BUFFER = 1 * 1024 * 1024;

    /**
     * 下载块大小
     */
    private int mBlockSize = BLOCK_SIZE;

    /**
     * 文件下载进度回调
     */
    private DownloadCallback mCallback;

    /**
     * 本地文件
     */
    private String mLocalFile;

    /**
     * 下载的文件地址
     */
    private String mUrl;

    /**
     * 下载任务
     */
    private volatile DownloadTask mTask;

    /**
     * 文件下载器构造器
     * @param localFile 本地保存路径（必须包含文件名）
     */
    public FileDownload2(String localFile) throws Exception {
        // Only the destination is required here; mUrl stays null, so setUrl must be called before
        // start or download, since both reject a missing URL.
        mLocalFile = localFile;
        if ((null == mLocalFile) || (mLocalFile.trim().equals(""))) {
            throw new Exception(getContext().getString(R.string.parameter_null));
        }
    }

    /**
     * 文件下载器构造器
     * @param url 下载地址
     * @param destination 本地保存路径（必须包含文件名）
     */
    public FileDownload2(String url, String destination) throws Exception {
        // Both fields are assigned before validation, and a value of only whitespace is rejected
        // just like null; the error text is loaded from app resources through AppContextUtils, so
        // that context must already exist.
        mUrl = url;
        mLocalFile = destination;
        if ((null == mUrl) || (mUrl.trim().equals(""))) {
            throw new Exception(getContext().getString(R.string.parameter_null));
        }

        if ((null == mLocalFile) || (mLocalFile.trim().equals(""))) {
            throw new Exception(getContext().getString(R.string.parameter_null));
        }
    }

    /**
     * 文件下载器构造器
     * @param url 下载地址
     * @param destination 本地保存路径（必须包含文件名）
     * @param callback 下载进度回调
     */
    public FileDownload2(String url, String destination, DownloadCallback callback)
            throws Exception {
        // The same URL and path checks run first, so the callback is stored only when both are
        // valid.
        this(url, destination);
        mCallback = callback;
    }

    /**
     * 设置下载进度回调
     * @param callBack 下载进度回调
     */
    public void setCallback(DownloadCallback callBack) {
        this.mCallback = callBack;
    }

    /**
     * 设置下载块大小
     * @param blockSize 下载块大小
     */
    public void setBlockSize(int blockSize) {
        // Zero or negative sizes fall back to 51200 bytes; writeToFile reads the size when it
        // allocates its buffer, so a change affects the next transfer, not one already running.
        if (blockSize <= 0) {
            mBlockSize = BLOCK_SIZE;
        } else {
            mBlockSize = blockSize;
        }
    }

    /**
     * 设置下载地址
     * @param url 下载地址
     */
    public void setUrl(String url) throws Exception {
        mUrl = url;
        if ((null == mUrl) || (mUrl.trim().equals(""))) {
            throw new Exception(getContext().getString(R.string.parameter_null));
        }
    }

    public long getLastDownloaded() throws IOException {
        // Gives the same answer as getDownloaded for this instance's target, so it can be read
        // before start to show how much can be resumed.
        return getDownloaded(mLocalFile);
    }

    /**
     * 静态获取指定文件已经下载的长度
     * @param target 下载的目标文件路径
     * @return > 0 已下载的长度，否则未下载
     * @throws IOException
     */
    public static long getDownloaded(String target) throws IOException {
        // -1 is the "nothing downloaded" result, kept for a missing or empty file.
        long position = -1;

        File f = new File(target);
        if (f.exists() && (f.length() > 0)) {
            // Example: for a target preallocated to 10,000,000 bytes whose info file holds
            // 3,000,000, the result is 3,000,000. With no info file the download finished, so the
            // file length is returned. A recorded 0 means preallocated with no data yet, and it is
            // reported as -1.
            position = getPosition(target);
            if (position == -1) {
                position = f.length();
            } else if (0 == position) {
                position = -1; // 0 也是一种未下载的状态
            }
        }
        return position;
    }

    /**
     * 开启异步下载
     * @throws Exception
     */
    public void start() throws Exception {
        // URL and path are checked again here because the one-argument constructor and setUrl let
        // the URL be set late.
        if ((null == mUrl) || (mUrl.trim().equals(""))) {
            throw new Exception(getContext().getString(R.string.parameter_null));
        }

        if ((null == mLocalFile) || (mLocalFile.trim().equals(""))) {
            throw new Exception(getContext().getString(R.string.parameter_null));
        }

        // A new task is made only when none exists or the last one was cancelled, so repeated
        // start calls during a download do nothing. After stop, start begins a fresh task that
        // resumes from the saved offset.
        if (mTask == null || mTask.isCancelled()) {
            mTask = new DownloadTask();
            // With the pool's unbounded queue, it never grows past its 10 core threads and later
            // downloads wait in line; callbacks then fire on the pool thread.
            mTask.executeOnExecutor(EXECUTOR, mUrl);
        }
    }

    /**
     * 开启同步下载
     * @throws Exception
     */
    public void download() throws Exception {
        // Skips silently while a task is recorded, such as an async one from start. Otherwise the
        // whole transfer and every callback run on the calling thread, which blocks until it ends.
        if (mTask == null) {
            if ((null == mUrl) || (mUrl.trim().equals(""))) {
                throw new Exception(getContext().getString(R.string.parameter_null));
            }

            if ((null == mLocalFile) || (mLocalFile.trim().equals(""))) {
                throw new Exception(getContext().getString(R.string.parameter_null));
            }

            mTask = new DownloadTask();

            mTask.execute(mUrl);
            // run already clears mTask when it still points to this task; this repeats that so the
            // object can be used for the next call.
            mTask = null;
        }
    }

    /**
     * 停止下载
     */
    public void stop() {
        // Only raises the task's flag. The transfer stops before its next read, so a read already
        // blocked on the network must finish or time out first. writeToFile then saves the offset,
        // and run skips onFinish and onFail for a cancelled task.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(false);
        }
    }

    /**
     * 下载进度回调
     */
    public interface DownloadCallback {
        /**
         * 下载前回调
         */
        void onStart();

        /**
         * 进度更新回调，在下载过程中不断回调
         */
        void onProgress(long length, long total);

        /**
         * 结束回调，下载所有工作完成时回调该函数
         */
        void onFinish();

        /**
         * 下载失败回调
         */
        void onFail(Exception e);
    }

    private boolean isSpaceEnough(long spaceNeed) {
        // Measures usable space on the partition holding the target, and needs strictly more free
        // bytes than requested; doInBackground calls it after createFile, so the path exists.
        File f = new File(mLocalFile);
        return f.getUsableSpace() > spaceNeed;
    }

    /**
     * 下载失败后回调
     */
    private void fail() {
        // Reads mError, which doInBackground's catch sets just before returning false, so this is
        // meaningful only after a failed run.
        LogUtils.e(TAG, "fail to download:" + mUrl);
        mError.printStackTrace();

        if (mCallback != null) {
            mCallback.onFail(mError);
        }
    }

    /**
     * 将当前的下载位置保存
     * @param position 下载的目标文件当前位置，>= 0 的数值
     * @throws IOException
     */
    private void writePosition(long position) throws IOException {

        // The info file sits beside the target as a dot plus its name, e.g. dir/b.zip gets
        // dir/.b.zip; getPosition and deleteInfoFile build the same path.
        File f = new File(mLocalFile);
        String name = f.getName();
        f = f.getParentFile();

        // 保存的信息文件以点开头的
        File infoFile = new File(f, "." + name);

        if (!infoFile.exists()) {
            createFile(infoFile);
        }

        DataOutputStream out = null;
        try {
            // FileOutputStream truncates the file, so after a write it holds exactly one 8-byte
            // long, the latest offset.
            out = new DataOutputStream(new FileOutputStream(infoFile));
            out.writeLong(position);
            out.flush();

            LogUtils.d(TAG, "save download position:" + position + ", for url:" + mUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is rethrown as an IOException with a localized message, which
            // doInBackground turns into a failed download.
            throw new IOException(getContext().getString(R.string.file_io_fail), e);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取该下载的目标文件已经下载过的位置，从该位置开始下载
     * @param target 下载的目标文件
     * @return >= 0为已经下载文件的长度，否则未下载过
     * @throws IOException
     */
    private static long getPosition(String target) throws IOException {
        long position;

        File f = new File(target);
        String name = f.getName();
        f = f.getParentFile();

        // 保存的信息文件以点开头的
        File infoFile = new File(f, "." + name);

        // -1 when no info file exists, which callers treat as "finished" for a non-empty target.
        // An info file shorter than 8 bytes makes readLong throw EOFException, which reaches the
        // caller.
        if (!infoFile.exists()) {
            position = -1;
        } else {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(infoFile));
                position = in.readLong();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return position;
    }

    /**
     * 创建下载目标文件
     * @param f 下载的目标文件
     * @throws IOException
     */
    private void createFile(File f) throws IOException {
        File dir;
        // An existing regular file is left untouched; an existing directory with the same name is
        // an error.
        if (!f.exists()) {
            dir = f.getParentFile();
            if (!dir.exists()) {
                // Fails when mkdirs reports false or the result is not a directory.
                if (!dir.mkdirs() || !dir.isDirectory()) {
                    throw new IOException(getContext().getString(R.string.can_not_create_directory)
                            + ":" + dir.getAbsolutePath());
                }
            }
            if (!f.createNewFile()) {
                throw new IOException(getContext().getString(R.string.can_not_create_file) + ":"
                        + f.getAbsolutePath());
            }
        } else if (f.exists() && !f.isFile()) {
            // 已存在同名的目录
            throw new IOException(getContext().getString(R.string.file_is_existing_directory) + ":"
                    + f.getAbsolutePath());
        }
    }

    /**
     * 下载任务，可同步或在线程池中异步执行
     */
    private class DownloadTask implements Runnable {
        /**
         * Cancellation flag read by run and by writeToFile before every read; it is volatile so a
         * stop from another thread is seen by the pool thread.
         */
        private volatile boolean mIsCancelled = false;

        @Override
        public void run() {
            // doInBackground reads mUrl at run time, not the string given to execute or
            // executeOnExecutor.
            Boolean isSuccess = doInBackground(mUrl);
            if (!isCancelled()) {
                onPostExecute(isSuccess);
            }
            // Clears mTask only if it still points here, so a newer task made by start after a
            // stop is not dropped.
            if (mTask == this) {
                mTask = null;
            }
        }

        public boolean isCancelled() {
            return mIsCancelled;
        }

        public boolean cancel(boolean b) {
            mIsCancelled = true;
            return mIsCancelled;
        }

        /**
         * The parameters are ignored; the executor simply calls run.
         */
        private void executeOnExecutor(Executor excutor, String... params) {
            excutor.execute(this);
        }

        public void execute(String... params) {
            run();
        }

        /**
         * Calls onProgressUpdate directly on the same thread; a single Long.MIN_VALUE means
         * "start", otherwise the arguments are (done, total).
         */
        private void publishProgress(Long... l) {
            onProgressUpdate(l);
        }

        protected Boolean doInBackground(String... urls) {
            HttpURLConnection connection = null;
            InputStream is = null;
            RandomAccessFile fos = null;
            long downloaded = 0;
            Boolean success;

            // 通知开始
            publishProgress(Long.MIN_VALUE);

            File file = new File(mLocalFile);

            try {
                // 已经下载的长度
                if (file.exists() && file.length() > 0) {
                    // 计算已经下载的量
                    downloaded = getPosition(mLocalFile);

                    // A non-empty target with no info file (-1), or with a recorded offset equal
                    // to its length, counts as complete and succeeds without any request. A
                    // smaller offset resumes from there.
                    LogUtils.d(TAG, "restore from position:" + downloaded);

                    // 已经下载完成了
                    if (downloaded == file.length() || downloaded == -1) {
                        // 返回下载成功
                        return true;
                    }
                }

                // Each call opens a fresh connection; only the read timeout of 240,000 ms is set
                // here, and no connect timeout.
                connection = (HttpURLConnection)new URL(mUrl).openConnection();
                connection.setReadTimeout(TIMEOUT);

                // 设置已经下载的量
                if (downloaded > 0) {
                    // 设置偏移量
                    connection.setRequestProperty("RANGE",
                        String.format(Locale.CHINA, "bytes=%d-", downloaded));
                }

                // Both 200 and 206 are accepted; the size check below catches a server that
                // ignored the range and sent the whole file.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    // 需要下载的剩余总长度
                    long length = connection.getContentLength();
                    // getContentLength is the size of this response, i.e. the remaining part when
                    // resuming. -1 (unknown) fails the download, and 0 counts as complete after
                    // the info file is dropped.
                    if (-1 == length) {
                        throw new Exception(getContext().getString(
                            R.string.server_not_support_content_length));
                    } else if (0 == length) {
                        deleteInfoFile();
                        return true;
                    }

                    // 判断本地文件是否被篡改
                    if (file.length() > 0 && (file.length() != length + downloaded)) {
                        // Example: target preallocated to 10,000,000 bytes with 3,000,000
                        // recorded. A 206 of 7,000,000 passes, but a 200 resending all 10,000,000
                        // gives 13,000,000, so the file is deleted and the download restarts by
                        // recursion from offset 0.
                        LogUtils.d(TAG, "本地或者远程文件被篡改 url：" + mUrl + ",file:" + mLocalFile);
                        // 删除重新下载
                        FileUtils.deleteFile(file);
                        return doInBackground(mUrl);
                    }

                    if (!file.exists()) {
                        createFile(file);
                    }

                    // Opened read-write so the file can be preallocated and written at any offset.
                    fos = new RandomAccessFile(file, "rw");

                    if (downloaded > 0) {
                        // 设置下载文件从哪个位置开始写入
                        fos.seek(downloaded);
                    } else {
                        // 开始下载时，要提前分配空间
                        if (fos.length() == 0) {
                            // Offset 0 is recorded before preallocating, so if the process dies
                            // the full-size file is not mistaken for a finished one.
                            if (isSpaceEnough(length)) {
                                // 首次下载开始，保存当前下载的位置为0
                                writePosition(0);
                                fos.setLength(length);
                            } else {
                                throw new IOException(
                                    getContext().getString(R.string.space_not_enough));
                            }
                        }
                    }

                    is = connection.getInputStream();
                    // The total passed is the remaining part plus what was already written, i.e.
                    // the full file size, so progress and the end check use absolute offsets.
                    writeToFile(is, fos, downloaded, length + downloaded);
                    // Set even when writeToFile returned because of stop; run then skips onFinish
                    // for the cancelled task.
                    success = true;
                } else {
                    throw new Exception(connection.getResponseCode() + ","
                            + connection.getResponseMessage(), new Exception(connection
                            .getResponseMessage()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is kept in the shared mError for fail to report; the boolean
                // result alone decides which callback run uses.
                mError = e;
                success = false;
            } finally {
                // Runs on the early returns above too, including the recursive restart, so this
                // connection and file are always released.
                if (connection != null) {
                    connection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return success;
        }

        /**
         * Copies the stream into fos at its current position, counting done as an absolute offset
         * from downloaded; here length is the full file size.
         */
        private void writeToFile(InputStream is, RandomAccessFile fos, long downloaded, long length)
                throws IOException {
            byte[] buffer = new byte[mBlockSize];
            int count;
            long done = downloaded;
            // 保存的下载进度
            long saveCount = 0;

            // 限速
            long sleep;
            long startTime;
            // tmp marks the offset at which the current speed-limit window began.
            long tmp = done;
            long now;
            startTime = System.currentTimeMillis();

            try {
                // The cancel flag is checked before each read, so stop takes effect within one
                // block.
                while (!isCancelled() && (count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                    done += count;
                    saveCount += count;

                    publishProgress(done, length);

                    // 保存断点
                    if (saveCount >= SAVE_POINT_BUFFER) {
                        // With each read filling the 51200-byte buffer, the 21st read brings
                        // saveCount to 1,075,200, past 1,048,576, and the offset is saved; a crash
                        // loses at most about that much progress.
                        writePosition(done);

                        saveCount = 0;
                    }

                    // 下载限速
                    if (mEnableSpeedLimit) {
                        // Each window lasts until mSpeedLimit bytes arrive, and if that took under
                        // a second the thread sleeps for the rest. Example: 51200 bytes in 300 ms
                        // sleeps 700 ms, capping speed near 50 KiB per second.
                        if (done - tmp >= mSpeedLimit) {
                            now = System.currentTimeMillis();
                            sleep = now - startTime;
                            // 该秒传输的数据大于限速值
                            if (sleep < 1000) {
                                try {
                                    Thread.sleep(1000 - sleep);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            startTime = System.currentTimeMillis();

                            tmp = done;
                        }
                    }
                }
            }
            // 下载过程中出现IO错误，保存当前的下载位置
            catch (IOException e) {
                // The offset reached so far is saved before rethrowing, so the next attempt
                // resumes after the last written byte, not the last checkpoint.
                writePosition(done);
                throw e;
            }

            // An early stop (cancel or a short stream) leaves the offset recorded. A complete copy
            // deletes the info file, which marks the target finished for getDownloaded and the
            // next doInBackground.
            if (length != done) {
                writePosition(done);
            } else {
                deleteInfoFile();
            }
        }

        protected void onProgressUpdate(Long... progress) {
            // Long.MIN_VALUE is the start marker published at the top of doInBackground; any other
            // value is (bytes written so far, full size).
            if (progress[0] == Long.MIN_VALUE) {
                if (mCallback != null) {
                    mCallback.onStart();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onProgress(progress[0], progress[1]);
                }
            }
        }

        protected void onPostExecute(Boolean result) {
            // Success reports onFinish. Failure goes through fail only when a callback is set, so
            // without one the failure is not logged here either.
            if (result) {
                if (mCallback != null) {
                    mCallback.onFinish();
                }
            } else {
                if (mCallback != null) {
                    fail();
                }
            }
        }
    }

    /**
     * 获取上下文
     * @return 上下文
     */
    private Context getContext() {
        // Supplies the context used to load the localized error messages.
        return AppContextUtils.getContext();
    }

    /**
     * 删除下载的状态文件
     */
    private boolean deleteInfoFile() {
        // Removes the dot-prefixed offset file beside the target; it returns false if the file was
        // absent or could not be deleted.
        File f = new File(mLocalFile);
        String name = f.getName();
        f = f.getParentFile();

        // 保存的信息文件以点开头的
        File infoFile = new File(f, "." + name);

        return infoFile.delete();
    }

    /**
     * The last failure from doInBackground, read by fail; a later failure overwrites it.
     */
    private Exception mError;
}
