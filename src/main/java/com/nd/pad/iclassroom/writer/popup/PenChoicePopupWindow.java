/*
 * Shows a drop-down popup where the user picks a pen tool, a thickness and a color from three rows
 * of child views, and reports each pick to an OnPenModeChangeListener. The three selection indices
 * live in this object, so a popup rebuilt by create() marks the same children as selected again.
 * The click listeners combine the indices to choose a preview drawable from penViews. The setPen*
 * methods change the selection without updating the preview or notifying anyone. These methods
 * read the row layouts, which create() assigns and release() clears.
 */
package com.nd.pad.iclassroom.writer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nd.pad.iclassroom.R;
import com.nd.pad.icr.plugins.SmartHandWriting;

import java.util.ArrayList;

public class PenChoicePopupWindow{

	// 画笔颜色
	private static final int[] PEN_COLORS = {0xff000000, 0xff888888, 0xffff0000};
	// 画笔工具
	private static final SmartHandWriting.Tools[] PEN_TOOLS = {SmartHandWriting.Tools.TOOL_PEN, SmartHandWriting.Tools.TOOL_PENCIL, SmartHandWriting.Tools.TOOL_SHAPE};
	// 画笔粗细
	private static final int[] PEN_THICKNESSES = {3, 12, 15};
	
	private Context mContext;
	private PopupWindow mWindow;

	public void release(){
		mContext = null;
		mWindow = null;

		penToolLayout = null;
		penThicknessLayout = null;
		penColorLayout = null;
	}
	
	/**
	 * Field initializers, including penViews and the three drawable tables, run before this body,
	 * so the list exists when the tables are added. create() reads only the indices, which start
	 * at 0.
	 */
	public PenChoicePopupWindow(Context context) {
		mContext = context;
		// 创建窗口
		mWindow = create();
		penViews.add(pencilViews);
		penViews.add(markpenViews);
		penViews.add(calligraphyViews);
	}
	
	/**
	 * Rebuilds the window when release() has cleared mWindow, restoring the selection from the
	 * stored indices.
	 */
	public void showAsDropDown(View view, int xoff, int yoff){
		
		if(mWindow == null){
			mWindow = create();
		}
		mWindow.showAsDropDown(view, xoff, yoff);
	}
	
	public boolean isShowing(){
		return mWindow != null ? mWindow.isShowing() : false;
	}
	
	public void dismiss(){
		if(mWindow != null){
			mWindow.dismiss();
		}
	}
	
	/**
	 * Marks only the child at sizeIndex as selected and stores that index. An index outside the
	 * row leaves every child unselected and penThicknessIndex unchanged.
	 */
	public void setPenSize(int sizeIndex){
		int len = penThicknessLayout.getChildCount();
		for(int i = 0; i < len; i++){
			View view = penThicknessLayout.getChildAt(i);
			view.setSelected(false);
			if(i == sizeIndex){
				view.setSelected(true);
				penThicknessIndex = i;
			}
		}
	}
	
	/**
	 * Same pattern as setPenSize, applied to the color row and penColorIndex.
	 */
	public void setPenColor(int colorIndex){
		int len = penColorLayout.getChildCount();
		for(int i = 0; i < len; i++){
			View view = penColorLayout.getChildAt(i);
			view.setSelected(false);
			if(i == colorIndex){
				view.setSelected(true);
				penColorIndex = i;
			}
		}
	}
	
	/**
	 * Same pattern as setPenSize, applied to the tool row and penToolIndex.
	 */
	public void setPenType(int typeIndex){
		int len = penToolLayout.getChildCount();
		for(int i = 0; i < len; i++){
			View view = penToolLayout.getChildAt(i);
			view.setSelected(false);
			if(i == typeIndex){
				view.setSelected(true);
				penToolIndex = i;
			}
		}
	}
	
