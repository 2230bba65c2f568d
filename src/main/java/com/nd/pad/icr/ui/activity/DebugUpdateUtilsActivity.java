/*
 * A debug screen for choosing the server environment and tuning the update-check service. onCreate
 * loads the current settings from DebugUtils into a switch, a minutes field and a label. It then
 * attaches one shared click listener to six buttons and a change listener to the switch. The field
 * and buttons are enabled only while updates are on, and each change is written back through
 * DebugUtils at once.
 */
package com.nd.pad.icr.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.DeviceKeyLocker;
import com.nd.pad.icr.utils.DeviceStateBarManager;
import com.nd.pad.smartclass.R;

public class DebugUpdateUtilsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceStateBarManager.stateBarConnect();
        DeviceKeyLocker.unlockDevice(this);
        setContentView(R.layout.activity_update_debug);
        //如果开启了调试模式，保持屏幕长亮
        if (DebugUtils.keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        showCurrentEnv(DebugUtils.getEnvOrdinal());

        final Switch cbUpdate = (Switch) findViewById(R.id.switch_update);
        boolean isClose = DebugUtils.isCloseSdpUpdate();
        // The switch shows updates as on, so it holds the inverse of the stored close flag.
        cbUpdate.setChecked(!isClose);
        // The stored interval is in milliseconds and is shown in whole minutes, truncated: 1800000
        // becomes 30, and 90000 becomes 1.
        int time = (int) (DebugUtils.getSdpUpdateCheckTime() / 60 / 1000);
        final EditText checkTime = (EditText) findViewById(R.id.et_check_time);
        checkTime.setText(String.valueOf(time));
        // One listener serves all six buttons: it maps the clicked view id to an environment, or
        // handles the restart button on its own.
        View.OnClickListener OnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugUtils.Env env = null;
                if (v.getId() == R.id.btn_env_dev) {
                    env = DebugUtils.Env.DEV;
                } else if (v.getId() == R.id.btn_env_test) {
                    env = DebugUtils.Env.TEST;
                } else if (v.getId() == R.id.btn_env_inte) {
                    env = DebugUtils.Env.INTE;
                } else if (v.getId() == R.id.btn_env_prod) {
                    env = DebugUtils.Env.PROD;
                } else if (v.getId() == R.id.btn_pre_prod) {
                    env = DebugUtils.Env.PRE;
                }else if (v.getId() == R.id.btn_restart_now){
                    // Minutes back to milliseconds, e.g. 30 becomes 1800000. A field that is not a
                    // whole number keeps the stored interval.
                    try {
                        long CheckTime = Long.parseLong(checkTime.getText().toString()) * 60 * 1000;
                        DebugUtils.setSdpUpdateCheckTime(CheckTime);
                    } catch (NumberFormatException e) {
                        // not a whole number: the stored interval stays
                    }
                    // The new interval is saved before these calls. An immediate check is
                    // requested through the CHECK_NOW action, and then the update service is
                    // stopped and started again.
                    UpdateUtil.startCheckService(AppApplication.getAppContext(), "com.nd.pad.icr.service.update.CHECK_NOW");
                    UpdateUtil.stopServiceUpdate(DebugUpdateUtilsActivity.this.getApplicationContext());
                    UpdateUtil.startServiceUpdate(DebugUpdateUtilsActivity.this.getApplicationContext());
                    // Returning here skips the environment switch below, since env is still null
                    // for this button.
                    return;
                }

                // An id not listed above leaves env null, and nothing happens.
                if (env != null) {
                    DebugUtils.changeServerEnv(env);
                    Toast.makeText(getApplicationContext(), "切换环境为" + env.name(), Toast.LENGTH_SHORT).show();
                    showCurrentEnv(env.ordinal());
                }
            }
        };
        Button devBtn = (Button) findViewById(R.id.btn_env_dev);
        devBtn.setOnClickListener(OnClickListener);
        Button testBtn = (Button) findViewById(R.id.btn_env_test);
        testBtn.setOnClickListener(OnClickListener);
        Button inteBtn = (Button) findViewById(R.id.btn_env_inte);
        inteBtn.setOnClickListener(OnClickListener);
        Button preBtn = (Button) findViewById(R.id.btn_pre_prod);
        preBtn.setOnClickListener(OnClickListener);
        Button prodBtn = (Button) findViewById(R.id.btn_env_prod);
        prodBtn.setOnClickListener(OnClickListener);
        Button restartNowBtn = (Button) findViewById(R.id.btn_restart_now);
        restartNowBtn.setOnClickListener(OnClickListener);

        // The initial enabled state follows the stored flag, and the switch listener below applies
        // the same rule after each toggle.
        checkTime.setEnabled(!isClose);
        devBtn.setEnabled(!isClose);
        testBtn.setEnabled(!isClose);
        inteBtn.setEnabled(!isClose);
        prodBtn.setEnabled(!isClose);
        preBtn.setEnabled(!isClose);
        restartNowBtn.setEnabled(!isClose);
        cbUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means updates are on, so the close flag is stored inverted before the
                // controls are enabled or disabled to match.
                DebugUtils.setCloseSdpUpdate(!isChecked);
                checkTime.setEnabled(isChecked);
                devBtn.setEnabled(isChecked);
                testBtn.setEnabled(isChecked);
                inteBtn.setEnabled(isChecked);
                prodBtn.setEnabled(isChecked);
                preBtn.setEnabled(isChecked);
                restartNowBtn.setEnabled(isChecked);

            }
        });

    }

    /**
     * Maps an environment ordinal to its label: 0 development, 1 test, 2 integration, 3
     * production, 4 pre-production.
     */
    private void showCurrentEnv(int envOrdinal) {
        String currentEnv = "";
        switch (envOrdinal) {
            case 3:
                currentEnv = "生产";
                break;
            case 4:
                currentEnv = "预生产";
                break;
            case 1:
                currentEnv = "测试";
                break;
            case 0:
                currentEnv = "开发";
                break;
            case 2:
                currentEnv = "集成";
                break;
            default:
                currentEnv = "";
        }

        // An ordinal outside 0 to 4 leaves currentEnv empty, so the label is cleared rather than
        // showing the prefix with no name.
        if ("".equals(currentEnv)) {
            ((TextView) findViewById(R.id.tv_current_env)).setText("");
        } else {
            ((TextView) findViewById(R.id.tv_current_env)).setText("(当前环境为:" + currentEnv + ")");
        }
    }
}
