/*
 * Builds the overlay shown while courseware is transferred: a background colour, a listen icon
 * centred in the view, and a student toolbar inflated from a layout and placed at the right edge,
 * halfway down. Every constructor goes through the same setup method, so the children exist
 * however the view is created.
 */
package com.nd.pad.icr.ui.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.pad.smartclass.R;

/**
 * 课件传输时的显示View
 *
 */
public class CoursewareTransferView extends RelativeLayout {

    /**
     * 学生信息
     */
    private StudentToolBarView mStb;

    /**
     * 监听图标
     */
    private ImageView ivListen;

    public CoursewareTransferView(Context context) {
        super(context);
        
        // attrs is null here, but the setup method does not read it, so only the context affects
        // the result.
        init(context, null);
    }

    public CoursewareTransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }

    public CoursewareTransferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 初始化背景
        setBackgroundResource(R.color.coursewaredisplay_lockview_background);

        // 初始化监听图标
        ivListen = new ImageView(context);
        ivListen.setImageResource(R.drawable.studenttoolbar_listen);
        // 设置位置
        LayoutParams ivParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon is added first, so if the two children overlap, the toolbar added later draws
        // on top of it.
        ivParams.addRule(CENTER_IN_PARENT);
        this.addView(ivListen, ivParams);
        
        // 初始化StudentToolBarView
        mStb = (StudentToolBarView) LayoutInflater.from(context).inflate(R.layout.view_studenttoolbar, null);
        // 设置位置
        LayoutParams stbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The toolbar is inflated without a parent, so these two RelativeLayout rules are what
        // place it, together pinning it to the right edge at vertical centre.
        stbParams.addRule(CENTER_VERTICAL);
        stbParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mStb, stbParams);
    }
}
