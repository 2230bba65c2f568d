/*
 * Captures the device's chromium logcat output when a registered task is not cancelled before its
 * timeout expires. scheduleTask adds a random ID to the shared sTaskIds set and arms a one-shot
 * timer on a single scheduler thread; cancelTask removes that ID. When the timer fires, the ID's
 * presence decides whether saveChromiumLog runs. The capture itself runs on a cached pool, so a
 * log ID is returned before the dump is written. Every read or write of sTaskIds is synchronized
 * on the set.
 */
package com.nd.pad.icr.utils.log;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.UuidHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Chromium日志工具类
 *
 */
public class ChromiumLogUtils {

    /**
     * 默认线程池
     */
    private static final ExecutorService DEFAULT_EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    /**
     * 待执行任务列表
     */
    private static HashSet<String> sTaskIds = new HashSet<String>();

    /**
     * 延迟线程池
     */
    private static ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();

    private ChromiumLogUtils() {
    }

    /**
     * 保存CHROMIUM日志
     *
     * @return 异步保存的日志ID
     */
    private static String saveChromiumLog() {
        // 先生成LogId
        final String logId = UuidHelper.createNoDividerUUID();

        // Handing the capture to the cached pool keeps the scheduler thread, which holds the
        // sTaskIds lock here, from blocking on logcat; a failed capture is logged under the same
        // ID.
        DEFAULT_EXECUTOR_SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                Process process = null;
                // 抓取CHROMIUM最近日志
                try {
                    // The -d flag dumps the current buffer and exits, so readLine reaches end of
                    // stream; -s chromium:* keeps only chromium-tagged lines and -v time adds
                    // timestamps.
                    process = Runtime.getRuntime().exec("logcat -d -v time -s chromium:*");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // 行间加\n换行符
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined with a newline between them and none at the end, e.g. lines
                    // A and B give "A\nB"; no output gives an empty string.
                    boolean isFirst = true;
                    while ((line = reader.readLine()) != null) {
                        if (isFirst) {
                            isFirst = false;
                            sb.append(line);
                        } else {
                            sb.append("\n").append(line);
                        }
                    }
                    LogUtils.logChromium(logId, sb.toString());
                    LogUtils.d("Chromium日志抓取成功，LogId = " + logId, LogTag.CHROMIUM);
                } catch (IOException e) {
                    LogUtils.e("Chromium日志抓取失败，LogId = " + logId, e, LogTag.CHROMIUM);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignore) {
                        }
                    }
                    // Runs even when reading threw, so the logcat process is never left running.
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        });
        return logId;
    }

    /**
     * 注册任务，若在超时时间timeOut内未被取消，则触发保存Chromium日志。
     * 如果timeOut>=0 返回该任务ID，否则返回null
     *
     * @param timeOut 超时时间(毫秒)
     * @return 返回任务ID
     */
    public static String scheduleTask(long timeOut) {
        // A negative timeout registers nothing and returns null; zero fires as soon as the
        // scheduler thread is free.
        if (timeOut >= 0) {
            final String taskId = UuidHelper.createNoDividerUUID();
            // 登记任务
            synchronized (sTaskIds) {
                sTaskIds.add(taskId);
            }
            final String id = taskId;
            // 定时执行任务
            sExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (sTaskIds) {
                        // 如果超时后任务仍在待执行列表中,则执行任务
                        if (sTaskIds.contains(id)) {
                            sTaskIds.remove(id);
                            // 保存CHROMIUM日志
                            String logId = saveChromiumLog();
                            LogUtils.d("超时时间到，任务 " + id + " 未取消，触发保存，logId = " + logId, LogTag.CHROMIUM);
                        }
                    }
                }
            }, timeOut, TimeUnit.MILLISECONDS);
            LogUtils.d("任务 " + taskId + " 已添加", LogTag.CHROMIUM);
            return taskId;
        }
        return null;
    }

    /**
     * 取消任务[taskId]的执行。
     * <p>
     * 如果[taskId]已经在执行或者执行过，这个方法无效。
     * </p>
     *
     * @param taskId 任务ID
     */
    public static void cancelTask(String taskId) {
        if (taskId != null) {
            synchronized (sTaskIds) {
                // False means the ID was never registered, already fired or already cancelled;
                // only a warning is logged.
                if (sTaskIds.remove(taskId)) {
                    LogUtils.d("任务 " + taskId + " 已取消", LogTag.CHROMIUM);
                } else {
                    LogUtils.w("任务 " + taskId + " 不在待执行列表中，可能不存在或已执行(Module运行太慢了吧)", LogTag.CHROMIUM);
                }
            }
        }
    }
}
