/*
 * A toast-like popup that shows one text line in white on a rounded background, built on
 * ExpandPopupWindow with auto-dismiss turned on. The constructor creates the text view, sizes and
 * pads it from dimension resources and installs it as the whole content. The setters restyle that
 * same view, and checkGravity swaps its background by position.
 */
package com.nd.pad.icr.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.nd.component.popupwindow.ExpandPopupWindow;
import com.nd.pad.smartclass.R;

public class ToastPopupWindow extends ExpandPopupWindow {

    private TextView mMessageView;

    public ToastPopupWindow(Context context) {
        super(context);
        setAutoDismiss(true);
        setBackgroundDrawable(null);
        Resources resources = context.getResources();
        mMessageView = new TextView(context);
        // COMPLEX_UNIT_PX applies the dimension's pixel value as is; setTextSize(int) below
        // instead uses TextView's default unit, scaled pixels.
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.toast_style_dialog_text_size));
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setBackgroundResource(R.drawable.shape_round_toast_background);

        int paddingHorizontal = resources.getDimensionPixelSize(R.dimen.toast_style_dialog_padding_horizontal);
        int paddingVertical = resources.getDimensionPixelSize(R.dimen.toast_style_dialog_padding_vertical);
        setPadding4Title(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        setContentView(mMessageView);
    }

    public void setPadding4Title(final int left, final int top, final int right, final int bottom) {
        mMessageView.setPadding(left, top, right, bottom);
    }

    public void setTitle(final String title) {
        mMessageView.setText(title);
    }

    public void setBackground(int background) {
        mMessageView.setBackgroundResource(background);
    }

    public void setTextSize(int size) {
        mMessageView.setTextSize(size);
    }

    @Override
    protected void checkGravity(int gravity) {
        super.checkGravity(gravity);
        // Only the exact END|BOTTOM combination picks the tip drawable, and RIGHT|BOTTOM does not
        // match it. Any other gravity restores the rounded background, replacing whatever
        // setBackground set earlier.
        if (gravity == (Gravity.END | Gravity.BOTTOM)) {
            mMessageView.setBackgroundResource(R.drawable.tip);
        } else {
            mMessageView.setBackgroundResource(R.drawable.shape_round_toast_background);
        }
    }

    @Override
    public void showAtScreen(Activity activity) {
        super.showAtScreen(activity);
    }
}
