/*
 * A general-purpose dialog with a message text, an optional image and up to three buttons, built
 * from a default or caller-supplied layout. The constructor looks up the child views once and
 * registers the dialog itself as the click listener of every button. onClick then routes each
 * click to the listener stored for that button. Most setters return the dialog so calls can be
 * chained, and reset() empties the texts and hides the first two buttons so the same instance can
 * be filled again.
 */
package com.nd.pad.icr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.utils.ImageCacheUtil;
import com.nd.pad.smartclass.R;

/**
 * Dialog 基类
 */
public class ExpandDialog extends Dialog implements View.OnClickListener {

    private TextView mMessageTextView;
    private ImageView mMessageImage;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;

    private View.OnClickListener mButton1ClickListener;
    private View.OnClickListener mButton2ClickListener;
    private View.OnClickListener mButton3ClickListener;
    /**
     * Optional container looked up by id; only setWidth uses it, and setWidth does nothing when it
     * is absent.
     */
    private RelativeLayout rlMainWidth;

    public ExpandDialog(Context context){
        this(context, R.style.ExpandDialog);
    }

    public ExpandDialog(Context context, int theme) {
        this(context, theme, 0);
    }

    public ExpandDialog(Context context, int theme, int layoutId) {
        super(context, theme);

        // Zero or a negative id selects the default layout. A custom layout must still define the
        // three button ids, because the buttons are dereferenced right below; the message and
        // image views are only used later by their setters.
        if (layoutId <= 0) {
            setContentView(R.layout.dialog_icr_general);
        } else {
            setContentView(layoutId);
        }
        // Touches outside the window leave the dialog open.
        setCanceledOnTouchOutside(false);

        mMessageTextView = (TextView) findViewById(R.id.dialog_message);

        mMessageImage = (ImageView) findViewById(R.id.dialog_image);

        mButton1 = (Button) findViewById(R.id.dialog_button_1);
        mButton1.setOnClickListener(this);

        mButton2= (Button) findViewById(R.id.dialog_button_2);
        mButton2.setOnClickListener(this);

        mButton3= (Button) findViewById(R.id.dialog_button_3);
        mButton3.setOnClickListener(this);
        rlMainWidth = (RelativeLayout)findViewById(R.id.rl_exit_main);
    }

    public ExpandDialog setText4Message(String text) {
        mMessageTextView.setText(text);
        return this;
    }

    public ExpandDialog setTextSize4Message(int textSize) {
        mMessageTextView.setTextSize(textSize);
        return this;
    }

    public ExpandDialog setTextColor4Message(int color) {
        mMessageTextView.setTextColor(color);
        return this;
    }

    public ExpandDialog setTextGravity4Message(int gravity) {
        mMessageTextView.setGravity(gravity);
        return this;
    }

    public ExpandDialog setImageUrl(String url) {
        // A null, empty or blank URL hides the image with INVISIBLE, so it keeps its slot, and
        // shrinks that slot to the no-image height dimension.
        if (url == null || url.trim().isEmpty()) {
            mMessageImage.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParam = mMessageImage.getLayoutParams();
            layoutParam.height = getContext().getResources().getDimensionPixelSize(R.dimen.exit_app_main_img_no_exsit_height);
            mMessageImage.setLayoutParams(layoutParam);
            return this;
        }
        url = url.indexOf("file:///android_asset/") != -1 ? url.replace("file:///android_asset/", "assets://") : url;
        url = url.startsWith("/sdcard") ? url.replace("/sdcard", "file:///sdcard") : url;
        mMessageImage.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParam = mMessageImage.getLayoutParams();
        layoutParam.height = getContext().getResources().getDimensionPixelSize(R.dimen.exit_app_main_img_height);
        mMessageImage.setLayoutParams(layoutParam);

        ImageCacheUtil.displayImage(url, mMessageImage);
        return this;
    }

    /**
     * Each setText4Button call also makes that button visible, so a button shows only after its
     * text is set or its visibility is changed directly.
     */
    public ExpandDialog setText4Button1(String text, int color) {
        mButton1.setText(text);
        mButton1.setTextColor(color);
        mButton1.setVisibility(View.VISIBLE);
        return this;
    }

    public ExpandDialog setText4Button2(String text, int color) {
        mButton2.setText(text);
        mButton2.setTextColor(color);
        mButton2.setVisibility(View.VISIBLE);
        return this;
    }

    @Deprecated
    public ExpandDialog setText4Button3(String text, int color) {
        mButton3.setText(text);
        mButton3.setTextColor(color);
        mButton3.setVisibility(View.VISIBLE);
        return this;
    }

    public void setButton1Enabled(boolean enabled) {
        mButton1.setEnabled(enabled);
    }

    public void setButton2Enabled(boolean enabled) {
        mButton2.setEnabled(enabled);
    }

    /**
     * Listeners are only stored here; the buttons' own listener stays the dialog, which forwards
     * clicks in onClick. Passing null turns a click into a no-op.
     */
    public ExpandDialog setOnClickListener4Button1(View.OnClickListener listener) {
        mButton1ClickListener = listener;
        return this;
    }

    public ExpandDialog setOnClickListener4Button2(View.OnClickListener listener) {
        mButton2ClickListener = listener;
        return this;
    }

    public ExpandDialog setOnClickListener4Button3(View.OnClickListener listener) {
        mButton3ClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so each case must match an id looked up in the constructor.
        // Clicks never dismiss the dialog; a listener has to do that itself.
        switch (view.getId()) {
            case R.id.dialog_button_1:
                if (mButton1ClickListener != null) {
                    mButton1ClickListener.onClick(view);
                }
                break;

            case R.id.dialog_button_2:
                if (mButton2ClickListener != null) {
                    mButton2ClickListener.onClick(view);
                }
                break;

            case R.id.dialog_button_3:
                if (mButton3ClickListener != null) {
                    mButton3ClickListener.onClick(view);
                }
                break;
        }
    }

	/**
	 * Hides buttons 1 and 2 with GONE and clears their texts and the message; button 3, the image,
	 * text styling and stored listeners keep their values.
	 */
	public void reset() {
		mButton2.setVisibility(View.GONE);
		mButton2.setText("");
		mButton1.setVisibility(View.GONE);
		mButton1.setText("");
		mMessageTextView.setText("");
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setButton2Visibility(int visibility) {
		mButton2.setVisibility(visibility);
	}

    public void setButton1Visibility(int visibility) {
        mButton1.setVisibility(visibility);
    }

    /**
     * @param width 布局的宽度
     */
    public void setWidth(int width) {
        // Width is in pixels. The cast requires the container's layout params to be
        // RelativeLayout.LayoutParams.
        if (rlMainWidth != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMainWidth.getLayoutParams();
            layoutParams.width = width;
            rlMainWidth.setLayoutParams(layoutParams);
        }
    }
}
