/*
 * Popup offering two eraser choices, clear-all and partial clear, each shown as an image with a
 * matching label. Clicking an image highlights it with its label, unhighlights the other pair and
 * reports the choice to the registered ClearModeSelectListener; reset drops both highlights and
 * reports unClear. The window is built in the constructor and rebuilt by showAsDropDown when
 * missing, and release drops all view and context references.
 */
package com.nd.pad.iclassroom.subjectivity.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.pad.iclassroom.subjectivity.R;
import com.nd.pad.icr.plugins.SmartHandWriting.Tools;

public class ClearPopupWindow implements View.OnClickListener {
    Context mContext;
    PopupWindow mWindow;

    ImageView mClearImageAll;
    ImageView mClearImage;
    TextView mClearTextAll;
    TextView mClearText;
    
    /**
     * Optional; every callback site checks it for null, so clicks without a listener only change
     * highlighting.
     */
    private ClearModeSelectListener mListener;

    public ClearPopupWindow(Context context) {
        mContext = context;
        mWindow = create();
    }

    public void showAsDropDown(View view, int xoff, int yoff) {
        // Rebuilds the window, and with it the view fields and click wiring, when none exists.
        if (mWindow == null) {
        	mWindow = create();
        }
        mWindow.showAsDropDown(view, xoff, yoff);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }
    
    public void showAtLocation(View view) {
    	mWindow.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    private PopupWindow create() { 
    	LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.popupwindow_clear, null);
        // Size is given in dp so the popup keeps its physical size across densities; 210 dp at
        // density 2.0 becomes 420 px.
        int width = dip2px(mContext, 210);
        int height = dip2px(mContext, 115);
        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        
        mClearImageAll = (ImageView)contentView.findViewById(R.id.clear_image_all);
        mClearImageAll.setOnClickListener(this);
        
        mClearImage = (ImageView)contentView.findViewById(R.id.clear_image);
        mClearImage.setOnClickListener(this);
        
        mClearTextAll = (TextView)contentView.findViewById(R.id.clear_text_all);
        // The labels get no click listener; only the two images react to taps.
        mClearText = (TextView)contentView.findViewById(R.id.clear_text);
        
        return popupWindow;
    }

	@Override
	public void onClick(View view) {
		final int id = view.getId();
        if (id == R.id.clear_image_all) {
            mClearImageAll.setSelected(true);
            mClearTextAll.setSelected(true);
            
            mClearImage.setSelected(false);
            mClearText.setSelected(false);
            
            if(mListener != null){
            	mListener.clearAll();
            }
        } else if (id == R.id.clear_image) {
        	mClearImageAll.setSelected(false);
        	mClearTextAll.setSelected(false);
            
        	mClearImage.setSelected(true);
        	mClearText.setSelected(true);

        	if(mListener != null){
            	// Partial clearing is reported as the eraser tool rather than through a dedicated
            	// callback.
            	mListener.clear(Tools.TOOL_ERASER);
            }
        }
	}
	
	/**
	 * Clears the highlighting without rebuilding the window and tells the listener that clearing
	 * is off.
	 */
	public void reset(){
		mClearImageAll.setSelected(false);
        mClearTextAll.setSelected(false);
        
        mClearImage.setSelected(false);
        mClearText.setSelected(false);
        
        if(mListener != null){
        	mListener.unClear();
        }
	}
	
	public void setClearModeSelectListener(ClearModeSelectListener listener){
		this.mListener = listener;
	}
	
    public static interface ClearModeSelectListener{
    	public void clearAll();
    	public void clear(Tools tool);
    	public void unClear();
    }
    
    /**
     * Adding 0.5 before the int cast rounds to nearest: 115 dp at density 1.5 is 172.5, plus 0.5
     * gives 173.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse conversion with the same rounding: 100 px at density 1.5 is 66.7, rounded to 67.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    public void release(){
    	mContext = null;
    	mWindow = null;
    	mClearImageAll = null;
    	mClearImage = null;
    	mClearTextAll = null;
    	mClearText = null;
    }
}
