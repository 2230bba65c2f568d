/*
 * Builds and drives a small popup with two clear modes: one image clears everything and the other
 * selects the eraser tool. create() inflates the layout, sizes the window in dp and wires both
 * images to onClick. onClick marks the chosen image and its label as selected, deselects the other
 * pair, and notifies the ClearModeSelectListener. reset() deselects all four views and calls
 * unClear. After release() nulls the fields, only showAsDropDown recreates the window, taking the
 * context from the anchor if needed.
 */
package com.nd.pad.iclassroom.makeword.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.pad.iclassroom.makeword.R;
import com.nd.pad.icr.plugins.SmartHandWriting;

public class ClearPopupWindow implements View.OnClickListener {

    Context mContext;
    PopupWindow mWindow;

    ImageView mClearImageAll;
    ImageView mClearImage;
    TextView mClearTextAll;
    TextView mClearText;

    private ClearModeSelectListener mListener;

    /**
     * Drops the context, window and view references but keeps mListener, so a window rebuilt later
     * by showAsDropDown still reports to the same listener.
     */
    public void release() {

        mContext = null;
        mWindow = null;

        mClearImageAll = null;
        mClearImage = null;

        mClearTextAll = null;
        mClearText = null;

    }

    public ClearPopupWindow(Context ctx) {
        mContext = ctx;
        mWindow = create();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // PopupWindow Methods
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Only true after release(); the anchor's context is used just when the stored one was
        // cleared too.
        if (null == mWindow) {
            if (null == mContext) {
                mContext = anchor.getContext();
            }
            mWindow = create();
        }
        mWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void showAtLocation(View parent) {
        mWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    private PopupWindow create() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.makeword_clear, null);

        // 210x115 dp converted to pixels; at density 2.0 this gives a 420x230 px window.
        int width = dip2px(mContext, 210);
        int height = dip2px(mContext, 115);
        PopupWindow window = new PopupWindow(view, width, height);

        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        window.update();

        mClearImageAll = (ImageView) view.findViewById(R.id.clear_image_all);
        mClearImageAll.setOnClickListener(this);

        mClearImage = (ImageView) view.findViewById(R.id.clear_image);
        mClearImage.setOnClickListener(this);
        // The text labels get no click listener; they only mirror the selected state of the image
        // beside them.
        mClearTextAll = (TextView) view.findViewById(R.id.clear_text_all);
        mClearText = (TextView) view.findViewById(R.id.clear_text);

        return window;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each branch selects one image and label pair and clears the other, so at most one mode
        // appears selected at a time.
        if (id == R.id.clear_image_all) {
            mClearImageAll.setSelected(true);
            mClearTextAll.setSelected(true);
            mClearImage.setSelected(false);
            mClearText.setSelected(false);
            if (mListener != null) {
                mListener.clearAll();
            }
        } else if (id == R.id.clear_image) {
            mClearImageAll.setSelected(false);
            mClearTextAll.setSelected(false);
            mClearImage.setSelected(true);
            mClearText.setSelected(true);
            if (mListener != null) {
                // Partial clearing is reported through clear() with the eraser tool rather than
                // through a separate callback.
                mListener.clear(SmartHandWriting.Tools.TOOL_ERASER);
            }
        }
    }

    /**
     * Returns all four views to unselected and notifies unClear. It dereferences the view fields,
     * so it needs to run before release().
     */
    public void reset() {
        mClearImageAll.setSelected(false);
        mClearTextAll.setSelected(false);
        mClearImage.setSelected(false);
        mClearText.setSelected(false);
        if (mListener != null) {
            mListener.unClear();
        }
    }

    public void setClearModeSelectListener(ClearModeSelectListener l) {
        mListener = l;
    }

    public interface ClearModeSelectListener {

        public void clear(SmartHandWriting.Tools tool);

        public void clearAll();

        public void unClear();

    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 210 dp at density 1.5 is 315.0 + 0.5,
        // giving 315, and 115 dp gives 172.5 + 0.5 = 173.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 300 px at density 2.0 gives 150.0 + 0.5, cast
        // to 150.
        return (int) (pxValue / scale + 0.5f);
    }

}
