package com.nd.smartcan.frame.downservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.nd.smartcan.frame.downservice.CommonDownServiceConstant.DOWNLOAD_STATUS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the maker's smartcan download service, written from its callers. A start command
 * with the order "value_order_code_status_create" downloads key_remote_down_url into
 * key_remote_down_file_path on a thread of its own (refused off Wi-Fi unless
 * key_is_down_in_not_wifi); "value_order_code_status_stop" cancels the task. Each task
 * broadcasts, with its task id as the action, BEGIN, then DOWNLOADING every key_broadcast_time
 * ms while the size is known, then FINISH or FAIL.
 */
public class CommonDownService extends Service {
    private static final String TAG = "CommonDownService";
    private final Map<String, AtomicBoolean> mTasks = new ConcurrentHashMap<String, AtomicBoolean>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String taskId = intent.getStringExtra("key_down_order_task_id");
        String order = intent.getStringExtra("key_down_order_code");
        if (taskId == null) {
            return START_NOT_STICKY;
        }
        if ("value_order_code_status_stop".equals(order)) {
            AtomicBoolean cancelled = mTasks.remove(taskId);
            if (cancelled != null) {
                cancelled.set(true);
            }
        } else if ("value_order_code_status_create".equals(order) && !mTasks.containsKey(taskId)) {
            final String url = intent.getStringExtra("key_remote_down_url");
            final String path = intent.getStringExtra("key_remote_down_file_path");
            final boolean anyNetwork = intent.getBooleanExtra("key_is_down_in_not_wifi", true);
            final long tick = intent.getLongExtra("key_broadcast_time", 1000L);
            final AtomicBoolean cancelled = new AtomicBoolean();
            mTasks.put(taskId, cancelled);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(taskId, url, path, anyNetwork, tick, cancelled);
                    } finally {
                        mTasks.remove(taskId, cancelled);
                    }
                }
            }, TAG).start();
        }
        return START_NOT_STICKY;
    }

    private void download(String taskId, String url, String path, boolean anyNetwork, long tick,
                          AtomicBoolean cancelled) {
        broadcast(taskId, url, DOWNLOAD_STATUS.BEGIN, 0, 0);
        HttpURLConnection conn = null;
        try {
            if (!anyNetwork && !isWifi()) {
                throw new IOException("not on Wi-Fi");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("answered " + status);
            }
            long total = conn.getContentLength();
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long done = 0;
            long last = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (cancelled.get()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0 && System.currentTimeMillis() - last >= tick) {
                        last = System.currentTimeMillis();
                        broadcast(taskId, url, DOWNLOAD_STATUS.DOWNLOADING, done, total);
                    }
                }
            }
            if (total > 0) {
                broadcast(taskId, url, DOWNLOAD_STATUS.DOWNLOADING, done, total);
            }
            broadcast(taskId, url, DOWNLOAD_STATUS.FINISH, done, total);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "download of " + url + " failed: " + e);
            if (!cancelled.get()) {
                broadcast(taskId, url, DOWNLOAD_STATUS.FAIL, 0, 0);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void broadcast(String taskId, String url, DOWNLOAD_STATUS status, long progress, long total) {
        Intent intent = new Intent(taskId);
        intent.setPackage(getPackageName());
        intent.putExtra("broadcast_download_status", status);
        intent.putExtra("broadcast_long_progress", progress);
        intent.putExtra("broadcast_long_total", total);
        intent.putExtra("broadcast_string_key_remote_url", url);
        sendBroadcast(intent);
    }
}
