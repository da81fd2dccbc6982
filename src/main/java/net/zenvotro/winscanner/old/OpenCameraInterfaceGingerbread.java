/*
 * Chooses which hardware camera to open for scanning: it walks the camera indices and stops at the
 * first back-facing one. If none faces back, it falls back to index 0, and with no cameras at all
 * it returns null without opening anything.
 */
package net.zenvotro.winscanner.old;

import android.hardware.Camera;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * Opens the first back-facing camera, or camera 0 when none faces back; null when the device has
 * no camera.
 */
final class OpenCameraInterfaceGingerbread implements OpenCameraInterface {

    private static final String TAG = OpenCameraInterfaceGingerbread.class.getSimpleName();

    @Override
    public Camera open() {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            WinLog.t(TAG, "no cameras");
            return null;
        }
        // Examples: cameras [front, back] stop the loop at index 1. A lone front camera runs the
        // loop to index 1, which equals numCameras, so index 0 is opened.
        int index = 0;
        while (index < numCameras) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            index++;
        }
        if (index == numCameras) {
            WinLog.t(TAG, "no back-facing camera, opening camera 0");
            index = 0;
        }
        return Camera.open(index);
    }
}
