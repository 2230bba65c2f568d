/*
 * Runs a floating overlay window that shows the app version, the current Wi-Fi SSID, IP and link
 * speed, a network state colour and free-form extra info. All updates go through EventBus. A
 * 1-second Handler loop and a connectivity broadcast receiver both post UpdateWifiRequest. That
 * request is handled on a background thread, which reads WifiInfo and posts an UpdateDescriptor,
 * and the static updateNetworkState and updateExtraInfo post UpdateDescriptors too. The
 * main-thread handler writes each descriptor into the overlay's views. onStartCommand starts the
 * display and onDestroy stops it, and the hasStarted flag makes a repeated start or stop a no-op.
 */
package com.nd.pad.icr.view.dialog;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.NetworkUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import de.greenrobot.event.EventBus;

/**
 * 显示调试信息的浮动窗口
 */
public class DebugInfoHelper extends Service {
    /** 日志分类 */
    private static LogTag[] TAG = {LogTag.DIH};
    /** 网络状态 */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    public enum NetworkState {
        /** 未知 */
        UNKNOWN(0xff000000),
        /** 无连接 */
        DISCONNECTED(0xff888888),
        /** 超载 */
        HEAVY_OVERLOADED(0xffff0000),
        /** 轻载 */
        LIGHT_OVERLOADED(0xffffff00),
        /** 优异 */
        GOOD(0xff00ff00)

        ;

        // ARGB colour applied as the background of the state view when this state is shown.
        private int color;

        NetworkState(int color) {
            this.color = color;
        }

        // Maps a numeric status to a state: 0 gives GOOD, 1 gives LIGHT_OVERLOADED, 2 gives
        // HEAVY_OVERLOADED, and any other value is logged and gives UNKNOWN. DISCONNECTED is never
        // returned here; only the Wi-Fi refresh sets it.
        public static NetworkState getNetworkState(int status) {
            NetworkState result;
            switch (status) {
                case 0:
                    result = GOOD;
                    break;
                case 1:
                    result = LIGHT_OVERLOADED;
                    break;
                case 2:
                    result = HEAVY_OVERLOADED;
                    break;
                default:
                    LogUtils.d(TAG, "未知状态 " + status);
                    result = UNKNOWN;
            }
            return result;
        }
    }
    /** 窗口管理器 */
    private WindowManager windowManager;
    /** 已启动 */
    private boolean hasStarted;
    /** 浮动显示窗体 */
    private View floatView;
    /** 网络状态接收器 */
    private NetStateReceiver netStateReceiver;
    /** 更新类型定义 */
    private enum UpdateType {
        /** WIFI 更新 */
        UPDATE_WIFI,
        /** 状态更新 */
        UPDATE_STATE,
        /** 附加信息显示更新 */
        UPDATE_EXTRA_INFO
    }
    /** 更新请求 */
    private static class UpdateDescriptor {
        /**
         * Chooses which fields the main-thread handler reads; the remaining fields keep their
         * defaults.
         */
        private UpdateType type;
        /* 请求类型为{@code UpdateType.UPDATE_WIFI}属性 */
        private String ssid = "";
        /**
         * Empty strings mean "no data". When SSID, IP and speed all stay empty, the Wi-Fi refresh
         * marks the state as DISCONNECTED.
         */
        private String ip = "";
        private String speed = "";
        /** 请求类型为{@code UpdateType.UPDATE_STATE}时属性 */
        private NetworkState stateType;
        /** 请求类型为{@code UpdateType.UPDATE_EXTRA_INFO}时属性 */
        private String extraInfo = "";
    }
    /** 更新WIFI请求 */
    private static class UpdateWifiRequest {
    }
    /** 用于刷新速度的定时器 */
    private Handler updateSpeedHandler = new Handler();
    /** 是否激活速度刷新 */
    private boolean isUpdateSpeedActivated;

