/*
 * Shows a status dialog while class state is being synced after startup or a reconnect, and runs a
 * 15-second countdown during which both buttons stay disabled. A caller starts the wait with
 * showClassStateSynDialog(false); each one-second tick refreshes the same dialog, and when the
 * countdown ends it switches to timeout text and enables Retry and Exit. Calling
 * showClassStateSynDialog(true) skips the wait and shows the timeout state at once. Retry posts
 * "ConfirmRetry" and Exit posts "Logout" through UIManager. hideClassStateSynDialog or release end
 * the wait, and release also drops the Activity reference.
 */
package com.nd.pad.icr.view.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.smartclass.R;

import java.util.Date;

/**
 * 启动后和重连查询课堂信息，对话框显示辅助类
 */
public class ClassStateSynDialogHelper {
    /**
     * Length of the wait in milliseconds, used both as the countdown length and as the value the
     * timer Date is reset to.
     */
    private static final int maxWait = 15000;//毫秒
    /**
     * Holds the remaining milliseconds: it is set on each tick and reset to maxWait when a new
     * wait begins.
     */
    private final Date timer = new Date(maxWait);
    private Activity activity;
    private ExpandDialog mClassStateSynDialog;
    /**
     * Fires onTick roughly every 1000 ms on the thread that started it and onFinish after maxWait,
     * so 15 ticks at most come before the timeout state.
     */
    private CountDownTimer mTimeOutTimer = new CountDownTimer(maxWait, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            timer.setTime(millisUntilFinished);
            String info = activity.getString(R.string.class_state_syn_dlg_text);
            // Passing false keeps both buttons disabled while the countdown is still running.
            showClassStateSynDialog(info, false);
        }

        @Override
        public void onFinish() {
            String info = activity.getString(R.string.class_state_syn_dlg_timeout_text);
            showClassStateSynDialog(info, true);
        }
    };

    /**
     * The Activity supplies strings, colours and the dialog context, and every show path reads it,
     * so shows must happen before release.
     */
    public ClassStateSynDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public synchronized void release() {
        hideClassStateSynDialog();
        activity = null;
    }

    /**
     * 显示课堂状态同步提示
     */
    public synchronized void showClassStateSynDialog(boolean isClickable) {
        String info;
        if (!isClickable) {
            // Resets the stored remaining time, then restarts the countdown so a new wait always
            // runs the full 15 seconds.
            timer.setTime(maxWait);
            info = activity.getString(R.string.class_state_syn_dlg_text);
            mTimeOutTimer.start();
        } else {
            // Cancelling first stops a pending tick from later reverting the dialog to disabled
            // buttons.
            mTimeOutTimer.cancel();
            info = activity.getString(R.string.class_state_syn_dlg_timeout_text);
        }
        showClassStateSynDialog(info, isClickable);
    }

    /**
     * If the dialog is already visible, only the message, button colours and enabled state change,
     * and the click listeners set on the first show are kept. Otherwise the dialog is created
     * once, reused on later calls, given fresh listeners and shown.
     */
    protected synchronized void showClassStateSynDialog(String text, boolean buttonClickable) {
        if (isClassStateSynDialogShown()) {
            mClassStateSynDialog.setText4Message(text);

            // Buttons use the confirm colour when clickable and the disabled colour otherwise, so
            // their look always matches the enabled state set next.
            mClassStateSynDialog.setText4Button1(activity.getString(R.string.retry), buttonClickable ? activity.getResources().getColor(R.color.exit_app_confirm_btn_color) : activity.getResources().getColor(R.color.exit_app_confirm_btn_disabled_color));
            mClassStateSynDialog.setButton1Enabled(buttonClickable);
            mClassStateSynDialog.setText4Button2(activity.getString(R.string.confirm_to_exit_icr), buttonClickable ? activity.getResources().getColor(R.color.exit_app_confirm_btn_color) : activity.getResources().getColor(R.color.exit_app_confirm_btn_disabled_color));
            mClassStateSynDialog.setButton2Enabled(buttonClickable);
        } else {
            if (mClassStateSynDialog == null) {
                mClassStateSynDialog = new ExpandDialog(activity);
            }
            mClassStateSynDialog.setText4Message(text);

            mClassStateSynDialog.setText4Button1(activity.getString(R.string.retry), buttonClickable ? activity.getResources().getColor(R.color.exit_app_confirm_btn_color) : activity.getResources().getColor(R.color.exit_app_confirm_btn_disabled_color));
            mClassStateSynDialog.setOnClickListener4Button1(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClassStateSynDialog.dismiss();
                    UIManager.getInstance().sendMessage(MessageFactory.createMessage("ConfirmRetry"));
                }
            });
            mClassStateSynDialog.setButton1Enabled(buttonClickable);
            mClassStateSynDialog.setText4Button2(activity.getString(R.string.confirm_to_exit_icr), buttonClickable ? activity.getResources().getColor(R.color.exit_app_confirm_btn_color) : activity.getResources().getColor(R.color.exit_app_confirm_btn_disabled_color));
            mClassStateSynDialog.setOnClickListener4Button2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClassStateSynDialog.dismiss();
                    UIManager.getInstance().sendMessage(MessageFactory.createMessage("Logout"));
                }
            });
            mClassStateSynDialog.setButton2Enabled(buttonClickable);
            mClassStateSynDialog.show();

        }
    }

    /**
     * 关闭同步状态提示框
     */
    public synchronized void hideClassStateSynDialog() {
        // The timer is cancelled before dismissing, because a later tick would call show again and
        // reopen the dialog.
        mTimeOutTimer.cancel();
        if (isClassStateSynDialogShown())
            mClassStateSynDialog.dismiss();
    }

    /**
     * 课堂同步状态提示框已经显示？
     */
    private synchronized boolean isClassStateSynDialogShown() {
        // False both before the first show (the dialog is null) and after a dismiss.
        return mClassStateSynDialog != null && mClassStateSynDialog.isShowing();
    }
}
