/*
 * Applies an account switch requested by broadcast. It either wipes the stored student login, or
 * stores a new user name and password with the remember flag set. It shows a toast for whichever
 * change happens, and every path ends by broadcasting CALLBACK_ACTION so the sender learns the
 * request was handled.
 */
package com.nd.pad.icr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.LoginDataPersister;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * ChangeStudentReceiver：切换学生帐号的广播接收器
 * 
 * 1、接收一个boolean类型的key：isClear。
 *     true:清除学生帐号、密码
 *     false:不清除，按userName、userPwd处理
 * 
 * 2、接收两个String类型的key：userName、userPwd
 *     将此用户名和密码作为用户当前的登录帐号
 * 
 * 3、发送一个类型为CALLBACK_ACTION的Action
 */
public class ChangeStudentReceiver extends BroadcastReceiver {

    public static final String CALLBACK_ACTION = "com.nd.pad.icr.CHANGE_STUDENT_CALLBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing isClear extra reads as false, so an intent carrying only userName and userPwd
        // takes the save path.
        boolean isClear = intent.getBooleanExtra("isClear", false);

        if (isClear) {
            LogUtils.d("收到清理学生数据的广播", LogTag.DEBUG);

            String info = context.getString(R.string.student_clear);
            ActivityUtils.showToast(context, info);
            LoginDataPersister.clearLoginData();
        } else {
            String userNameStr = intent.getStringExtra("userName");
            String pwdStr = intent.getStringExtra("userPwd");
            LogUtils.d("收到设置学生数据的广播：userName" + userNameStr + "; userPwd:***", LogTag.DEBUG);

            // Both values must be non-blank; if either is blank nothing is stored and no toast
            // appears, but the callback below still goes out.
            if (StringUtils.isNotBlank(userNameStr)
                    && StringUtils.isNotBlank(pwdStr)) {
                LoginDataPersister.savaUserName(userNameStr);
                LoginDataPersister.savaPassword(pwdStr);
                LoginDataPersister.saveRememberLoginData(true);

                String info = context.getString(R.string.student_changed,
                        userNameStr, pwdStr);
                ActivityUtils.showToast(context, info);
            }
        }

        Intent intentCallBack = new Intent(CALLBACK_ACTION);
        context.sendBroadcast(intentCallBack);
    }

}
