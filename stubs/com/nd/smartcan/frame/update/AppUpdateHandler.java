package com.nd.smartcan.frame.update;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.text.MessageFormat;

/**
 * Stand-in for the maker's smartcan app-update client, written from its callers (the maker's
 * update server can't be had). checkVersionStatus GETs the URL template that GlobalHttpConfig
 * gives as APP_UPDATE_URL ({0} package, {1} installed version code, {2} environment) and reads
 * a VersionInfo from the answer: a higher version_code than the installed one needs an update.
 * No URL, or a failed request, is reported through getCode/getMessage with no VersionInfo.
 */
public final class AppUpdateHandler {

    public enum STAGE_TYPE {
        STAGE_RELEASE
    }

    public enum UPDATE_STATE {
        NEED_FORCE_UPDATE,
        NEED_UNFORCE_UPDATE,
        NO_NEED_UPDATE,
        CHECK_FAILED
    }

    public interface AppUpdateListener {
        void onAppUpdateFailed(String code, String msg);

        void onAppUpdateSuccess(String content);
    }

    private static final AppUpdateHandler INSTANCE = new AppUpdateHandler();

    private String mEnvironment = "";
    private VersionInfo mVersionInfo;
    private String mCode;
    private String mMessage;

    private AppUpdateHandler() {
    }

    public static AppUpdateHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setType(STAGE_TYPE stage, String environment) {
        mEnvironment = environment;
    }

    public synchronized UPDATE_STATE checkVersionStatus(String packageName, int versionCode) {
        mVersionInfo = null;
        Object template = GlobalHttpConfig.getArgument("APP_UPDATE_URL");
        if (template == null) {
            return fail("NO_UPDATE_URL", "no update server is configured");
        }
        String url = MessageFormat.format(template.toString(), packageName, String.valueOf(versionCode), mEnvironment);
        try {
            mVersionInfo = new ClientResource(url).get(VersionInfo.class);
        } catch (ResourceException e) {
            return fail("CHECK_FAILED", e.getMessage());
        }
        if (mVersionInfo == null || StringUtils.toInt(mVersionInfo.version_code) <= versionCode) {
            mCode = "NO_NEED_UPDATE";
            mMessage = "version " + versionCode + " is the newest";
            return UPDATE_STATE.NO_NEED_UPDATE;
        }
        mCode = "NEED_UPDATE";
        mMessage = "version " + mVersionInfo.version_code + " is available";
        return UPDATE_STATE.NEED_UNFORCE_UPDATE;
    }

    private UPDATE_STATE fail(String code, String message) {
        mCode = code;
        mMessage = message;
        return UPDATE_STATE.CHECK_FAILED;
    }

    public synchronized VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public synchronized String getCode() {
        return mCode;
    }

    public synchronized String getMessage() {
        return mMessage;
    }

    public synchronized String getDownloadUrl() {
        return mVersionInfo == null ? null : mVersionInfo.download_url;
    }

    public synchronized String getPatchUrl() {
        return mVersionInfo == null ? null : mVersionInfo.patch_download_url;
    }
}
