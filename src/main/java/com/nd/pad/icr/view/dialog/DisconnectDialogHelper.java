/*
 * Shows a disconnect dialog with a 15-second countdown, displayed as mm:ss, during which its
 * single exit button is disabled. showDisconnectDialog() starts the timer, each tick rewrites the
 * message with the remaining time, and when the timer finishes it shows timeout text and enables
 * the button. Pressing the button dismisses the dialog and posts "ConfirmExit" through UIManager.
 * hideDisconnectDialog and release cancel the countdown and close the dialog.
 */
package com.nd.pad.icr.view.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.smartclass.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 断开连接对话框显示辅助类
 */
public class DisconnectDialogHelper {
    private static final long maxWait = 15000;//毫秒
    private Activity activity;
    private ExpandDialog mDisconnectDialog;
    private CountDownTimer mDisconnectTimer = new CountDownTimer(maxWait, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining milliseconds into the message, for example 9000 gives "00:09".
            String info = activity.getString(R.string.student_disconnect_hint,formatTime(millisUntilFinished));
            showDisconnectDialog(info, false);
        }

        @Override
        public void onFinish() {
            String info = activity.getString(R.string.student_disconnect_time_out_hint);
            showDisconnectDialog(info, true);
        }
    };

    public DisconnectDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public synchronized void release() {
        hideDisconnectDialog();
        activity = null;
    }

    /**
     * 显示断开连接提示
     */
    public synchronized void showDisconnectDialog() {
        String info;
        // The first message shows the full wait ("00:15") without waiting for the first tick.
        info = activity.getString(R.string.student_disconnect_hint, formatTime(maxWait));
        mDisconnectTimer.start();
        showDisconnectDialog(info, false);
    }

    /**
     * If the dialog is already visible, only the message and the button colour and state change.
     * Otherwise the dialog is created once, reused on later calls, given its listener and shown.
     */
    protected synchronized void showDisconnectDialog(String text, boolean buttonClickable) {
        if (isDisconnectDialogShown()) {
            mDisconnectDialog.setText4Message(text);

            mDisconnectDialog.setText4Button1(activity.getString(R.string.confirm_to_exit_icr), buttonClickable ? activity.getResources().getColor(R.color.exit_app_confirm_btn_color) : activity.getResources().getColor(R.color.exit_app_confirm_btn_disabled_color));
            mDisconnectDialog.setButton1Enabled(buttonClickable);
        } else {
            if (mDisconnectDialog == null) {
                mDisconnectDialog = new ExpandDialog(activity);
            }
            mDisconnectDialog.setText4Message(text);
            mDisconnectDialog.setText4Button1(activity.getString(R.string.confirm_to_exit_icr), buttonClickable ? activity.getResources().getColor(R.color.exit_app_confirm_btn_color) : activity.getResources().getColor(R.color.exit_app_confirm_btn_disabled_color));

            mDisconnectDialog.setOnClickListener4Button1(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDisconnectDialog.dismiss();
                    UIManager.getInstance().sendMessage(MessageFactory.createMessage("ConfirmExit", ""));
                }
            });
            mDisconnectDialog.setButton1Enabled(buttonClickable);
            mDisconnectDialog.show();

        }
    }

    /**
     * 关闭断开连接提示框
     */
    public synchronized void hideDisconnectDialog() {
        // The timer is cancelled first, because a later tick would otherwise show the dialog
        // again.
        mDisconnectTimer.cancel();
        if (isDisconnectDialogShown())
            mDisconnectDialog.dismiss();
    }

    /**
     * 断开连接提示框已经显示？
     */
    private synchronized boolean isDisconnectDialogShown() {
        return mDisconnectDialog != null && mDisconnectDialog.isShowing();
    }
    /**
     * Splits milliseconds into whole minutes and leftover seconds, so 75000 gives 1 minute, 75 −
     * 60 = 15 seconds, and "01:15". Fractional seconds are truncated, and unboxing a null argument
     * throws NullPointerException.
     */
    public static String formatTime(Long time) {
        final Long min = TimeUnit.MILLISECONDS.toMinutes(time);
        final Long sec = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
        final String result = String.format(Locale.US,"%02d:%02d", min, sec);
        return result;
    }
}
