/*
 * Keeps at most one Camera open and shows its preview on this surface. openCamera opens the camera
 * lazily, applies the stored flash mode, binds the preview to the surface holder and starts it.
 * The surface callbacks stop the preview when the surface goes and restart it when it returns, but
 * only for a camera already opened. releaseCamera frees the camera so a later openCamera opens it
 * afresh.
 */
package com.nd.pad.iclassroom.camera.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.Locale;

/**
 * Shows the back camera's preview and takes pictures with it. Without a camera it shows nothing.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraView";

    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    private Camera mCamera;
    private FlashMode mFlashMode = FlashMode.OFF;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera if needed and starts its preview.
     */
    public void openCamera() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open();
                // Camera.open returns null when the device has no back-facing camera; the view
                // then stays empty.
                if (mCamera == null) {
                    return;
                }
                // A flash mode chosen before the camera opened takes effect here.
                applyFlashMode();
            }
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Releasing on failure leaves mCamera null, so the next openCamera starts from
            // scratch.
            releaseCamera();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The mode is applied when the camera supports it.
     */
    public void setFlashMode(FlashMode mode) {
        mFlashMode = mode;
        applyFlashMode();
    }

    private void applyFlashMode() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Lower-cased enum names match the Camera.Parameters flash values "on", "off", "auto" and
        // "torch".
        String mode = mFlashMode.name().toLowerCase(Locale.US);
        List<String> supported = parameters.getSupportedFlashModes();
        // A null list means no flash; the mode is kept but not applied.
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Takes a JPEG picture; false when no camera is open.
     */
    public boolean takePicture(Camera.PictureCallback jpegCallback) {
        if (mCamera == null) {
            return false;
        }
        mCamera.takePicture(null, null, jpegCallback);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created before openCamera does not open the camera.
        if (mCamera != null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, so surfaceCreated can restart its preview.
        stopPreview();
    }
}
