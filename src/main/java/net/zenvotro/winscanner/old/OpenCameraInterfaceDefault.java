/*
 * Opens the default camera through Camera.open(), for the fallback case.
 */
package net.zenvotro.winscanner.old;

import android.hardware.Camera;

final class OpenCameraInterfaceDefault implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }

}
