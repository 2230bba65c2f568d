/*
 * Command that asks for an APK to be installed: it resolves the file path from its data and posts
 * an InstallEvent, or posts a failure reply when the path is blank.
 */
package com.nd.pad.nett.simpleassistant.cmd;

import android.content.Context;

import com.nd.pad.nett.simpleassistant.event.InstallEvent;
import com.nd.pad.nett.simpleassistant.event.MessageEvent;
import com.nd.pad.nett.simpleassistant.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdInstall extends Cmd {
    /**
     * These initializers run after the Cmd constructor has filled data, so data must contain
     * fullpath and sessionid or construction throws.
     */
    boolean isFullPath = data.getBoolean("fullpath");
    long sessionId = data.getLong("sessionid");

    String path;

    public CmdInstall(Context context, JSONObject cmd) throws JSONException {
        super(context, cmd);

        if(!isFullPath){
            // A bare file name is placed in the fixed package directory, so filename a.apk becomes
            // /sdcard/com.nd.pad.smartclass/package_apk/a.apk; the path can only be blank when
            // fullpath is true.
            path = "/sdcard/com.nd.pad.smartclass/package_apk/" + data.getString("filename");
        }else{
            path = data.getString("filename");
        }
    }

    @Override
    public void execute() throws Exception {
        if(!StringUtils.isBlank(path)) {
            new InstallEvent(path, sessionId).post();
        }else {
            //路径为空时，直接返回失败结果
            try {
                JSONObject result = null;
                result = new JSONObject();

                JSONObject jo = new JSONObject();
                // Reply shape: {"cmd":"install","data":{"res":-1,"sessionid":id}}.
                jo.put("cmd", "install");
                result = jo;
                JSONObject res = new JSONObject();
                jo.put("data", res);
                res.put("res", -1);
                res.put("sessionid", sessionId);
                new MessageEvent(result.toString()).post();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
