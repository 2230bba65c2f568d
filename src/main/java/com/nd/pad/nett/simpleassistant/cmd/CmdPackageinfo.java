/*
 * Command that looks up an installed package's version through PackageManager and posts the result
 * as a packageinfo reply carrying the request's sessionid.
 */
package com.nd.pad.nett.simpleassistant.cmd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.pad.nett.simpleassistant.event.MessageEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdPackageinfo  extends Cmd{

    /**
     * Read in field initializers, which run after the Cmd constructor has set data.
     */
    private String packageName = data.getString("packagename");
    private long sessionid = data.getLong("sessionid");

    public CmdPackageinfo(Context context, JSONObject cmd) throws JSONException {
        super(context, cmd);
    }

    @Override
    public void execute() throws Exception {
        if (packageName != null) {
            // These defaults are what get reported when the package is not installed, since
            // NameNotFoundException is swallowed below.
            int versionCode = 0 ;
            String versionName = null ;
            PackageManager pm = null;
            try {
                pm = mContext.getPackageManager();
                // Flags 0 requests only basic package info, which already includes versionName and
                // versionCode.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                versionName = pi.versionName;
                versionCode = pi.versionCode;

            } catch (PackageManager.NameNotFoundException e) {

            }

            JSONObject jo = null;
            JSONObject result = null;
            try {
                jo = new JSONObject();
                result= new JSONObject();

                jo.put("cmd","packageinfo");
                jo.put("data",result);
                result.put("packagename",packageName);
                result.put("sessionid",sessionid);
                // In org.json, putting a null value removes the key, so for a package that is not
                // installed the reply has no versionname and a versioncode of 0.
                result.put("versionname",versionName);
                result.put("versioncode",versionCode);
                new MessageEvent(jo.toString()).post();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
