/*
 * Handles install requests and checks on incoming files as a single EventBus subscriber. init()
 * stores the service and registers the onEvent methods. updateVerify() must succeed before any
 * install is attempted, because both install handlers answer -4 while verified is false. Each
 * install handler posts UpdateStateChangeEvent codes for local listeners and always ends by
 * posting a MessageEvent whose JSON carries res and the request's sessionid, which
 * CommunicationModule sends back. onEventAsync compares an announced file's md5 with files already
 * in the receive folder and cancels the transfer when a matching copy exists.
 */
package com.nd.pad.nett.simpleassistant.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.eci.sdk.lib.libassistantsdk;
import com.nd.pad.nett.simpleassistant.MainService;
import com.nd.pad.nett.simpleassistant.event.FileArriveBeginEvent;
import com.nd.pad.nett.simpleassistant.event.InstallAndStartServiceEvent;
import com.nd.pad.nett.simpleassistant.event.InstallEvent;
import com.nd.pad.nett.simpleassistant.event.MessageEvent;
import com.nd.pad.nett.simpleassistant.event.UpdateStateChangeEvent;
import com.nd.pad.nett.simpleassistant.utils.CmdUtil;
import com.nd.pad.nett.simpleassistant.utils.FileUtil;
import com.nd.pad.nett.simpleassistant.utils.SDKLogUtil;
import com.nd.pad.nett.simpleassistant.utils.StringUtils;
import com.nd.romssdk.dev.SystemUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantModule {

    private static final String TAG = AssistantModule.class.getSimpleName();

    private MainService service;

    private static AssistantModule instance;

    /**
     * Created on the first call. release() leaves the instance set, so later calls return the same
     * object, and init() must be called again before it receives events.
     */
    public static AssistantModule getInstance() {
        if (instance == null) {
            instance = new AssistantModule();
        }
        return instance;
    }

    /**
     * Used only when an install-and-start request names no service; it stays null until
     * setDefaultServiceName is called.
     */
    private String defaultServiceName;

    public void init(MainService mainService) {
        service = mainService;
        // Registering routes InstallEvent, InstallAndStartServiceEvent and FileArriveBeginEvent
        // here. service is assigned first because the install-and-start handler reads its
        // PackageManager.
        EventBus.getDefault().register(this);
    }

    /**
     * Gate for both install handlers. Only the latest updateVerify result counts, so a failed
     * re-verify turns installs off again.
     */
    private boolean verified = false;

    public void updateVerify(String verifyKey) {
        SDKLogUtil.d(TAG, "update verify with key:"+verifyKey);
        verified = SystemUtil.verify(verifyKey);
        if (verified) {
            SDKLogUtil.d(TAG, "verify success");
        } else {
            SDKLogUtil.d(TAG, "verify failed");
        }
    }

    public void release() {
        service = null;

        EventBus.getDefault().unregister(this);
    }

    public void setDefaultServiceName(String name) {
        defaultServiceName = name;
    }

    /**
     * Runs on the posting thread. It checks verification, then the connection, then installs. The
     * -4 and -5 outcomes skip the local state event and go only into the reply, while installPkg
     * failures are also posted locally with the path as the message.
     */
    public void onEvent(InstallEvent installEvent) {

        SDKLogUtil.d(TAG, String.format("receive install command,path:%s", installEvent.getPath()));

        int response;
        if (!verified) {
            response =  -4;
        } else if (!SystemUtil.isConnected()) {
            response = -5;
        } else {
            //广播通知正在安装
            new UpdateStateChangeEvent(4).post();
            int returnCode = SystemUtil.installPkg(installEvent.getPath());
            // installPkg reports success as 1. Other codes are translated: for example 7 becomes
            // -7, 4 becomes -6 and 10001 becomes -10, and any unlisted code becomes -11.
            if (returnCode != 1) {
                String errMsg = installEvent.getPath();
                switch(returnCode) {
                    case -1:
                        response = -1;
                        break;
                    case 7:
                        response = -7;
                        break;
                    case 10001:
                        response = -10;
                        break;
                    case 4:
                        response = -6;
                        break;
                    case 5:
                        response = -8;
                        break;
                    case 6:
                        response = -9;
                        break;
                    default:
                        response = -11;
                }
                SDKLogUtil.e(TAG, "install and start service failed with code:" + returnCode);
                new UpdateStateChangeEvent(response, errMsg).post();

            } else {
                //安装apk结束
                response = 2;
                SDKLogUtil.d(TAG, "install apk success");
                new UpdateStateChangeEvent(response).post();
            }

        }

        // The reply is built on every path; for example a blocked request with session 7 yields
        // {"cmd":"install","data":{"res":-4,"sessionid":7}}. If a JSONException occurs here, no
        // reply is sent.
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "install");
            JSONObject data = new JSONObject();
            json.put("data", data);

            data.put("res", response);
            data.put("sessionid", installEvent.getSessionId());

            new MessageEvent(json.toString()).post();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as the install handler, with an extra -3 when the archive at path
     * cannot be parsed into a PackageInfo. The archive is read before the verification check, so
     * it is parsed even for requests that end with -4.
     */
    public void onEvent(InstallAndStartServiceEvent installAndStartServiceEvent) {
        SDKLogUtil.d(TAG, String.format("receive install and start service command,path:%s,serviceName:%s", installAndStartServiceEvent.getPath(), installAndStartServiceEvent.getServiceName()));
        PackageInfo packageInfo = service.getPackageManager().getPackageArchiveInfo(installAndStartServiceEvent.getPath(), PackageManager.GET_ACTIVITIES);

        int response;
        if(!verified) {
            response = -4;//没有通过认证
        } else if (packageInfo == null) {
            response = -3;//文件错误
        } else if (!SystemUtil.isConnected()) {
            response = -5; //未连接
        } else {
            SDKLogUtil.d(TAG, "start install and start service:" + installAndStartServiceEvent.getPath());

            // The package name given to installPkgAndStartService comes from the archive itself,
            // not from the request; a blank requested service name falls back to
            // defaultServiceName.
            String packageName = packageInfo.packageName; //从apk里面获取字段
            String serviceName;
            if (StringUtils.isBlank(installAndStartServiceEvent.getServiceName())) {
                serviceName = defaultServiceName;
            } else {
                serviceName = installAndStartServiceEvent.getServiceName();
            }

            //广播通知正在安装
            new UpdateStateChangeEvent(4).post();
            int returnCode = SystemUtil.installPkgAndStartService(installAndStartServiceEvent.getPath(), packageName, serviceName);
            if (returnCode != 1) {
                String errMsg = installAndStartServiceEvent.getPath();
                switch(returnCode) {
                    case -1:
                        response = -1;
                        break;
                    case 7:
                        response = -7;
                        break;
                    case 10001:
                        response = -10;
                        break;
                    case 4:
                        response = -6;
                        break;
                    case 5:
                        response = -8;
                        break;
                    case 6:
                        response = -9;
                        break;
                    default:
                        response = -11;
                }
                SDKLogUtil.e(TAG, "install and start service failed with code:" + returnCode);
                new UpdateStateChangeEvent(response, errMsg).post();

            } else {
                //安装apk结束
                response = 2;
                SDKLogUtil.d(TAG, "install and start service success");
                new UpdateStateChangeEvent(response).post();
            }
        }

        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "installandstartservice");
            JSONObject data = new JSONObject();
            json.put("data", data);

            data.put("res", response);
            data.put("sessionid", installAndStartServiceEvent.getSessionId());

            new MessageEvent(json.toString()).post();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Async suffix makes EventBus run this on a background thread, so md5 hashing and the cp
     * call do not block the poster. fileInfo must be JSON with cmd plus data.md5, data.packagename
     * and data.versioncode; a missing field raises JSONException, which is logged, and nothing is
     * cancelled.
     */
    public void onEventAsync(FileArriveBeginEvent fileArriveBeginEvent) {

        try {
            /**
             * 根据explicitCmd cmd是否为fileinfo  md5是否一致判断是否是要覆盖的升级文件，
             * 如果是，查看packagename和versioncode是否匹配，是否有之前的apk文件，如果有，则cancelReceive
             */

            JSONObject jsonObject = new JSONObject(fileArriveBeginEvent.fileInfo);
            JSONObject data = jsonObject.getJSONObject("data");
            String explicitCmd = jsonObject.getString("cmd");
            String md5 = data.getString("md5");
            String packageName = data.getString("packagename");
            int versionCode = data.getInt("versioncode");
            // For example, packagename com.x.app with versioncode 12 gives
            // RECV_PATH/com.x.app_12.apk, which is looked up as a stored copy of that version.
            String upgradeTargetPath = String.format("%s/%s_%d.apk", CommunicationModule.RECV_PATH, packageName, versionCode);

            File historyFile = new File(String.format("%s/%s", CommunicationModule.RECV_PATH, fileArriveBeginEvent.fileName));
            if (!isInRecvPath(historyFile)) {
                SDKLogUtil.e(TAG, "file name outside receive path:" + fileArriveBeginEvent.fileName);
                return;
            }
            // When a file with the same name and the same md5 already exists, the transfer is
            // cancelled and ready state 3 is posted at once, as onFileArriveComplete does after a
            // full transfer.
            if (historyFile.exists() && md5.equals(FileUtil.getFileMd5(historyFile))) {
                SDKLogUtil.d(TAG, "history file exist,cancel send file");

                libassistantsdk.native_cancelReceive(fileArriveBeginEvent.sessionId);

                new UpdateStateChangeEvent(3).post();//更新为准备安装状态

                return;
            }

            File upgradeFile = new File(upgradeTargetPath);
            if (!isInRecvPath(upgradeFile)) {
                SDKLogUtil.e(TAG, "package name outside receive path:" + packageName);
                return;
            }
            // With no stored copy of this package version, the transfer goes on untouched.
            if (!upgradeFile.exists()) {
                SDKLogUtil.d("ota file not found");
                return;
            }

            // The stored copy is reused only when cmd is fileinfo and the md5 matches. cp -f
            // writes it under the incoming name and then the receive is cancelled; unlike the
            // branch above, no state 3 is posted here.
            if ("fileinfo".equals(explicitCmd) && md5.equals(FileUtil.getFileMd5(upgradeFile))) {
                String result = CmdUtil.runCmd(new String[]{"cp", "-f", upgradeTargetPath, historyFile.getPath()});
                SDKLogUtil.d(TAG, result);

                libassistantsdk.native_cancelReceive(fileArriveBeginEvent.sessionId);
            }
        } catch (JSONException e) {
            SDKLogUtil.e("file info is not a valid json:" + fileArriveBeginEvent.fileInfo);
        }

    }

    /**
     * Canonical paths resolve .. segments and links on both sides. The trailing separator rejects
     * the folder itself and siblings sharing its prefix, such as a file under package_apk2. If
     * either path cannot be resolved, the result is false.
     */
    private static boolean isInRecvPath(File file) {
        try {
            String base = new File(CommunicationModule.RECV_PATH).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
