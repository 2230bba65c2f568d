/*
 * Shows a vertical column of three single-line text views holding a student's number, name and
 * group, filled from the current session's user info as soon as the view is built. Text colour and
 * size default to resource values, and layout attributes can override them. setStudentInfo can
 * refresh the texts later, and the boolean setVisibility switches between visible and invisible so
 * the view keeps its place in the layout.
 */
package com.nd.pad.icr.ui.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.ObjectUtils;
import com.nd.pad.smartclass.R;

public class StudentToolBarView extends LinearLayout {

    /**
     * 学号
     */
    private TextView tvNumber;

    /**
     * 姓名
     */
    private TextView tvName;

    /**
     * 分组
     */
    private TextView tvGroup;

    public StudentToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StudentToolBarView(Context context) {
        super(context);

        init(context, null);
    }

    public StudentToolBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LogUtils.d("StudentToolBarView init time:" + System.currentTimeMillis(), true);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int color = context.getResources().getColor(R.color.student_toolbar_font_color);
        float textSize = context.getResources().getDimension(R.dimen.student_toolbar_font_size);

        // 获取自定义属性（颜色、字号）
        if (null != attrs) {
            // Index 0 is read as a colour and index 1 as a dimension from the StudentToolBarView
            // styleable; the resource defaults are kept for any attribute that is not set.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StudentToolBarView);

            color = array.getColor(0, color);
            textSize = array.getDimension(1, textSize);

            // A TypedArray must be recycled after reading because the framework reuses these
            // arrays.
            array.recycle();
        }

        // 设置学号
        tvNumber = new TextView(context);
        tvNumber.setSingleLine(true);
        tvNumber.setGravity(Gravity.CENTER);
        tvNumber.setTextColor(color);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default sp unit
        // would scale the size a second time.
        tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 设置姓名
        tvName = new TextView(context);
        tvName.setSingleLine(true);
        tvName.setGravity(Gravity.CENTER);
        tvName.setTextColor(color);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 设置分组
        tvGroup = new TextView(context);
        tvGroup.setSingleLine(true);
        tvGroup.setGravity(Gravity.CENTER);
        tvGroup.setTextColor(color);
        tvGroup.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // One params object is shared by all three children; with weight 1 each gets an equal
        // share of any spare height in the vertical layout.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        addView(tvNumber, params);
        addView(tvName, params);
        addView(tvGroup, params);
        
        // Runs during construction, so the texts are filled from whatever user info the session
        // holds at inflation time.
        initStudentInfos();
    }
    

    /**
     * 初始化学生信息(姓名, 组名和学号)
     */
    public void initStudentInfos() {
        UserInfo info = ClassroomManager.getInstance().getSessionContext().getUserInfo();
        if (info != null) {
            setStudentInfo(info.getOrgUserCode(), info.getNickName(), info.getGroupName());
        } else {
            // With no user info the texts stay empty until setStudentInfo is called.
            LogUtils.e("userInfo is null, please check ClassroomManager.getInstance().getSessionContext().getUserInfo()");
        }
    }

    /**
     * 设置学号，姓名，分组
     * 
     * @param number 学号
     * @param name 姓名
     * @param group 分组
     */
    public void setStudentInfo(String number, String name, String group) {
        // Each field is handled independently; a value ObjectUtils.isEmpty rejects leaves the
        // earlier text in place rather than clearing it.
        if (!ObjectUtils.isEmpty(number)) {
            tvNumber.setText(number);
        } else {
            LogUtils.e("number is null");
        }

        if (!ObjectUtils.isEmpty(name)) {
            tvName.setText(name);
        } else {
            LogUtils.e("name is null");
        }

        if (!ObjectUtils.isEmpty(group)) {
            tvGroup.setText(group);
        } else {
            LogUtils.e("group is null");
        }
    }

    /**
     * Boolean overload: false uses INVISIBLE rather than GONE, so the column keeps its space in
     * the parent layout.
     */
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }
}
