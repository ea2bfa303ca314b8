package com.calralix.core.jcore.mink;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Preview surface for a camera owned by the caller; this view never releases or nulls it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback focusCallback;

    private SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera,
                         Camera.PreviewCallback previewCb,
                         Camera.AutoFocusCallback autoFocusCb){
        super(context);

        this.camera = camera;
        this.previewCallback = previewCb;
        this.focusCallback = autoFocusCb;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // Only older platform versions need this; newer ones set the type themselves.
        holder.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw
        // the preview.
        try {
            if(camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            if(e.getMessage() != null){
                Log.d("DBG", "Error setting camera preview: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int laWidth, int laHeight) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        int re_WIDTH = laWidth;
        int re_HEIGHT = laHeight;

        if (holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // A null camera also lands here and in the next catch, leaving no preview.
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // set preview size and make any resize, rotate or
        // reformatting changes here

        // start preview with new settings
        try {
            // The display is turned 90 degrees, so each size is compared with swapped axes:
            // size.height against view width and size.width against view height.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size selectedSize = null;
            // Keeps the largest-area size that fits. For example, a 1080x1920 view accepts
            // 1920x1080 but rejects 2560x1440.
            for(Camera.Size size : supportedPreviewSizes) {
                if(size.height <= re_WIDTH && size.width <= re_HEIGHT) {
                    if((selectedSize == null) ||
                            (selectedSize != null && (size.width*size.height) > (selectedSize.width*selectedSize.height))){
                        selectedSize = size;
                    }
                }
            }

            // With no fitting size the view's own size is requested. If the camera rejects it, the
            // empty catch leaves the preview stopped.
            if(selectedSize == null){
                parameters.setPreviewSize(re_WIDTH, re_HEIGHT);
            }else{
                parameters.setPreviewSize(selectedSize.width, selectedSize.height);
            }

            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);


            // The callback is set before starting so the first frames reach it.
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // autoFocus must follow startPreview; called without a running preview it throws.
            camera.autoFocus(focusCallback);
        } catch (Exception e){
        }
    }
}
