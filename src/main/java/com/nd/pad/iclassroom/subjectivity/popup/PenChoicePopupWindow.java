/*
 * Popup for choosing a pen as three independent picks: tool, stroke thickness and color, each a
 * row of child views whose position indexes a parallel constant array. The three current indices
 * are the shared state; each row's click listener updates its own index, moves the selection
 * highlight, redraws the preview from the drawable table for tool, thickness and color, then
 * notifies OnPenModeChangeListener. create builds the views and wires the rows, while reset
 * returns every index to 0 without notifying anyone.
 */
package com.nd.pad.iclassroom.subjectivity.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nd.pad.iclassroom.subjectivity.R;
import com.nd.pad.icr.plugins.SmartHandWriting.Tools;

import java.util.ArrayList;

public class PenChoicePopupWindow{
    private Context mContext;
    private PopupWindow mWindow;
    
    private LinearLayout penToolLayout;
    private LinearLayout penThicknessLayout;
    private LinearLayout penColorLayout;
    private ImageView penPreView;

    /**
     * Indices into PEN_TOOLS, PEN_COLORS and PEN_THICKNESSES; the tool index also picks the
     * preview table, the thickness index its row and the color index its column.
     */
    private int penToolIndex = 0;
    private int penColorIndex = 0;
    private int penThicknessIndex = 0;
    
    private static final Tools[] PEN_TOOLS = new Tools[]{Tools.TOOL_PEN, Tools.TOOL_PENCIL};
    /**
     * Color values passed to onColorChange, in child order.
     */
    private static final int[] PEN_COLORS = new int[]{Color.BLACK, Color.GRAY, Color.RED}; 
    /**
     * Thickness values reported through onThicknessChange; the second thickness child yields 12.
     */
    private static final int[] PEN_THICKNESSES = new int[]{8, 12, 15};
    
    /**
     * Preview drawables indexed [thickness][color]; rows go thin, normal, bold and columns black,
     * grey, red, matching the PEN_COLORS order.
     */
    private int[][] pencilViews = new int[][]{
    	{R.drawable.pen1_thin_black, R.drawable.pen1_thin_grey, R.drawable.pen1_thin_red},
    	{R.drawable.pen1_nor_black, R.drawable.pen1_nor_grey, R.drawable.pen1_nor_red},
    	{R.drawable.pen1_bold_black, R.drawable.pen1_bold_grey, R.drawable.pen1_bold_red}
    };
    
    private int[][] markpenViews = new int[][]{
    	{R.drawable.pen2_thin_black, R.drawable.pen2_thin_grey, R.drawable.pen2_thin_red},
    	{R.drawable.pen2_nor_black, R.drawable.pen2_nor_grey, R.drawable.pen2_nor_red},
    	{R.drawable.pen2_bold_black, R.drawable.pen2_nor_grey, R.drawable.pen2_bold_red}
    };
    
    private int[][] calligraphyViews = new int[][]{
    	{R.drawable.pen3_thin_black, R.drawable.pen3_thin_grey, R.drawable.pen3_thin_red},
    	{R.drawable.pen3_nor_black, R.drawable.pen3_nor_grey, R.drawable.pen3_nor_red},
    	{R.drawable.pen3_bold_black, R.drawable.pen3_nor_grey, R.drawable.pen3_bold_red}
    };
    
    /**
     * Filled in the constructor in tool order, so penViews.get(toolIndex) gives the drawable table
     * for that tool.
     */
    private ArrayList<int[][]> penViews = new ArrayList<int[][]>();
    
	
	private OnPenModeChangeListener mListener;
	
	public interface OnPenModeChangeListener{
		public void onToolChange(Tools tool);
		public void onColorChange(int color);
		public void onThicknessChange(int thickness);
	}
	
	/**
	 * Clears the context, window and row layout references, leaving the indices and the preview
	 * view as they are.
	 */
	public void release(){
		mContext = null;
        mWindow = null;
        penToolLayout = null;
        penThicknessLayout = null;
        penColorLayout = null;
	}

    public PenChoicePopupWindow(Context context) {
        mContext = context;
        // create runs before penViews is filled, which works because building the window does not
        // read the drawable tables.
        mWindow = create();
        penViews.add(pencilViews);
        penViews.add(markpenViews);
        penViews.add(calligraphyViews);
    }

    public void showAsDropDown(View view, int xoff, int yoff) {
        if (mWindow == null) {
        	mWindow = create();
        }
        mWindow.showAsDropDown(view, xoff, yoff);
    }

    public boolean isShowing() {
        // Reports false once release has cleared the window.
        return mWindow != null ? mWindow.isShowing() : false;
    }

    public void dismiss() {
    	if(mWindow != null){
    		mWindow.dismiss();
    	}
    }
    
    /**
     * Selects the first child in each row and zeroes the indices, but sends no listener callback
     * and leaves the preview image unchanged.
     */
    public void reset(){
    	resetTool();
    	resetThickness();
    	resetColor();
    }
    
    private void resetTool(){
    	if(penToolLayout != null){
	    	// Listeners are re-attached while each child's highlight is set from the new index.
	    	penToolIndex = 0;
	    	int toolSize = penToolLayout.getChildCount();
	        for(int i = 0;i < toolSize;i++){
	        	View view = penToolLayout.getChildAt(i);
	        	view.setOnClickListener(penToolListener);
	        	if(penToolIndex == i){
	        		view.setSelected(true);
	        	}else{
	        		view.setSelected(false);
	        	}
	        }
    	}
    }
    
