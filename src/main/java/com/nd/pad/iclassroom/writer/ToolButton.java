/*
 * A compound toolbar button that inflates an icon-and-text layout into itself. Both constructors
 * route through one setup method. It also remembers the icon resource and a selection flag.
 */
package com.nd.pad.iclassroom.writer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.pad.iclassroom.R;

public class ToolButton extends LinearLayout {

	private View rootView;
	private ImageView img;
	private TextView btn;
	private int iconId;
	/**
	 * Only stored; setSelect does not change how the button looks.
	 */
	private boolean isSelect;
	
	public ToolButton(Context context) {
		super(context);
		initView(context);
	}

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		// Passing this as the root attaches the layout to this LinearLayout, so the returned view
		// is the button itself.
		rootView = inflate(context, R.layout.writer_toolbtn, this);
		img = (ImageView) rootView.findViewById(R.id.writer_btn_icon);
		btn = (TextView) rootView.findViewById(R.id.writer_btn_text);
	}
		
	
	/**
	 * The resource id is kept because getIcon cannot read it back from the ImageView.
	 */
	public void setIcon(int resId){
		iconId = resId;
		img.setImageResource(resId);
	}
	
	public int getIcon(){
		return iconId;
	}
	
	public void setText(String text){
		btn.setText(text);
	}

	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
 

}
