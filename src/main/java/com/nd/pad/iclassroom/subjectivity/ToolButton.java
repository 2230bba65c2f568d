/*
 * Compound button that inflates a layout holding an icon image and a text label directly into
 * itself, then keeps both child views for later updates. setIcon both shows the drawable resource
 * and remembers its id, so getIcon returns the last id set, or 0 before any call.
 */
package com.nd.pad.iclassroom.subjectivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToolButton extends LinearLayout {
	
	private View rootView;

	private ImageView img;

	private TextView btn;
	
	private int iconId;

	public ToolButton(Context context) {
		super(context);
		initView(context);
	}

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.writer_toolbtn,
				this);
		img = (ImageView) rootView.findViewById(R.id.writer_btn_icon);
		btn = (TextView) rootView.findViewById(R.id.writer_btn_text);
	}

	public void setIcon(int id) {
	    iconId = id;
	    img.setImageResource(id);
	}
	
	public int getIcon(){
	    return iconId;
	}

	public void setText(String text) {
	    btn.setText(text);
	}

}
