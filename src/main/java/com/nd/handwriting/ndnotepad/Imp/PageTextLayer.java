/*
 * Renderable layer that NoteBookManager builds anew for each shown page and hands to the view.
 * Each instance holds that page's document settings and an enabled flag. Its bounds and text paint
 * are allocated once per instance.
 */
package com.nd.handwriting.ndnotepad.Imp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.nd.handwriting.ndnotepad.Imp.document.Document;
import com.nd.handwriting.ndnotepad.Imp.write.Renderable;

/**
 * 记事本背景层渲染类
 *
 */
public class PageTextLayer implements Renderable {
	
	private final boolean enabled  ;	
	private final Rect bounds = new Rect();
	private final TextPaint paint = new TextPaint();
	private final Document.DocumentSettings pageInfo;
	private final StaticLayout layout;
	
	public PageTextLayer(Context context,Document.DocumentSettings pageInfo,int pageIndex, boolean enabled) {
		this.enabled = enabled;
		this.pageInfo = pageInfo;
		layout = null;
	}

	@Override
	public void render(Canvas canvas) {
	}
}