    private void resetThickness(){
    	if(penThicknessLayout != null){
	    	penThicknessIndex = 0;
	    	int thicknessSize = penThicknessLayout.getChildCount();
			for(int i = 0;i < thicknessSize;i++){
				View view = penThicknessLayout.getChildAt(i);
				view.setOnClickListener(penThicknessListener);
				if(penThicknessIndex == i){
					view.setSelected(true);
				}else{
					view.setSelected(false);
				}
			}
    	}
	}
    
    private void resetColor(){
    	if(penColorLayout != null){
	    	penColorIndex = 0;
	    	int colorSize = penColorLayout.getChildCount();
			for(int i = 0;i < colorSize;i++){
				View view = penColorLayout.getChildAt(i);
				view.setOnClickListener(penColorListener);
				if(penColorIndex == i){
					view.setSelected(true);
				}else{
					view.setSelected(false);
				}
			}
    	}
	}

    private PopupWindow create() {
    	LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.popupwindow_pen_choice, null);
        int width = dip2px(mContext, 210);
        int height = dip2px(mContext, 230);
        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        
        // Only the child matching the current index is marked selected, so a rebuilt window shows
        // the last choice.
        penToolLayout = (LinearLayout)contentView.findViewById(R.id.pen_tool_choice);
        int toolSize = penToolLayout.getChildCount();
        for(int i = 0;i < toolSize;i++){
        	View view = penToolLayout.getChildAt(i);
        	view.setOnClickListener(penToolListener);
        	if(penToolIndex == i){
        		view.setSelected(true);
        	}
        }
        
        penThicknessLayout = (LinearLayout)contentView.findViewById(R.id.pen_thickness_choice);
        int thicknessSize = penThicknessLayout.getChildCount();
        for(int i = 0;i < thicknessSize;i++){
			View view = penThicknessLayout.getChildAt(i);
			view.setOnClickListener(penThicknessListener);
			if(penThicknessIndex == i){
				view.setSelected(true);
			}
        }

        penColorLayout = (LinearLayout)contentView.findViewById(R.id.pen_color_choice);
        int colorSize = penColorLayout.getChildCount();
        for(int i = 0;i < colorSize;i++){
        	View view = penColorLayout.getChildAt(i);
        	view.setOnClickListener(penColorListener);
        	if(penColorIndex == i){
        		view.setSelected(true);
        	}
        }
        
        // Kept for the click listeners, which swap its image whenever a pick changes.
        penPreView = (ImageView)contentView.findViewById(R.id.iv_pencilview);
        
        return popupWindow;
    }
    
    View.OnClickListener penToolListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deselects every child and reselects only the tapped one, whose position becomes the
			// new tool index.
			int toolSize = penToolLayout.getChildCount();
	        for(int i = 0;i < toolSize;i++){
	        	View view = penToolLayout.getChildAt(i);
	        	view.setSelected(false);
	        	if(view == v){
	        		view.setSelected(true);
	        		penToolIndex = i;
	        		// The preview update and the callbacks both run only while a listener is set.
	        		if(mListener != null){
	        			int[][] penView = penViews.get(penToolIndex);
	        	        // Example: tool 1, thickness 2, color 0 reads markpenViews[2][0].
	        	        penPreView.setImageResource(penView[penThicknessIndex][penColorIndex]);
	        			mListener.onToolChange(PEN_TOOLS[penToolIndex]);
	        		}
	        	}
	        }
		}
	};
	
	View.OnClickListener penThicknessListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int thicknessSize = penThicknessLayout.getChildCount();
			for(int i = 0;i < thicknessSize;i++){
				View view = penThicknessLayout.getChildAt(i);
				view.setSelected(false);
				if(view == v){
					view.setSelected(true);
					penThicknessIndex = i;
					if(mListener != null){
						int[][] penView = penViews.get(penToolIndex);
				        penPreView.setImageResource(penView[penThicknessIndex][penColorIndex]);
						// onToolChange is sent first, then the thickness value from
						// PEN_THICKNESSES.
						mListener.onToolChange(PEN_TOOLS[penToolIndex]);
						mListener.onThicknessChange(PEN_THICKNESSES[penThicknessIndex]);
					}
				}
			}
		}
	};
	
	View.OnClickListener penColorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int colorSize = penColorLayout.getChildCount();
			for(int i = 0;i < colorSize;i++){
				View view = penColorLayout.getChildAt(i);
				view.setSelected(false);
				if(view == v){
					view.setSelected(true);
					penColorIndex = i;
					if(mListener != null){
						int[][] penView = penViews.get(penToolIndex);
				        penPreView.setImageResource(penView[penThicknessIndex][penColorIndex]);
						mListener.onToolChange(PEN_TOOLS[penToolIndex]);
						// As with thickness, the tool is re-sent before the color, here a Color
						// constant such as Color.RED for the third child.
						mListener.onColorChange(PEN_COLORS[penColorIndex]);
					}
				}
			}
		}
	};
	
	public Tools getCurrentTool(){
		// Index 0, the default and the value after reset, gives Tools.TOOL_PEN.
		return PEN_TOOLS[penToolIndex];
	}
	
	public void setOnPenModeChangeListener(OnPenModeChangeListener l){
		this.mListener = l;
	}

    /**
     * Same dp-to-pixel rounding as ClearPopupWindow: 230 dp at density 1.0 is 230.5 before the
     * cast, giving 230.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Pixel-to-dp with round-to-nearest; 300 px at density 2.0 gives 150.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
