/*
 * Turns a JSON command string into a Cmd by reflection: the cmd field, with its first letter
 * upper-cased, is appended to "Cmd" to name a class in this package.
 */
package com.nd.pad.nett.simpleassistant.cmd;

import android.content.Context;

import com.nd.pad.nett.simpleassistant.utils.SDKLogUtil;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.json.JSONObject;

public class CmdFactory {
    public static Cmd create(String cmdData,Context context) throws Exception {
        JSONObject cmd = new JSONObject(cmdData);
        String cmdStr = cmd.getString("cmd");
        SDKLogUtil.d("factory create:"+cmdStr);
        if (cmdStr != null && cmdStr.length() > 0) {
            // "install" gives "Install" and the class CmdInstall, and "packageinfo" gives
            // CmdPackageinfo; only the first letter changes.
            String className = cmdStr.substring(0,1).toUpperCase(Locale.ENGLISH) + cmdStr.substring(1);
            Class<?> clazz = Class.forName("com.nd.pad.nett.simpleassistant.cmd.Cmd" + className);
            if(clazz != null) {
                // Each command class needs a public (Context, JSONObject) constructor, and it
                // receives the whole command object, not only its data.
                Constructor<?> constructor = clazz.getConstructor(new Class[] {Context.class, JSONObject.class});
                Object obj = constructor.newInstance(context, cmd);
                SDKLogUtil.d("create class:"+className+"'s instance success");
                if(obj instanceof  Cmd) return (Cmd)obj;
            }else{
                SDKLogUtil.e("can not find class");
            }
        }
        // Reached for an empty cmd string or for an instance that is not a Cmd.
        return null;
    }
}
