/*
 * Shows an exit confirmation dialog with Cancel and Confirm buttons; Confirm closes the dialog and
 * posts "ConfirmExit" through UIManager. Showing again while the dialog is visible does nothing.
 * All entry points synchronize on the helper, and release closes the dialog and drops the
 * Activity.
 */
package com.nd.pad.icr.view.dialog;

import android.app.Activity;
import android.view.View;

import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.smartclass.R;

public class ExitAppDialogHelper {

    /**
     * 退出对话框
     */
    private ExpandDialog exitAppDialog;
    private Activity activity;

    /**
     * The Activity supplies strings, colours and the dialog context, so the dialog can only be
     * shown before release.
     */
    public ExitAppDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public synchronized void release(){
        dismissExitAppDialog();
        activity = null;
    }
    /**
     * 关闭退出提示框
     */
    public synchronized void dismissExitAppDialog() {
        if (isExitAppDialogShow()) {
            // Clearing the reference after dismissing makes the next show build a new dialog; the
            // Cancel button dismisses without clearing it, so that instance gets reused and
            // reconfigured.
            exitAppDialog.dismiss();
            exitAppDialog = null;
        }
    }

    /**
     * 返回退出提示框显示状态
     */
    public synchronized boolean isExitAppDialogShow() {
        if (exitAppDialog != null && exitAppDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示退出提示框
     */
    public synchronized void showExitAppDialog() {
        // Does nothing while the dialog is visible. Otherwise the text and listeners are set again
        // before each show, so a reused dialog is always fully configured.
        if (exitAppDialog == null || !exitAppDialog.isShowing()) {
            if (exitAppDialog == null) {
                exitAppDialog = new ExpandDialog(activity);
            }
            exitAppDialog.setText4Message(activity.getString(R.string.exit_app_hint));
            exitAppDialog.setText4Button1(activity.getString(R.string.cancel_exit), activity.getResources().getColor(R.color.exit_app_cancel_btn_color));
            exitAppDialog.setOnClickListener4Button1(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAppDialog.dismiss();
                }
            });
            exitAppDialog.setText4Button2(activity.getString(R.string.confirm_exit), activity.getResources().getColor(R.color.exit_app_confirm_btn_color));
            exitAppDialog.setOnClickListener4Button2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAppDialog.dismiss();
                    UIManager.getInstance().sendMessage(MessageFactory.createMessage("ConfirmExit", ""));
                }
            });
            exitAppDialog.show();
        }
    }
}