    private static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }


    /**
     * 停止显示请求
     *
     * @see #stopDisplay()
     */
    private static class StopDisplayRequest {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command lands here, but only the first one builds the overlay while the
        // service is running.
        startInfoDisplayIfNeeded();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动显示网络详细信息
     */
    private synchronized void startInfoDisplayIfNeeded() {
        if (hasStarted) {
            LogUtils.d(TAG, "已经启动，无需重复启动");
            return;
        }
        LogUtils.d(TAG, "启动，网络信息显示");
        // The view has to exist before the EventBus registration and the version lookup below,
        // since both write into floatView.
        createView();
        EventBus.getDefault().register(this);
        netStateReceiver = new NetStateReceiver();
        registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isUpdateSpeedActivated = true;
        // A self-reposting task requests a Wi-Fi refresh every 1000 ms. It reads the flag under
        // the service lock so that a stop ends the loop, and it checks the handler for null
        // because stopping clears the handler.
        updateSpeedHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                synchronized (DebugInfoHelper.this) {
                    if (isUpdateSpeedActivated) {
                        EventBus.getDefault().post(new UpdateWifiRequest());
                        if (updateSpeedHandler != null) {
                            updateSpeedHandler.postDelayed(this, 1000);
                        }
                    } else
                        LogUtils.d(TAG, "速度更新已停止");
                }
            }
        }, 1000);
        try {
            PackageManager pm = this.getPackageManager();
            // Reads the version name and code of the app's own package and shows them; if the
            // lookup fails, it is only logged and the display still starts.
            PackageInfo pinfo = pm.getPackageInfo(AppApplication.getAppContext().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            ((TextView) floatView.findViewById(R.id.tv_verson_code)).setText(versionCode + "");
            ((TextView) floatView.findViewById(R.id.tv_verson_name)).setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("初始化调试信息失败", e);
        }
        // Set last, so a second start request skips everything above.
        hasStarted = true;
    }

    /**
     * 创建窗体
     */
    @SuppressLint("InflateParams")
    private void createView() {
        /* 添加浮动窗口 */
        floatView = LayoutInflater.from(this).inflate(R.layout.network_info_view, null);
        windowManager = (WindowManager) (getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
        //noinspection deprecation
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the overlay go to
        // the windows beneath it.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-start gravity, x and y are offsets from the screen's top-left corner, so
        // setting y to the display height puts the window at the bottom.
        windowManagerParams.gravity = Gravity.TOP | Gravity.START;
        windowManagerParams.x = 0;
        /* 纵坐标显示在最底部 */
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        windowManagerParams.y = point.y;
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatView, windowManagerParams);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            /* 当前触点时，相对横坐标 */
            private float mTouchX;
            /* 当前触点时，相对纵坐标 */
            private float mTouchY;
            /* 当前触点中心，横坐标 */
            private float x;
            /* 当前触点中心，纵坐标 */
            private float y;

            // Places the window so that the grab point stays under the finger. For example, with a
            // grab offset of (20,10) and the finger at raw (300,500), the window moves to
            // (280,490).
            private void updatePosition(View v) {
                if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams windowManagerParams = (WindowManager.LayoutParams) v.getLayoutParams();
                    windowManagerParams.x = (int) (x - mTouchX);
                    windowManagerParams.y = (int) (y - mTouchY);
                    if (windowManager != null)
                        windowManager.updateViewLayout(v, windowManagerParams);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where inside the overlay the finger went down; moves use this
                        // offset.
                        mTouchX = event.getX();
                        mTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatePosition(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        updatePosition(v);
                        // Clears the offset once the drag ends.
                        mTouchX = 0;
                        mTouchY = 0;
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the overlay, receiver and refresh loop when the system destroys the service.
        stopInfoDisplayIfNeeded();
    }

    /**
     * 停止网络详细信息显示
     */
    private synchronized void stopInfoDisplayIfNeeded() {
        if (!hasStarted) {
            LogUtils.d(TAG, "未启动，无需停止");
            return;
        }
        LogUtils.d(TAG, "停止网络信息显示");
        // Undoes each registration made at start, so that no broadcast or event reaches a service
        // that has stopped.
        unregisterReceiver(netStateReceiver);
        EventBus.getDefault().unregister(this);
        if (windowManager != null) {
            // floatView is cleared after removal; the main-thread handler checks it for null and
            // ignores descriptors that arrive afterwards.
            windowManager.removeView(floatView);
            floatView = null;
        }
        // Clearing this flag ends the refresh loop on its next run.
        isUpdateSpeedActivated = false;
        hasStarted = false;
        updateSpeedHandler = null;
    }

    /**
     * 更新网络状态
     */
    public static void updateNetworkState(NetworkState stateType) {
        // Any thread may call this; EventBus takes the descriptor to the main-thread handler,
        // which sets the state view's colour.
        UpdateDescriptor ud = new UpdateDescriptor();
        ud.type = UpdateType.UPDATE_STATE;
        ud.stateType = stateType;
        EventBus.getDefault().post(ud);
    }

    /**
     * 发送停止显示请求
     */
    public static void stopDisplay() {
        EventBus.getDefault().post(new StopDisplayRequest());
    }

    /**
     * 更新附加信息
     */
    public static void updateExtraInfo(String info) {
        // Posts text that the main-thread handler puts in the extra-info view.
        UpdateDescriptor ud = new UpdateDescriptor();
        ud.type = UpdateType.UPDATE_EXTRA_INFO;
        ud.extraInfo = info;
        EventBus.getDefault().post(ud);
    }

    public void onEventMainThread(StopDisplayRequest sdr) {
    }

    /**
     * WIFI 信息刷新
     */
    public synchronized void onEventBackgroundThread(UpdateWifiRequest uwr) {
        // Runs on an EventBus background thread. WifiManager is read only when NetworkUtil reports
        // a connection; otherwise the fields stay empty and the state becomes DISCONNECTED.
        UpdateDescriptor ud = new UpdateDescriptor();
        ud.type = UpdateType.UPDATE_WIFI;
        String tip = null;
        if (NetworkUtil.isConnected(AppApplication.getAppContext())) {
            WifiManager wm = (WifiManager) AppApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                ud.ssid = info.getSSID();
                ud.ip = int2ip(info.getIpAddress());
                // Link speed plus the platform's unit string, for example 54 gives "54Mbps".
                ud.speed = info.getLinkSpeed() + WifiInfo.LINK_SPEED_UNITS;
                tip = "已连接，SSID = " + ud.ssid + ", IP = " + ud.ip + ", 连接速率 = " + ud.speed;

            }
        }
        // When connected, stateType stays null, so the displayed state colour is left as it was.
        if ("".equals(ud.ssid) && "".equals(ud.ip) && "".equals(ud.speed))
            ud.stateType = NetworkState.DISCONNECTED;
        LogUtils.dNoSave(TAG, "更新WIFI状态 " + (tip == null ? "未连接" : tip));
        EventBus.getDefault().post(ud);
    }

    /**
     * Runs on the main thread because it writes to views.
     */
    public synchronized void onEventMainThread(UpdateDescriptor ud) {
        if (floatView == null)
            return;
        switch (ud.type) {
            // Wi-Fi updates fall through into the state case, so a DISCONNECTED result also
            // recolours the state view.
            case UPDATE_WIFI:
                ((TextView) floatView.findViewById(R.id.tv_ssid)).setText(ud.ssid);
                ((TextView) floatView.findViewById(R.id.tv_ip)).setText(ud.ip);
                ((TextView) floatView.findViewById(R.id.tv_cs)).setText(ud.speed);
                // no break
            case UPDATE_STATE:
                // A null state means "no change", which lets Wi-Fi-only updates leave the colour
                // alone.
                if (ud.stateType != null) {
                    floatView.findViewById(R.id.tv_ns).setBackgroundColor(ud.stateType.color);
                }
                break;
            case UPDATE_EXTRA_INFO:
                ((TextView) floatView.findViewById(R.id.tv_ex_info)).setText(ud.extraInfo);
                break;
            default:
                LogUtils.w(TAG, "接收到无效的更新类型 " + String.valueOf(ud.type));
        }
    }

    /**
     * WIFI链接状态接收器
     */
    private static class NetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change triggers an immediate refresh instead of waiting for the
            // next one-second tick.
            EventBus.getDefault().post(new UpdateWifiRequest());
        }
    }
}
