package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for Play services vision's CameraSource (an AAR no reachable registry serves): previews
 * Android's camera of the chosen facing and hands each frame to the detector.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private final Detector<?> detector;
    private int facing;
    private int width;
    private int height;
    private boolean autoFocus;
    private Camera camera;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource source;

        /**
         * The context is ignored and neither argument is checked here, unlike Play services, whose
         * Builder throws IllegalArgumentException for a null context or detector.
         */
        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.width = width;
            source.height = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            source.autoFocus = enabled;
            return this;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    public int getCameraFacing() {
        return facing;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) camera = Camera.open(id);
        }
        if (camera == null) throw new IOException("No camera with facing " + facing);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) best = size;
        }
        if (best != null) parameters.setPreviewSize(best.width, best.height);
        if (autoFocus && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
        // Each frame goes to the detector at once on the preview callback here, unlike Play
        // services, which hands frames to a separate processing thread.
        camera.setPreviewCallback((frame, previewing) -> {
            Camera.Size size = previewing.getParameters().getPreviewSize();
            detector.receiveFrame(frame, size.width, size.height);
        });
        camera.startPreview();
        return this;
    }

    public void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
