/*
 * Shows a dialog-style screen after a silent install of an intranet-pushed APK fails, choosing its
 * message from the integer state code in the launching intent. A manual-install button is offered
 * only for the generic ERROR state. onCreate runs initView, initData and initListener in that
 * order; initData may already set text on, or close, the views that initView looked up. The static
 * IntranetUpdateApkUtil.isManualInstallationShowing flag is set true in onStart and false in
 * onDestroy. The screen also closes when an ApkInstallResult event with isFinish true is posted on
 * EventBus.
 */
package com.nd.pad.icr.view.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.pad.icr.model.install.ApkInstallResult;
import com.nd.pad.icr.network.intranet.IntranetUpdateApkState;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import de.greenrobot.event.EventBus;

/**
 * 
 * Description: 内网推送Apk，安装失败提示界面
 * 
 */
public class InstallRemindUI extends Activity implements View.OnClickListener {

    private static final LogTag[] TAG_INTRANET_UPDATE = { LogTag.APK_INTRANET_UPDATE };

    /**
     * Value getIntExtra returns when the intent carries no state code; disposeInstallStateCode
     * treats it as nothing to report and finishes at once.
     */
    private static final int DEF_INSTALL_STATE_CODE = -200;

    private TextView mTvInstallFail;

    private Button mBtnManualInstallation;

    private Button mBtnCancelInstall;

