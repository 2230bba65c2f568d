/*
 * A horizontal progress bar whose inner view's width is set to a share of this layout's current
 * width. initViews inflates the bar layout to fill the frame and starts at zero. setProgress then
 * recomputes the inner width each time it is called.
 */
package com.nd.pad.icr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.pad.icr.utils.DisplayUtil;
import com.nd.pad.smartclass.R;

/**
 * 自定义进度条 ，该bar支持显示进度值， 范围[0,100]
 * 注： bar的base宽度为parent的宽度
 */
public class UpdateProgressBar extends FrameLayout {

    /**
     * 最小的进度宽度，值为 35 dp
     */
    private static final int MIN_PROGRESS_WIDTH = 35;

    private View mProgressView;

    public UpdateProgressBar(final Context context) {
        super(context);
        initViews(context);
    }

    public UpdateProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UpdateProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
        mProgressView = view.findViewById(R.id.progress_view);
        setProgress(0);
    }

    /**
     * 设置当前进度，范围[0,100]
     * @param progress 进度值
     */
    public void setProgress(final int progress) {
        // Reads the laid-out width at call time, so calls before layout, including the one from
        // initViews, give width 0. Example: width 400 and progress 3 give 12, which is raised to
        // the 35 dp minimum in pixels; progress 50 gives 200. Values outside [0,100] are not
        // clamped.
        int baseWidth = getWidth();
        double progressPercent = ((double) progress) / 100;
        int progressWidth = (int) (baseWidth * progressPercent);

        ViewGroup.LayoutParams layoutParams = mProgressView.getLayoutParams();
        if (progressWidth == 0) {
            layoutParams.width = 0;
        } else {
            int minPrgressWidth = DisplayUtil.dip2px(getContext(), MIN_PROGRESS_WIDTH);
            layoutParams.width = Math.max(minPrgressWidth, progressWidth);
        }
        mProgressView.setLayoutParams(layoutParams);
    }
}
