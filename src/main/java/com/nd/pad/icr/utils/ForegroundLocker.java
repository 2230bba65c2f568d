/*
 * Keeps one activity's task in the foreground. lock records the task id and package and starts a
 * check every 500 ms on a single-thread scheduler shared by all instances. Each check compares the
 * top running task's package with the locked one, and if they differ it moves the recorded task to
 * the front. unlock clears the target and cancels the check, and all three are synchronized on the
 * instance.
 */
package com.nd.pad.icr.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nd.pad.icr.utils.log.LogTag;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ForegroundLocker {

    private static final LogTag[] TAG = {LogTag.KEEP_FOREGROUND};

    private static final long DURATION = 500;

    private static ScheduledExecutorService sExecutorService = Executors
            .newSingleThreadScheduledExecutor();

    private Application application;
    private ScheduledFuture currentTask;

    private int taskId = -1;
    private String packageName;

    /**
     * Returns null when the lookup throws, e.g. on an empty task list; checkAndRestore then treats
     * the app as not in front and restores it.
     */
    private static String getForegroundPackage(Application application) {
        String result = null;
        try {
            ActivityManager activityManager = (ActivityManager) application
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo task = activityManager.getRunningTasks(1).get(0);
            result = task.topActivity.getPackageName();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "Get foreground package failed", e);
        }
        return result;
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndRestore();
        }
    };

    private synchronized void checkAndRestore() {
        // A null packageName means unlocked, so a check that runs after unlock does nothing.
        if (packageName != null) {
            String foregroundPackage = getForegroundPackage(application);
            if (!packageName.equals(foregroundPackage)) {
                LogUtils.d(TAG, "App " + packageName +
                        " has been moved to background, bring it back");
                ActivityManager am = (ActivityManager) application
                        .getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(taskId, 0);
            }
        }
    }

    public synchronized void lock(Activity activity) {
        if (activity != null) {
            if (application == null) {
                application = activity.getApplication();
            }
            // Each lock call retargets to the latest activity, but only one repeating check is
            // scheduled until unlock.
            taskId = activity.getTaskId();
            packageName = activity.getPackageName();
            if (currentTask == null) {
                currentTask = sExecutorService.scheduleAtFixedRate(checkRunnable, DURATION,
                        DURATION, TimeUnit.MILLISECONDS);
            }
            LogUtils.d(TAG, "Lock " + packageName);
        } else {
            LogUtils.w(TAG, "No activity to lock");
        }
    }

    public synchronized void unlock() {
        LogUtils.d(TAG, "Unlock");
        taskId = -1;
        packageName = null;
        if (currentTask != null) {
            // A check in progress may be interrupted; resetting currentTask lets the next lock
            // schedule again.
            currentTask.cancel(true);
            currentTask = null;
        }
    }

}
