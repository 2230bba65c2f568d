/*
 * A RelativeLayout holding one 200-pixel-tall TextView with a scroll drawable as its drag handle.
 * It records the height from its measure spec in the public height field for callers that position
 * the handle.
 */
package com.nd.pad.iclassroom.writer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.iclassroom.R;

public class WriterScrollBar extends RelativeLayout {
	
	public int height;
	public int top;
	private TextView txtDrag;

	public WriterScrollBar(Context context) {
		super(context);
		init(context);
	}
	
	public WriterScrollBar(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	public WriterScrollBar(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init(context);
	}
	
	private void init(Context context){
		txtDrag=new TextView(context);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				200);
		txtDrag.setLayoutParams(params);
		txtDrag.setBackground(getResources().getDrawable(R.drawable.writer_scroll));
		
		this.addView(txtDrag);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// This is the size from the spec, read before super runs, not the final measured height.
		height=MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public TextView getTxtDrag(){
		return this.txtDrag;
	}
	
	public void setMarginTop(int marginTop){
		// Casts the current params to RelativeLayout.LayoutParams, so the bar must already sit in
		// a RelativeLayout with params set.
		LayoutParams params=(LayoutParams)this.getLayoutParams();
		params.topMargin=marginTop;
		setLayoutParams(params);
	}

}
