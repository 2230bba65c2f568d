/*
 * Camera control contract covering photo capture, starting and stopping recording (stop yields a
 * Bitmap), switching cameras, flash mode, and zoom bounded by a maximum.
 */
package com.nd.pad.iclassroom.camera.view.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface CameraOperation {

	/**
	 * 拍照
	 */
	public void takePicture(Camera.PictureCallback callback, CameraContainer.TakePictureListener listener);

	/**
	 * 开始录像
	 */
	public boolean startRecord();

	/**
	 * 停止录像
	 */
	public Bitmap stopRecord();

	/**
	 * 切换摄像头
	 */
	public void switchCamera();

	public void setFlashMode(CameraView.FlashMode mode);

	public CameraView.FlashMode getFlashMode();

	public int getMaxZoom();

	public void setZoom(int zoom);

	public int getZoom();
}
