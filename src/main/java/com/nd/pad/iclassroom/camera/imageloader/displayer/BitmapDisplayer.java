/*
 * Strategy for putting an image into an ImageView, from a Bitmap or a resource id.
 */
package com.nd.pad.iclassroom.camera.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {
	
	/**
	 * 显示bitmap
	 */
	public void display(Bitmap bitmap, ImageView imageview);
	
	public void display(int resId, ImageView imageview);

}