	/**
	 * Each click also reports the current tool through onToolChange, so a thickness or color click
	 * produces two calls.
	 */
	public static interface OnPenModeChangeListener {
		
		// 画笔颜色变化
		void onColorChange(int color);
		// 画笔粗细变化 
		void onThicknessChange(int thickness);
		// 切换画笔工具
		void onToolChange(SmartHandWriting.Tools tool);
	}
	
	private OnPenModeChangeListener mListener;
	
	private int penToolIndex = 0;		// 画笔工具索引
	private int penColorIndex = 0;		// 画笔颜色索引	
	private int penThicknessIndex = 0;	// 画笔尺寸索引
	
	private LinearLayout penToolLayout;
	private LinearLayout penThicknessLayout;
	private LinearLayout penColorLayout;
	
	// 画笔预览视图
	private ImageView penPreView;
	
	// 画笔资源：行为粗细（细、中、粗），列为颜色（黑、灰、红）
	private int[][] pencilViews = { { R.drawable.pen1_thin_black, R.drawable.pen1_thin_grey, R.drawable.pen1_thin_red }, 
									{ R.drawable.pen1_nor_black,  R.drawable.pen1_nor_grey,  R.drawable.pen1_nor_red },
									{ R.drawable.pen1_bold_black, R.drawable.pen1_bold_grey, R.drawable.pen1_bold_red } };
										
	/**
	 * Same layout for the second tool: the preview lookup is penViews.get(tool)[thickness][color].
	 */
	private int[][] markpenViews = { { R.drawable.pen2_thin_black, R.drawable.pen2_thin_grey, R.drawable.pen2_thin_red }, 
									  { R.drawable.pen2_nor_black,  R.drawable.pen2_nor_grey,  R.drawable.pen2_nor_red },
									  { R.drawable.pen2_bold_black, R.drawable.pen2_nor_grey, R.drawable.pen2_bold_red } };

	private int[][] calligraphyViews = { { R.drawable.writer_pen3_thin_black, R.drawable.writer_pen3_thin_grey, R.drawable.writer_pen3_thin_red }, 
											{ R.drawable.writer_pen3_nor_black,  R.drawable.writer_pen3_nor_grey,  R.drawable.writer_pen3_nor_red },
											{ R.drawable.writer_pen3_bold_black, R.drawable.writer_pen3_nor_grey, R.drawable.writer_pen3_bold_red } };
	
	/**
	 * Holds the three tables in tool order, filled by the constructor. Example: tool 1, thickness
	 * 2, color 0 gives markpenViews[2][0], which is pen2_bold_black.
	 */
	private ArrayList<int[][]> penViews = new ArrayList<int[][]>();
	
	/**
	 * Inflates the layout, sizes the window in dip, and wires each child of the three rows to its
	 * click listener. The child whose position equals the stored index is pre-selected. It also
	 * stores the row layouts and the preview view in fields, replacing any earlier ones.
	 */
	private PopupWindow create() {
		// 加载布局文件
		View view = LayoutInflater.from(mContext).inflate(R.layout.writer_pen_choice, null);
		int width = dip2px(mContext, 230);
        int height = dip2px(mContext, 250);
		// 创建对象
		PopupWindow popupWindow = new PopupWindow(view, width, height);
		// 触摸焦点
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 是否响应外部点击
		popupWindow.setOutsideTouchable(false);
		// 更新状态
		popupWindow.update();

		// 画笔工具选择
		penToolLayout = (LinearLayout) view.findViewById(R.id.pen_tool_choice);
		int toolSize = penToolLayout.getChildCount();
		for(int i = 0; i < toolSize; i++){
			View toolView = penToolLayout.getChildAt(i);
			
			toolView.setOnClickListener(penToolListener);
			if(penToolIndex == i){
				toolView.setSelected(true);
			}
		}
		// 画笔粗细
		penThicknessLayout = (LinearLayout) view.findViewById(R.id.pen_thickness_choice);
		int thicknessSize = penThicknessLayout.getChildCount();
		for(int i = 0; i < thicknessSize; i++){
			View thicknessView = penThicknessLayout.getChildAt(i);
			
			thicknessView.setOnClickListener(penThicknessListener);
			if(penThicknessIndex == i){
				thicknessView.setSelected(true);
			}
		}
		// 画笔颜色
		penColorLayout = (LinearLayout) view.findViewById(R.id.pen_color_choice);
		int colorSize = penColorLayout.getChildCount();
		for(int i = 0; i < colorSize; i++){
			View colorView = penColorLayout.getChildAt(i);
			
			colorView.setOnClickListener(penColorListener);
			if(penColorIndex == i){
				colorView.setSelected(true);
			}
		}
		// 画笔预览
		penPreView = (ImageView) view.findViewById(R.id.iv_pencilview);
		
		return popupWindow;
	}
	
