/*
 * Implements a settings panel that shows the app version, shows version notes from an asset,
 * deletes downloaded and unpacked courseware, toggles the class-time Wi-Fi lock and controls
 * automatic updates. init inflates the layout, builds three dialogs and attaches listeners, and
 * onClick routes taps by view id. Courseware deletion runs in an AsyncTask that checks a stop flag
 * guarded by a read-write lock, and the cancel button sets that flag. Auto-update state is never
 * set locally: get and set requests go out through UpdateUtil, and only the enable_callback
 * broadcast, received after registerReceiver, changes the checkbox.
 */
package com.nd.pad.icr.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.service.wifi.IcrWifiLockHelper;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.CoursewareUpdateManager;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 设置页面
 *
 */
public class SettingView extends RelativeLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tags for most of this class's log calls; the receiver-unregister and Wi-Fi lock logs use
     * their own tags instead.
     */
    private static final LogTag[] TAG = { LogTag.UI, LogTag.UI_SETTING };
    // apk版本信息文件名
    private static final String VERSION_FILE_NAME = "apk_version.txt";
    // 判断清除课件时是否停止
    private boolean mStopCleanCourseware = false;
    // 读写锁 用于判断用户清除课件时 取消操作
    private ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock(false);
    /**
     * Context passed to the constructor, used for dialogs, string lookups, toasts, broadcasts and
     * receiver registration.
     */
    private Context mContext;
    // 版本信息框
    private ExpandDialog mVersionDlg;
    // 取消清理课件框
    private ExpandDialog mClearingCoursewareDlg;
    // 清除课件框
    private ExpandDialog mClearCoursewareDlg;
    // 关闭按钮
    private ImageView mIvClose;
    // 版本信息按钮
    private Button mBtnVersion;
    // 清除课件按钮
    private Button mBtnClearCourseware;
    // 切换帐号按钮
    private Button mBtnChangeAccount;
    // 版本号
    private TextView mTvVerion;
    /**
     * Label whose taps are counted to unlock mCbAutoUpdate; its listener is removed on unlock and
     * restored by resetAutoUpdateState.
     */
    private TextView mTvAutoUpdate;
    /**
     * Shows the auto-update state reported by the callback broadcast; clicking it only sends a set
     * request.
     */
    private CheckBox mCbAutoUpdate;
    // 课堂时间内锁定wifi
    private CheckBox mLockWifiInClassTime;
    /**
     * With 5, the fifth counted tap on the label while the checkbox is disabled enables it.
     */
    private static final int AUTO_UPDATE_ENABLE_THRESHOLD = 5;
    // 计算自动更新文字点击次数(用于打开自动更新)
    private int mUpdateClickCount = 0;
    // 是否获取到更新状态
    private boolean isGetUpdateEnabled = false;
    /**
     * Optional handler for the change-account button; without it the button only hides this view.
     */
    private OnClickListener mOnChangeAccountListener;

    public void setOnChangeAccountListener(OnClickListener listener) {
        this.mOnChangeAccountListener = listener;
    }

    /**
     * Each constructor hands off to init, so the view is built the same way whether created in
     * code or inflated from XML.
     */
    public SettingView(Context context) {
        super(context);
        init(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: findViewById works only after the layout is inflated, and listeners are
     * attached last so that initViewData's setChecked does not fire onCheckedChanged.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.activity_setting, this, true);
        initViewReference();
        initViewData();
        initViewListener();
    }

    /**
     * Builds three dialogs: version notes with one OK button, a clear confirmation with cancel on
     * button 1 and OK on button 2, and a progress dialog whose only button requests cancellation.
     */
    protected void initViewReference() {
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mBtnVersion = (Button) findViewById(R.id.btn_version);
        mBtnClearCourseware = (Button) findViewById(R.id.btn_clear);
        mBtnChangeAccount = (Button) findViewById(R.id.btn_change_account);
        mTvVerion = (TextView) findViewById(R.id.tv_version);
        mTvAutoUpdate = (TextView) findViewById(R.id.tv_auto_update);
        mCbAutoUpdate = (CheckBox) findViewById(R.id.cb_auto_update);
        mLockWifiInClassTime = (CheckBox) findViewById(R.id.cb_lock_wifi_in_class_time);

        // The version dialog's message is not fixed here; onClick sets it from the asset on each
        // show.
        int resStyle = R.style.ExpandDialog;
        int viewId = R.layout.dialog_icr_general_large;
        mVersionDlg = new ExpandDialog(mContext, resStyle, viewId);
        mVersionDlg.setTextGravity4Message(Gravity.START);
        mVersionDlg.setText4Button1(mContext.getString(R.string.text_setting_dlg_ok_btn),
                getResources().getColor(R.color.exit_app_confirm_btn_color));
        mVersionDlg.setOnClickListener4Button1(new VersionDlgClick());

        // One width from the application resources is shared by both courseware dialogs.
        int dlgWidth = (int) AppApplication.getAppContext().getResources()
                .getDimension(R.dimen.setting_dialog_width);
        mClearCoursewareDlg = new ExpandDialog(mContext);
        mClearCoursewareDlg.setWidth(dlgWidth);
        mClearCoursewareDlg.setText4Message(mContext
                .getString(R.string.text_setting_clear_courseware));
        mClearCoursewareDlg.setTextGravity4Message(Gravity.START);
        mClearCoursewareDlg.setText4Button2(mContext.getString(R.string.text_setting_dlg_ok_btn),
                getResources().getColor(R.color.exit_app_confirm_btn_color));
        mClearCoursewareDlg.setOnClickListener4Button2(new ClearCoursewareDlgOkClick());
        mClearCoursewareDlg.setText4Button1(mContext.getString(R.string.text_setting_dlg_cancle_btn),
                getResources().getColor(R.color.exit_app_cancel_btn_color));
        mClearCoursewareDlg.setOnClickListener4Button1(new ClearCoursewareDlgCancleClick());

        // 取消清理课件框
        mClearingCoursewareDlg = new ExpandDialog(mContext);
        // This dialog stays up while ClearCoursewareAsyncTask runs and is dismissed in its
        // onPostExecute.
        mClearingCoursewareDlg.setWidth(dlgWidth);
        mClearingCoursewareDlg.setText4Message(mContext
                .getString(R.string.text_setting_clearing_courseware));
        mClearingCoursewareDlg.setText4Button1(
                mContext.getString(R.string.text_setting_dlg_cancle_btn),
                getResources().getColor(R.color.exit_app_cancel_btn_color));
        mClearingCoursewareDlg.setOnClickListener4Button1(new ClearingDlgCancleClick());
    }

    /**
     * 初始化界面数据
     */
    protected void initViewData() {
        this.mTvVerion.setText(ActivityUtils.getVersionName());
        // Runs before initViewListener, so restoring the saved lock state here does not re-run the
        // Wi-Fi lock processing.
        mLockWifiInClassTime.setChecked(IcrWifiLockHelper.isClassTimeLockEnabled());

        // Marks the update state as unknown, so the next enable_callback only records it and shows
        // no toast.
        isGetUpdateEnabled = false;
    }

    /**
     * 重新获取更新状态
     */
    public void getGetUpdateEnabled() {
        // Resetting the flag first makes the reply to this request count as a first callback, so
        // refreshing shows no toast.
        isGetUpdateEnabled = false;
        UpdateUtil.sendBroadcastGetEnable(mContext);
    }

    /**
     * The lock-Wi-Fi box uses a checked-change listener, while the auto-update box uses onClick so
     * that its toggle can be undone before any state is sent.
     */
    protected void initViewListener() {
        this.mIvClose.setOnClickListener(this);
        this.mBtnVersion.setOnClickListener(this);
        this.mBtnChangeAccount.setOnClickListener(this);
        this.mBtnClearCourseware.setOnClickListener(this);
        mTvAutoUpdate.setOnClickListener(this);
        mCbAutoUpdate.setOnClickListener(this);
        mLockWifiInClassTime.setOnCheckedChangeListener(this);
    }

    /**
     * Only enable_callback is filtered; the receiver must be registered before sending get or set
     * requests, or their answers are lost.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nd.pad.icr.service.update.enable_callback");

        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; catching it
     * lets callers call this unconditionally.
     */
    public void unRegisterReceiver() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // The expected not-registered case is logged at debug level, and any other message as
            // a warning.
            if (e.getMessage().contains("Receiver not registered")) {
                LogUtils.d("Receiver not registered", LogTag.APP_UPDATE);
            } else {
                LogUtils.w(e.getMessage(), LogTag.APP_UPDATE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();// 按钮
        // Closing resets the hidden auto-update unlock, hides the panel and dismisses any open
        // dialog.
        if (viewId == R.id.iv_close) {
            resetAutoUpdateState();

            setVisibility(View.GONE);
            onFinish();

        } else if (viewId == R.id.btn_version) {
            if (this.mVersionDlg != null) {
                // The notes are read again on each click, and readVersionInfo returns an empty
                // string on IOException, which falls through to the no-info text.
                String versionInfo = readVersionInfo();
                if (StringUtils.isNotBlank(versionInfo)) {
                    mVersionDlg.setText4Message(versionInfo);
                } else {
                    mVersionDlg.setText4Message(mContext
                            .getString(R.string.text_setting_version_dlg_no_info));
                }

                if (!mVersionDlg.isShowing()) {
                    mVersionDlg.show();
                }
            }
        } else if (viewId == R.id.btn_clear) {
            // 显示清除课件提示框
            if (mClearCoursewareDlg != null && !mClearCoursewareDlg.isShowing()) {
                mClearCoursewareDlg.show();
            }
        } else if (viewId == R.id.btn_change_account) {
            // The listener receives the clicked button view.
            if (mOnChangeAccountListener != null) {
                mOnChangeAccountListener.onClick(v);
            } else {
                setVisibility(View.GONE);
            }
        } else if (viewId == R.id.tv_auto_update) {
            // Until a callback has reported the state, taps do not count: a new get request is
            // sent and a failure toast is shown.
            if (!isGetUpdateEnabled) {
                // 没有获取到更新状态，尝试再次请求获取更新状态
                UpdateUtil.sendBroadcastGetEnable(mContext);
                ActivityUtils.showToast(mContext, mContext.getString(R.string.text_setting_auto_update_set_failed));
                return;
            }
            updateAutoUpdateClickState();
        } else if (viewId == R.id.cb_auto_update) {
            // 先恢复checkbox的状态，等更新状态回调后再修改
            boolean isChecked = mCbAutoUpdate.isChecked();
            // The click has already toggled the box, so this reverts it. For example, clicking an
            // unchecked box gives isChecked true, the box returns to unchecked, true is sent, and
            // a callback with enable true checks it.
            mCbAutoUpdate.setChecked(!isChecked);
            UpdateUtil.sendBroadcastSetEnable(mContext, isChecked);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only mLockWifiInClassTime is registered with this listener.
        if (buttonView == mLockWifiInClassTime) {
            // The flag is stored first so that checkAndProcess applies the new setting at once;
            // the repeating check then starts or stops to match.
            IcrWifiLockHelper.setIsClassTimeLockEnabled(isChecked);
            IcrWifiLockHelper.checkAndProcess(mContext);

            if (isChecked) {
                IcrWifiLockHelper.startRepeatCheck(mContext);
                LogUtils.d("\u542f\u7528\u81ea\u52a8\u9501\u5b9aWifi", LogTag.LOCK_WIFI);
            } else {
                IcrWifiLockHelper.stopRepeatCheck(mContext);
                LogUtils.d("\u7981\u7528\u81ea\u52a8\u9501\u5b9aWifi", LogTag.LOCK_WIFI);
            }
        }
    }

    /**
     * Sets the tap count to zero; if the checkbox was unlocked, it is disabled again and the label
     * listener removed at unlock is reattached.
     */
    private void resetAutoUpdateState() {
        mUpdateClickCount = 0;
        if (mCbAutoUpdate.isEnabled()) {
            mCbAutoUpdate.setEnabled(false);
            mTvAutoUpdate.setOnClickListener(this);
        }
    }

    /**
     * Example: starting from 0 with the checkbox disabled, five taps raise the count to 5, which
     * reaches the threshold, enables the box, detaches the label listener so that later taps do
     * nothing, and shows a toast.
     */
    private void updateAutoUpdateClickState() {
        if (!mCbAutoUpdate.isEnabled()) {
            mUpdateClickCount++;
            if (mUpdateClickCount >= AUTO_UPDATE_ENABLE_THRESHOLD) {
                mCbAutoUpdate.setEnabled(true);
                mTvAutoUpdate.setOnClickListener(null);
                ActivityUtils.showToast(mContext, mContext.getString(R.string.text_setting_auto_update_cb_enabled));
            }
        }
    }

    /**
     * 读取version_file_name文件内的内容
     *
     * @return the result read from version_file_name
     */
    private String readVersionInfo() {
        // Stays empty if opening or reading the asset throws IOException.
        String readString = "";
        try {
            InputStream myInput = AppApplication.getAppContext().getAssets()
                    .open(VERSION_FILE_NAME);
            // The buffer is sized from available() and filled by one read; reaching end of stream
            // is only logged.
            int length = myInput.available();
            byte[] buffer = new byte[length];
            if (myInput.read(buffer) == -1) {
                LogUtils.d(TAG, "\u5df2\u7ecf\u8bfb\u53d6\u5230\u6587\u4ef6\u672b\u5c3e");
            }
            myInput.close();
            // The asset bytes are decoded as GB2312.
            readString = new String(buffer, "GB2312");
        } catch (IOException e) {
            LogUtils.e(TAG, "\u8bfb\u53d6apk\u7248\u672c\u5c65\u5386\u51fa\u9519", e);
        }

        return readString;
    }

    /**
     * 清理课件
     */
    private void clearCourseware() {
        // Collects the entries to delete; with none, the progress dialog is closed and the
        // finished toast shown at once without starting a task.
        LogUtils.d(TAG, "\u6e05\u7406\u8bfe\u4ef6\u5305\u548c\u5df2\u7ecf\u89e3\u538b\u7684\u8bfe\u4ef6");
        List<File> needClearFileList = getNeedClearFileList();
        if (needClearFileList != null && needClearFileList.size() > 0) {
            try {
                // Clears any stop request left by an earlier cancelled run before the new task
                // starts reading the flag.
                mReadWriteLock.writeLock().lock();
                mStopCleanCourseware = false;
            } finally {
                mReadWriteLock.writeLock().unlock();
            }

            new ClearCoursewareAsyncTask(needClearFileList).execute();
        } else {
            LogUtils.d(TAG, "\u6ca1\u6709\u8981\u6e05\u7406\u7684\u76ee\u5f55");
            if (mClearingCoursewareDlg.isShowing()) {
                mClearingCoursewareDlg.dismiss();
            }
            ActivityUtils.showToast(mContext, mContext.getString(R.string.text_setting_clearing_finish));
        }
    }

    /**
     * 获得h5和download下所有需要清理的目录
     */
    private List<File> getNeedClearFileList() {
        // Gathers the children of the download and h5 courseware directories, not the directories
        // themselves; a missing directory is logged and skipped.
        File[] files;
        File file;
        List<File> needClearFileList = new LinkedList<File>();

        // 把download下的课件目录加入要清理课件目录列表
        file = new File(PathConf.COURSEWARE_DOWNLOAD_DIR);
        if (file.exists()) {
            files = file.listFiles();
            needClearFileList.addAll(Arrays.asList(files));
        } else {
            LogUtils.d(TAG, "Download\u76ee\u5f55\u4e0d\u5b58\u5728");
        }

        // 把h5下的课件目录加入要清理课件目录列表
        file = new File(PathConf.COURSEWARE_DIR);
        if (file.exists()) {
            files = file.listFiles();
            needClearFileList.addAll(Arrays.asList(files));

            // 排除h5/player_student目录
            for (File entry : needClearFileList) {
                if (entry.getName().equals("player_student")) {
                    LogUtils.d(TAG, "\u6392\u9664\u76ee\u5f55player_student");
                    needClearFileList.remove(entry);
                    break;
                }
            }
        } else {
            LogUtils.d(TAG, "h5\u76ee\u5f55\u4e0d\u5b58\u5728");
        }

        return needClearFileList;
    }

    /**
     * 关闭弹出框
     */
    public void onFinish() {
        if (mVersionDlg != null && mVersionDlg.isShowing()) {
            mVersionDlg.dismiss();
        }

        if (mClearCoursewareDlg != null && mClearCoursewareDlg.isShowing()) {
            mClearCoursewareDlg.dismiss();
        }

        if (mClearingCoursewareDlg != null && mClearingCoursewareDlg.isShowing()) {
            mClearingCoursewareDlg.dismiss();
        }
    }

    /**
     * 关闭版本信息对话框的监听
     *
     */
    private class VersionDlgClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismisses the version dialog.
            if (mVersionDlg.isShowing()) {
                mVersionDlg.dismiss();
            }
        }
    }

    /**
     * 清除课件对话框取消按钮动作
     *
     */
    private class ClearCoursewareDlgCancleClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismisses the confirmation without clearing anything.
            if (mClearCoursewareDlg.isShowing()) {
                mClearCoursewareDlg.dismiss();
            }
        }
    }

    /**
     * 清除课件对话框确定按钮动作
     *
     */
    private class ClearCoursewareDlgOkClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts only while the confirmation is showing and the progress dialog is not, so
            // repeated taps cannot start a second task.
            if (mClearCoursewareDlg.isShowing()) {
                mClearCoursewareDlg.dismiss();
                if (!mClearingCoursewareDlg.isShowing()) {
                    // Re-enables the cancel button, which a previous cancel left disabled.
                    mClearingCoursewareDlg.setButton1Enabled(true);
                    mClearingCoursewareDlg.show();

                    clearCourseware();
                }
            }
        }
    }

    /**
     * 取消清理按钮动作
     *
     */
    private class ClearingDlgCancleClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Disabling the button blocks repeat taps; the flag is set under the write lock, and
            // the task reads it before each entry, so the entry being deleted finishes first.
            mClearingCoursewareDlg.setButton1Enabled(false);
            try {
                mReadWriteLock.writeLock().lock();
                LogUtils.d(TAG, "\u7528\u6237\u53d6\u6d88\u6e05\u7406\u8bfe\u4ef6");
                mStopCleanCourseware = true;
            } finally {
                mReadWriteLock.writeLock().unlock();
            }

        }
    }

    /**
     * 清理课件线程
     *
     */
    private class ClearCoursewareAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Top-level entries to delete, fixed when the task is created.
         */
        private List<File> mFileList;

        public ClearCoursewareAsyncTask(List<File> fileList) {
            this.mFileList = fileList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Becomes true once a cancel is seen; it then stays true and also skips clearing the
            // update records below.
            boolean isBreak = false;
            if (mFileList != null && mFileList.size() > 0) {
                for (File file : mFileList) {
                    try {
                        // The read lock is held only to read the flag, never during deletion, so
                        // cancel is not blocked while a large directory is removed.
                        mReadWriteLock.readLock().lock();
                        if (mStopCleanCourseware) {
                            isBreak = true;
                        }
                    } finally {
                        mReadWriteLock.readLock().unlock();
                    }

                    if (isBreak) {
                        // 有效退出
                        break;
                    }

                    // Directories go through FileUtils.deleteDirectory and files through
                    // deleteFile; a failure is logged and the loop continues with the next entry.
                    if (file.isDirectory()) {
                        LogUtils.d(TAG, "\u5220\u9664\u76ee\u5f55\uff1a" + file.getAbsolutePath());
                        boolean result = FileUtils.deleteDirectory(file.getAbsolutePath());
                        LogUtils.d(TAG, "\u5220\u9664\u76ee\u5f55 \u7ed3\u679c:" + result);
                    } else {
                        try {
                            LogUtils.d(TAG, "\u5220\u9664\u6587\u4ef6\uff1a" + file.getAbsolutePath());
                            FileUtils.deleteFile(file);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "\u5220\u9664\u6587\u4ef6\u5931\u8d25", e);
                        }
                    }
                }
            }
            // Update records are cleared only when every entry was walked without a cancel.
            if (!isBreak) {
                LogUtils.d(TAG, "\u6e05\u7406\u8bfe\u4ef6\u66f4\u65b0\u8bb0\u5f55");
                CoursewareUpdateManager.clearUpdataData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after both full and cancelled runs, so the finished toast also
            // appears after a cancel.
            if (mClearingCoursewareDlg.isShowing()) {
                mClearingCoursewareDlg.dismiss();
            }

            ActivityUtils.showToast(mContext, mContext.getString(R.string.text_setting_clearing_finish));
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is logged and ignored.
            if (intent == null) {
                LogUtils.d(TAG, "intent is null");
                return;
            }

            String action = intent.getAction();
            if ("com.nd.pad.icr.service.update.enable_callback".equals(action)) {
                // A missing update_enable extra is read as disabled.
                final boolean enable = intent.getBooleanExtra("update_enable", false);
                LogUtils.d(TAG, "\u66f4\u65b0\u72b6\u6001\u56de\u8c03 \uff1a" + enable);

                // 放到主线程处理
                SettingView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first callback after initViewData only records that the state is
                        // known, so opening the page shows no toast. A later callback toasts the
                        // new state while this page shows (it answers the page's own set request,
                        // not another screen's get). In both cases the checkbox follows enable.
                        if (!isGetUpdateEnabled) {
                            isGetUpdateEnabled = true;
                        } else if (isShown()) {
                            // 提示自动更新开关已设置成功，进入用户界面时不提示
                            int textResIdRemind = enable ? R.string.text_setting_auto_update_enabled : R.string.text_setting_auto_update_disabled;
                            Context mcontext = AppApplication.getAppContext();
                            ActivityUtils.showToast(mcontext, mcontext.getString(textResIdRemind));
                        }
                        // 修改checkbox的状态
                        mCbAutoUpdate.setChecked(enable);
                    }
                });

            }
        }

    };
}
