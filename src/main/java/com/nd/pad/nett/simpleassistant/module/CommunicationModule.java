/*
 * Links the native assistant library with the EventBus. start() prepares the log and receive
 * folders, sets the receive path and broadcast port, then starts and joins the network. The static
 * callbacks reach the module through the static instance: they turn transfer progress into
 * UpdateStateChangeEvent codes and hand received command JSON to CmdFactory. onConnect remembers
 * the peer array, and every MessageEvent posted on the bus is sent as a command to that peer.
 */
package com.nd.pad.nett.simpleassistant.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.eci.sdk.lib.libassistantsdk;
import com.nd.pad.nett.simpleassistant.MainService;
import com.nd.pad.nett.simpleassistant.cmd.Cmd;
import com.nd.pad.nett.simpleassistant.cmd.CmdFactory;
import com.nd.pad.nett.simpleassistant.event.MessageEvent;
import com.nd.pad.nett.simpleassistant.event.UpdateStateChangeEvent;
import com.nd.pad.nett.simpleassistant.utils.FileUtil;
import com.nd.pad.nett.simpleassistant.utils.NetworkUtil;
import com.nd.pad.nett.simpleassistant.utils.SDKLogUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationModule {
    public static final int ADHOC_PORT = 16880;
    public static final String RECV_PATH = "/sdcard/com.nd.pad.smartclass/package_apk";

    private static CommunicationModule instance;

    /**
     * Created on the first call. release() clears it, so static callbacks after release do
     * nothing, and the next call builds a new object that needs init().
     */
    public static CommunicationModule getInstance() {
        if (instance == null) {
            instance = new CommunicationModule();
        }

        return instance;
    }

    private MainService service;

    private CommunicationModule() {

    }

    public void init(MainService mainService) {
        service = mainService;
        EventBus.getDefault().register(this);
    }

    public void release() {
        service = null;
        instance = null;

        EventBus.getDefault().unregister(this);

    }
    private static final String TAG = CommunicationModule.class.getSimpleName();

    /**
     * The receive path and broadcast port are set before native_start. native_join runs only after
     * native_start succeeds, and the result is true only when both succeed.
     */
    public boolean start() {
        boolean result = false;

        String path = "/sdcard/" + service.getPackageName() + "/adhoclog/";
        if (!FileUtil.isFolderExist(path)) {
            FileUtil.makeDirs(path);
        }

        //设置应用升级下载路径
        if (!FileUtil.isFolderExist(RECV_PATH)) {
            FileUtil.makeDirs(RECV_PATH);
        }
        libassistantsdk.native_setRecvFilePath(RECV_PATH);

        //设置广播端口
        libassistantsdk.native_setBroadcastPort(ADHOC_PORT);

        SDKLogUtil.d("native_start eci sdk");
        if (libassistantsdk.native_start(null, 0)) {// 调用接口1  启动网络服务
            if (libassistantsdk.native_join()) { //调用接口2 加入网络
                result = true;
            }
        }
        return result;
    }

    public int stop() {
        return libassistantsdk.native_stop();
    }


    /**
     * mTeacher is stored before the login message is posted, because that MessageEvent comes
     * straight back to onEvent on this thread and is sent to mTeacher. The version fields are
     * omitted if the package lookup fails, and true is returned whenever an instance exists.
     */
    public static boolean onConnect(String[] teacher) {
        SDKLogUtil.d("connect to teacher:" + Arrays.toString(teacher));
        if (instance != null) {
            instance.mTeacher = teacher;

            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "login");
                JSONObject data = new JSONObject();
                json.put("data", data);

                try {
                    PackageManager packageManager = instance.service.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(instance.service.getPackageName(), 0);
                    data.put("versioncode", packageInfo.versionCode);
                    data.put("versionname", packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                data.put("mac", NetworkUtil.getLocalMacAddress(instance.service));

                new MessageEvent(json.toString()).post();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public static boolean onDisconnect() {

        return true;
    }

    /**
     * 文件接收进度回调
     */
    public static void onFileArriveProgress(long sessionId, int totalSize, int recvSize) {
        SDKLogUtil.d(TAG, String.format("file arrive progress(%d/%d)", recvSize, totalSize));

        // Gives the percent received plus 1000: for example, 512 of 1024 bytes gives 50 + 1000 =
        // 1050. The long multiply avoids int overflow on large files, and max(totalSize, 1) avoids
        // division by zero.
        new UpdateStateChangeEvent((int) (recvSize * 100L / Math.max(totalSize, 1)) + 1000).post();
    }

    public static void onFileArriveBegin(long sessionId, String fileName, String fileInfo, int fileSize) {
        new UpdateStateChangeEvent(0).post();
    }

    /**
     * 当文件接受完毕后调用的回调函数
     *
     * @param sessionId         会话ID
     * @param fileName 存储路径
     */
    public static void onFileArriveComplete(long sessionId, String fileName) {
        SDKLogUtil.d(TAG, String.format("file arrive complete:%s", fileName));
        // 1100 is the 100% value on the same 1000-based progress scale and is posted before the
        // ready state.
        new UpdateStateChangeEvent(1100).post();
        new UpdateStateChangeEvent(3).post();//更新为安装ready状态
    }

    /**
     * 调用回调函数, 当文件接受错误时回调
     *
     * @param sessionId        会话ID
     * @param errorCode 错误代码
     * @param errorMsg  错误信息
     */
    public static void onFileArriveException(long sessionId, int errorCode, String errorMsg) {
        SDKLogUtil.d(TAG, String.format("file arrive exception,error code %d error message:%s", errorCode, errorMsg));
        if (errorCode != -48) {
            //错误码 -48 时不通知传输失败
            new UpdateStateChangeEvent(-2).post();
        }
    }

    /**
     * 当命令接收完毕时回调, 执行定义好的命令(json中与收发端协议一致)
     *
     * @param sessionId 会话ID
     * @param jsonString   命令
     */
    public static void onCmdFinish(long sessionId, String jsonString) {
        // Any exception from parsing or executing is caught and logged, so none escapes the
        // callback. A null from CmdFactory is only logged.
        if (instance != null) {
            try {
                Cmd cmd = CmdFactory.create(jsonString, instance.service);
                if (cmd != null) {
                    cmd.execute();
                } else {
                    SDKLogUtil.w("create cmd failed," + jsonString);
                }
            } catch (Exception e) {
                SDKLogUtil.w(e.toString());
            }
        }
    }


    /**
     * Each message gets a fresh session id and goes to the peer array from the latest onConnect.
     * The text is encoded with the platform default charset.
     */
    private void sendMessage(String jsonStr) {
        SDKLogUtil.d("native send message " + jsonStr);
        byte[] bytes = jsonStr.getBytes();
        libassistantsdk.native_sendCmd(libassistantsdk.native_createSessionID(), mTeacher, bytes, bytes.length, 3);
    }

    private String[] mTeacher;

    /**
     * Registered in init(), so every MessageEvent posted anywhere, including AssistantModule's
     * install replies, is sent out through here.
     */
    public void onEvent(MessageEvent msgEvent) {
        sendMessage(msgEvent.getString());
    }
}