	// 监听器
	public void setOnPenModeChangeListener(OnPenModeChangeListener l){
		mListener = l;
	}
	
	/**
	 * Deselects every tool child, then selects the tapped one and stores its position. Children
	 * are matched by identity, so a view outside the row selects nothing. The preview is refreshed
	 * only when a listener is set.
	 */
	View.OnClickListener penToolListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int toolSize = penToolLayout.getChildCount();
			for(int i = 0; i < toolSize; i++){
				
				View v = penToolLayout.getChildAt(i);
				v.setSelected(false);
				if(v == view){
					v.setSelected(true);
					penToolIndex = i;
					
					if(mListener != null){
						
						int[][] resId = penViews.get(penToolIndex);
						penPreView.setImageResource(resId[penThicknessIndex][penColorIndex]);
						
						mListener.onToolChange(PEN_TOOLS[penToolIndex]);
					}
				}
			}
		}
	};
	
	/**
	 * Calls onToolChange with the current tool before onThicknessChange.
	 */
	View.OnClickListener penThicknessListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int thicknessSize = penThicknessLayout.getChildCount();
			for(int i = 0; i < thicknessSize; i++){
				View v = penThicknessLayout.getChildAt(i);
				v.setSelected(false);
				if(v == view){
					v.setSelected(true);
					penThicknessIndex = i;
					
					if(mListener != null){
						int[][] resId = penViews.get(penToolIndex);
						penPreView.setImageResource(resId[penThicknessIndex][penColorIndex]);
						mListener.onToolChange(PEN_TOOLS[penToolIndex]);
						mListener.onThicknessChange(PEN_THICKNESSES[penThicknessIndex]);
					}
				}
			}
		}
	};
	
	/**
	 * Reports the current tool first, then the color value from PEN_COLORS.
	 */
	View.OnClickListener penColorListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int colorSize = penColorLayout.getChildCount();
			for(int i = 0; i < colorSize; i++){
				View v = penColorLayout.getChildAt(i);
				v.setSelected(false);
				if(v == view){
					v.setSelected(true);
					penColorIndex = i;
					
					if(mListener != null){
						
						int[][] resId = penViews.get(penToolIndex);
						penPreView.setImageResource(resId[penThicknessIndex][penColorIndex]);	
						
						mListener.onToolChange(PEN_TOOLS[penToolIndex]);
						mListener.onColorChange(PEN_COLORS[penColorIndex]);
					}
				}
			}
		}
	};
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.0, 230 dip gives
	 * 460.5, which truncates to 460 px.
	 */
	public static int dip2px(Context context, float dipValue)  
    {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        
        return (int) (dipValue * scale + 0.5f);  
    }  
  
    /**
     * Inverse of dip2px with the same rounding. At density 1.5, 100 px gives 66.67 + 0.5, which
     * truncates to 67 dip.
     */
    public static int px2dip(Context context, float pxValue)  
    {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        
        return (int) (pxValue / scale + 0.5f);  
    }
}