    private String apkPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG_INTRANET_UPDATE, "create");
        setContentView(R.layout.activity_apk_install);
        setFinishOnTouchOutside(false); // 点击窗口以外的地方，窗口不消失
        // Width shrinks to the content while height fills the available space, replacing the
        // window size the theme would give.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        initView();
        initData();
        initListener();
    }

    /**
     * Hides the manual-install button by default, so it only appears once disposeInstallStateCode
     * decides the state code allows it.
     */
    private void initView() {
        LogUtils.d(TAG_INTRANET_UPDATE, "initView");
        mTvInstallFail = (TextView) findViewById(R.id.tv_install_fail);
        mBtnManualInstallation = (Button) findViewById(R.id.btn_manual_installation);
        mBtnCancelInstall = (Button) findViewById(R.id.btn_cancel_manual_installation);
        showManualInstallationBtn(false);
    }

    private void initData() {
        LogUtils.d(TAG_INTRANET_UPDATE, "initData");
        // Paired with the unregister in onDestroy; onEventMainThread is the method EventBus calls
        // for this subscriber.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        int installStateCode = intent.getIntExtra(
                "key_app_install_state_code", DEF_INSTALL_STATE_CODE);
        // Stays null if the extra is absent, and is passed unchanged to startManualInstallation
        // when the manual button is pressed.
        this.apkPath = intent.getStringExtra("path_intranet_update_apk");
        disposeInstallStateCode(installStateCode);
    }

    private void initListener() {
        LogUtils.d(TAG_INTRANET_UPDATE, "initListener");
        mBtnManualInstallation.setOnClickListener(this);
        mBtnCancelInstall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the screen; only the manual button first starts the manual install
        // with the stored path.
        int viewId = v.getId();
        if (viewId == R.id.btn_manual_installation) {
            LogUtils.d(TAG_INTRANET_UPDATE, "用户点击了收到安装，开启手动安装apk线程，请稍后");
            IntranetUpdateApkUtil.startManualInstallation(this.apkPath);
            finish();
        } else if (viewId == R.id.btn_cancel_manual_installation) {
            LogUtils.d(TAG_INTRANET_UPDATE, "用户取消手动安装，关闭手动安装提示界面");
            finish();
        }
    }

    /**
     * Maps the state code to a message and button visibility. For example, ERROR shows its text
     * and the manual button, ERROR_STORAGE_INSUFFICIENT shows text with the button hidden, and an
     * unknown code shows an empty message with the button hidden.
     */
    private void disposeInstallStateCode(int stateType) {
        boolean isShowBtn = false;
        LogUtils.d(TAG_INTRANET_UPDATE, "静默安装结果状态码：" + stateType);
        if (DEF_INSTALL_STATE_CODE == stateType) {
            LogUtils.w(TAG_INTRANET_UPDATE, "返回值错误，无需处理，直接关闭");
            // finish only requests closing, so onCreate still goes on to initListener after this
            // returns.
            finish();
        } else {
            String installFailMsg = "";
            if (stateType == IntranetUpdateApkState.ERROR.getStateType()) {
                installFailMsg = getResources().getString(
                        R.string.app_intranet_error_install_fail);
                isShowBtn = true;
            } else if (stateType == IntranetUpdateApkState.ERROR_STORAGE_INSUFFICIENT
                    .getStateType()) {
                installFailMsg = getResources().getString(
                        R.string.app_intranet_error_storage_insufficient);
            } else if (stateType == IntranetUpdateApkState.ERROR_BLACKLIST_APP
                    .getStateType()) {
                installFailMsg = getResources().getString(
                        R.string.app_intranet_error_blacklist);
            } else if (stateType == IntranetUpdateApkState.ERROR_GET_PACKAGEINFO
                    .getStateType()) {
                installFailMsg = getResources().getString(
                        R.string.app_intranet_error_package_info);
            } else if (stateType == IntranetUpdateApkState.ERROR_PARAMETER
                    .getStateType()) {
                installFailMsg = getResources().getString(
                        R.string.app_intranet_error_parameter);
            } else if (stateType == IntranetUpdateApkState.ERROR_NOT_SUPPORT
                    .getStateType()) {
                installFailMsg = getResources().getString(
                        R.string.app_intranet_error_not_support);
            } else {
                LogUtils.w(TAG_INTRANET_UPDATE, "未定义错误，无法提示");
            }
            showMsg(installFailMsg);
            showManualInstallationBtn(isShowBtn);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG_INTRANET_UPDATE, "onStart");
        // The flag stays true while the activity is stopped; it is only cleared in onDestroy.
        IntranetUpdateApkUtil.isManualInstallationShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG_INTRANET_UPDATE, "onDestroy");
        EventBus.getDefault().unregister(this);
        IntranetUpdateApkUtil.isManualInstallationShowing = false;
    }

    /**
     * Top, right and bottom margins of the cancel button always use the default dimension. Only
     * the left margin changes: it uses update_apk_exit_btn_margin_left when the manual button is
     * shown, and the default otherwise.
     */
    private void showManualInstallationBtn(boolean isShow) {
        if (mBtnManualInstallation != null) {
            int marginTop = (int) getResources().getDimension(
                    R.dimen.update_apk_exit_btn_margin_def);
            int marginRight = (int) getResources().getDimension(
                    R.dimen.update_apk_exit_btn_margin_def);
            int marginBottom = (int) getResources().getDimension(
                    R.dimen.update_apk_exit_btn_margin_def);
            int marginLeft = 0;
            if (isShow) {
                LogUtils.w(TAG_INTRANET_UPDATE, "显示手动安装按钮");
                mBtnManualInstallation.setVisibility(View.VISIBLE);
                marginLeft = (int) getResources().getDimension(
                        R.dimen.update_apk_exit_btn_margin_left);
            } else {
                marginLeft = (int) getResources().getDimension(
                        R.dimen.update_apk_exit_btn_margin_def);
                LogUtils.d(TAG_INTRANET_UPDATE, "隐藏手动安装按钮");
                mBtnManualInstallation.setVisibility(View.GONE);
            }
            setCancelInstallBtnMargin(marginLeft, marginTop, marginRight, marginBottom);
        } else {
            LogUtils.w(TAG_INTRANET_UPDATE, "无法显示手动安装按钮，因为mBtnManualInstallation is null");
        }
    }

    private void showMsg(String msg) {
        if (mTvInstallFail != null) {
            mTvInstallFail.setText(msg);
        } else {
            LogUtils.w(TAG_INTRANET_UPDATE, "无法设置手动安装提示信息，mTvInstallFail is null");
        }
    }

    /**
     * Any ApkInstallResult event is logged, but the screen only closes when isFinish is true.
     */
    public void onEventMainThread(ApkInstallResult event) {
        boolean isFinish = event.isFinish();
        LogUtils.d(TAG_INTRANET_UPDATE, "收到关闭界面消息");
        if (isFinish) {
            finish();
        }
    }

    /**
     * The cast requires the cancel button's parent to be a LinearLayout; any other parent type
     * throws ClassCastException here.
     */
    private void setCancelInstallBtnMargin(int left, int top, int right, int bottom) {
        if (this.mBtnCancelInstall != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mBtnCancelInstall.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            this.mBtnCancelInstall.setLayoutParams(lp);
        }
    }

}
