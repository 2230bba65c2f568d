/*
 * Shows one download progress notification built from a custom layout, under a fixed package-name
 * tag and id, so each notify replaces the previous one. createNotification stores the title and
 * posts the notification. setProgress updates the percentage label and bar, and rebuilds the
 * notification from the stored title if it has been cancelled. cancelNotification removes the
 * notification and clears the reference to it.
 */
package com.nd.pad.icr.service.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nd.pad.smartclass.R;

/**
 * 下载通知管理
 */
public class DownloadNotificationMgr {
    /** 下载通知的标识 */
    private static final int DOWNLOAD_NOTIFICATION_ID = 1000001;
    /**
     * Titles longer than twice this value are shortened in createNotification.
     */
    private int MAX_TITLE_HALF_LENGTH = 13;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private String mPackageName;
    private Context mContext;
    private String mTitle;

    public DownloadNotificationMgr(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        mPackageName = mContext.getPackageName();
    }

    /**
     *  创建通知
     * @param title
     */
    public void createNotification(String title) {
        this.mTitle = title;
        // Removes any notification still shown before the new one is built.
        cancelNotification();
        mNotification = new Notification();
        mNotification.icon = android.R.drawable.stat_sys_download;
        mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.view_download_notification);

        String txtTitle = title;
        // A title longer than 26 characters keeps its first 13 and last 13 characters around an
        // ellipsis, so a 30-character title becomes 29 characters.
        if (!TextUtils.isEmpty(title) && title.length() > (MAX_TITLE_HALF_LENGTH << 1)) {
            txtTitle = title.substring(0, MAX_TITLE_HALF_LENGTH) + "..."
                    + title.substring(title.length() - 13, title.length());
        }

        mNotification.contentView.setTextViewText(R.id.txt_title, txtTitle);
        mNotificationManager.notify(mPackageName, DOWNLOAD_NOTIFICATION_ID, mNotification);
    }

    public void setProgress(int progress) {
        // After cancelNotification has cleared the notification, a stored title lets this call
        // recreate it; with no title, the update is dropped.
        if (mNotification == null || mNotification.contentView == null) {
            if (TextUtils.isEmpty(mTitle)) {
                return;
            }
            createNotification(mTitle);
        }

        mNotification.contentView.setTextViewText(R.id.txt_progress, String.valueOf(progress) + "%");
        // progress is treated as a percentage of 100 for both the label and the bar.
        mNotification.contentView.setProgressBar(R.id.download_progressbar, 100, progress, false);
        mNotificationManager.notify(mPackageName, DOWNLOAD_NOTIFICATION_ID, mNotification);
    }

    public void cancelNotification() {
        if (mNotification != null) {
            // The cancel uses the same tag and id as notify so it matches the posted notification.
            mNotificationManager.cancel(mPackageName, DOWNLOAD_NOTIFICATION_ID);
            mNotification = null;
        }
    }
}
