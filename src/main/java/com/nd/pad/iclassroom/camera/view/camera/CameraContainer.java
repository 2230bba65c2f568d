package com.nd.pad.iclassroom.camera.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The camera panel of a photo answer: a full-size camera preview. A picture is handed to the
 * TakePictureListener as a bitmap; the caller saves it.
 */
public class CameraContainer extends RelativeLayout {

    public interface TakePictureListener {

        void onTakePictureEnd(Bitmap bitmap);

        /**
         * The picture is ready to show; bitmap is null when no picture could be taken.
         */
        void onAnimtionEnd(Bitmap bitmap, boolean isVideo);
    }

    private final CameraView mCameraView;
    private String mRootPath;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The folder the caller keeps its pictures in.
     */
    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public void setFlashMode(CameraView.FlashMode mode) {
        mCameraView.setFlashMode(mode);
    }

    public void showCamera() {
        mCameraView.openCamera();
    }

    public void hideCamera() {
        mCameraView.stopPreview();
    }

    public void relaseCamera() {
        mCameraView.releaseCamera();
    }

    public void takePicture(final TakePictureListener listener) {
        boolean taking = mCameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = (data == null || data.length == 0) ? null
                        : BitmapFactory.decodeByteArray(data, 0, data.length);
                listener.onTakePictureEnd(bitmap);
                listener.onAnimtionEnd(bitmap, false);
            }
        });
        if (!taking) {
            listener.onTakePictureEnd(null);
            listener.onAnimtionEnd(null, false);
        }
    }
}
