/*
 * Shows a small drop-down with two eraser choices, clear-all and the single eraser tool, each
 * reachable through an image and a text view. create inflates the layout, sizes the popup to 210
 * by 115 dp and wires all four views to onClick. onClick highlights the chosen option, dims the
 * other and reports the choice to the ClearModeSelectListener. reset returns to the single-eraser
 * highlight and reports unClear. release drops the context, window and views, so it belongs at the
 * end of the object's use.
 */
package com.nd.pad.iclassroom.writer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.pad.iclassroom.R;
import com.nd.pad.icr.plugins.SmartHandWriting;

public class ClearPopupWindow implements View.OnClickListener {

    Context mContext;
    PopupWindow mWindow;

    ImageView mClearImageAll;
    ImageView mClearImage;
    TextView mClearTextAll;
    TextView mClearText;

    private ClearModeSelectListener mListener;

    public void release() {
        mContext = null;
        mWindow = null;
        mClearImageAll = null;
        mClearImage = null;
        mClearTextAll = null;
        mClearText = null;
    }

    public ClearPopupWindow(Context context) {
        mContext = context;
        mWindow = create();
    }

    /**
     * Builds the popup again when mWindow is null, which is the case after release.
     */
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (mWindow == null) {
            mWindow = create();
        }
        mWindow.showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * isShowing and dismiss use mWindow directly, so they rely on the window created in the
     * constructor still being present.
     */
    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    private PopupWindow create() {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mMenuView = mInflater.inflate(R.layout.common_clear, null);
        // Sizes are converted with dip2px, so on a density-2.0 screen 210 x 115 dp becomes 420 x
        // 230 px.
        int w = dip2px(mContext, 210);
        int h = dip2px(mContext, 115);
        PopupWindow popupWindow = new PopupWindow(mMenuView, w, h);
        // A non-null background is set because on older Android versions a PopupWindow without one
        // ignores outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();

        mClearImageAll = (ImageView) mMenuView.findViewById(R.id.clear_image_all);
        mClearImageAll.setOnClickListener(this);
        mClearImage = (ImageView) mMenuView.findViewById(R.id.clear_image);
        mClearImage.setOnClickListener(this);
        mClearTextAll = (TextView) mMenuView.findViewById(R.id.clear_text_all);
        mClearTextAll.setOnClickListener(this);
        mClearText = (TextView) mMenuView.findViewById(R.id.clear_text);
        mClearText.setOnClickListener(this);

        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The image and the text of one option share a branch, so tapping either has the same
        // effect, and the highlight changes even when no listener is set.
        if (id == R.id.clear_image_all || id == R.id.clear_text_all) {
            setClearAllEnable(true);
            setClearEnable(false);
            if (mListener != null) {
                mListener.clearAll();
            }
        } else if (id == R.id.clear_image || id == R.id.clear_text) {
            setClearAllEnable(false);
            setClearEnable(true);
            if (mListener != null) {
                // The single-eraser choice always passes TOOL_ERASER.
                mListener.clear(SmartHandWriting.Tools.TOOL_ERASER);
            }
        }
    }

    /**
     * Gives the same highlight as tapping the single eraser, but tells the listener unClear
     * instead of clear.
     */
    public void reset() {
        setClearAllEnable(false);
        setClearEnable(true);
        if (mListener != null) {
            mListener.unClear();
        }
    }

    public void setClearModeSelectListener(ClearModeSelectListener listener) {
        mListener = listener;
    }

    public interface ClearModeSelectListener {
        void clearAll();

        void clear(final SmartHandWriting.Tools tool);

        void unClear();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 115 dp at density 1.5 gives
     * 172.5 + 0.5 = 173 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Passing 0 to setBackgroundResource removes the text background, so only the selected option
     * shows bg_text.
     */
    private void setClearEnable(boolean isEnabled) {
        if (isEnabled) {
            mClearImage.setImageResource(R.drawable.toolbar_rubber_2_on);
            mClearText.setBackgroundResource(R.drawable.bg_text);
        } else {
            mClearImage.setImageResource(R.drawable.toolbar_rubber_2_off);
            mClearText.setBackgroundResource(0);
        }
    }

    private void setClearAllEnable(boolean isEnabled) {
        if (isEnabled) {
            mClearImageAll.setImageResource(R.drawable.toolbar_rubber_1_on);
            mClearTextAll.setBackgroundResource(R.drawable.bg_text);
        } else {
            mClearImageAll.setImageResource(R.drawable.toolbar_rubber_1_off);
            mClearTextAll.setBackgroundResource(0);
        }
    }
}
